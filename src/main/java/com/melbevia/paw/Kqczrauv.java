/*
 * Runs the game as a local HTML page in a JavaScript-enabled WebView. A Native2Js object is
 * exposed to the page's scripts, and an AlexSdkHandler receives each lifecycle call, the saved
 * state and each activity result of this activity. The bridge, tracker and handler are all set up
 * before the page loads. The public helpers cover full screen, the loading view, string storage in
 * the "paw" preferences, video, background downloads, restart and exit.
 */
package com.melbevia.paw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melbevia.paw.sdk.AlexSdkHandler;
import com.melbevia.paw.sdk.Native2Js;
import com.melbevia.paw.sdk.PawTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The game's activity: the game page in a WebView, which reaches the app through the
 * "Native2Js" bridge, and the SDK through AlexSdkHandler.
 */
public class Kqczrauv extends Activity {
    public static final String TAG = "Kqczrauv";
    public static final String GAME_URL = "file:///android_asset/game/index.html";
    public static final String PREFS_NAME = "paw";

    public WebView webView;
    public View loadingView;
    public Native2Js native2Js;
    public AlexSdkHandler sdkHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kqczrauv);
        webView = findViewById(R.id.game_webview);
        loadingView = findViewById(R.id.loading_view);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the bridge to be callable, and DOM storage lets the page keep
        // its local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
        // browser.
        webView.setWebViewClient(new WebViewClient());

        native2Js = new Native2Js(this);
        // Added before loadUrl, so Native2Js exists for the page's first scripts.
        webView.addJavascriptInterface(native2Js, "Native2Js");
        PawTracker.getInstance().initTracker(getApplication());
        sdkHandler = new AlexSdkHandler();
        // The static field gives code without a reference to this activity a way to reach the
        // handler; each new activity replaces it.
        AlexSdkHandler.instance = sdkHandler;
        // Receives savedInstanceState as given, which is null on a first start.
        sdkHandler.init(this, webView, savedInstanceState);
        KeyboardAdjuster.assistActivity(this);
        webView.loadUrl(GAME_URL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkHandler.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkHandler.onResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy reach the SDK before the superclass call, while start and resume
        // reach it after. The SDK therefore sees the activity still running on the way down and
        // already running on the way up.
        sdkHandler.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdkHandler.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdkHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super, so the SDK's entries are written into the same bundle as the
        // activity's own state.
        sdkHandler.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkHandler.onActivityResult(requestCode, resultCode, data);
    }

    /** Full screen: hides the status and navigation bars. */
    public void hideBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because WebView bridge calls arrive on another thread.
                // With immersive sticky, a swipe shows the bars briefly and they hide again.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    public void hideLoading() {
        // Unlike hideBar, this touches the view directly, so it must be called on the UI thread.
        loadingView.setVisibility(View.GONE);
    }

    public void saveString(String key, String value) {
        // apply writes to disk in the background, and loadString reads the in-memory copy, so a
        // saved value is readable at once.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String loadString(String key, String defValue) {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(key, defValue);
    }

    public void Exit() {
        finish();
    }

    public void playVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }

    /** Downloads the file into the app's files folder, under the last segment of its address. */
    public void downloadFile(final String url) {
        // The name is the address's last path segment; for example, a link ending in /res/pack.zip
        // is saved as pack.zip in getFilesDir.
        final File file = new File(getFilesDir(), Uri.parse(url).getLastPathSegment());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Data goes to name.part and is renamed only after the stream ends without an
                // IOException, so a download that fails midway leaves no file under the final
                // name.
                File part = new File(file.getPath() + ".part");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "download " + url + " failed: " + e);
                    // Removes the partial data of the failed download.
                    part.delete();
                    return;
                }
                part.renameTo(file);
            }
        }, "download").start();
    }

    public void restartApp() {
        Intent intent = new Intent(this, Kqczrauv.class);
        // NEW_TASK with CLEAR_TASK starts a fresh task holding only the new activity. finish also
        // closes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
