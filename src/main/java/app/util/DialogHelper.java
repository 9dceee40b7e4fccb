/*
 * Posts every toast and dialog to a Handler on the main looper, so callers on any thread can use
 * it. The single loading dialog lives in a static field: showLoading creates one only if none is
 * showing, and dismissLoading hides it and clears the field. Because both steps are posted, they
 * run on the main thread in the order they were called.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts, message dialogs and the loading dialog. Callers call it from worker threads too, so
 * everything is shown on the UI thread.
 */
public class DialogHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside posted runnables, and so only on the main thread.
     */
    private static ProgressDialog loading;

    public static void showToast(final Context context, final String message) {
        if (context == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessageDialog(final Activity activity, final String message) {
        if (activity == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public static void showLoading(final Activity activity) {
        if (activity == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second showLoading while one is showing does nothing, so one dismissLoading
                // hides it for both callers.
                if (loading != null && loading.isShowing()) {
                    return;
                }
                loading = new ProgressDialog(activity);
                // Not cancelable by the user, so only dismissLoading removes it.
                loading.setCancelable(false);
                loading.show();
            }
        });
    }

    /**
     * Hides the kept dialog whatever activity showed it. With none showing, it only clears the
     * field.
     */
    public static void dismissLoading(Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                loading = null;
            }
        });
    }
}
