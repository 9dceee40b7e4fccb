/*
 * Hosts one SDK fragment at a time in layout_fragment_container. onCreate shows the fragment named
 * by the launching intent's "Action" extra, and fragments later swap in the next screen by calling
 * createFragmentForDialog on the static instance. Each action string maps to a numeric tag that
 * FragmentFactory turns into a fragment. The action last shown decides what the back key reports.
 */
package com.alex.haier.activity;

import app.account.flow.FragmentFactory;
import app.util.ResourceUtil;

import android.os.Bundle;

import com.alex.haier.fragment.BaseFragment;
import com.alex.haier.instance.InstanceHelper;

/**
 * The SDK's dialog screen: shows the fragment that the "Action" extra names (login, bind, pay),
 * and later the one that createFragmentForDialog names.
 */
public class MainActivitys extends BaseActivity {
    public static final String LOGIN_ENTRY = "Loginentry";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that activity, so a
     * newer screen created before an older one is destroyed stays reachable.
     */
    private static MainActivitys instance;
    public String action;

    public static MainActivitys getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getLayout(this, "layout_activity_main_mu"));
        createFragmentForDialog(getIntent().getStringExtra("Action"));
    }

    public void createFragmentForDialog(final String action) {
        // Posted to the UI thread so callers such as request callbacks can use it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = FragmentFactory.createFragment(fragmentTag(action));
                // An unknown action maps to tag 0. If FragmentFactory returns null, or the
                // activity is closing, nothing changes and action keeps its previous value.
                if (fragment == null || isFinishing()) {
                    return;
                }
                // Set only once a fragment exists, so onBackPressed acts on the screen actually
                // shown.
                MainActivitys.this.action = action;
                getSupportFragmentManager().beginTransaction()
                        .replace(ResourceUtil.getId(MainActivitys.this, "layout_fragment_container"), fragment)
                        .commit();
            }
        });
    }

    private static int fragmentTag(String action) {
        // String.valueOf turns a null action into "null", which falls to default and gives 0
        // instead of throwing on a switch over null.
        switch (String.valueOf(action)) {
            case LOGIN_ENTRY:
                return 101;
            case "BindTips":
                return 1104;
            case "BindAll":
                return 1105;
            case "BindAccount":
                return 2106;
            case "BindEmail":
                return 2107;
            case "GooglePay":
                return 2101;
            case "paythirdone":
                return 2108;
            case "paythirdAll":
                return 2109;
            default:
                return 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out of the login entry tells the game the user cancelled. From every other
        // screen the activity just closes.
        if (LOGIN_ENTRY.equals(action)) {
            InstanceHelper.getInstance().setUserCancelCallback();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
