/*
 * Wraps the Facebook SDK for login, app events and link sharing. init registers one login callback
 * on a shared CallbackManager, and must run before login, feed or any logging, since those use
 * mActivity, callbackManager and logger. Login either reuses the current access token or opens the
 * Facebook login screen. Both paths end in a Graph "me" request whose fields fill the static
 * FbUserInfo fields before the stored LoginCallback gets its result. The host activity must
 * forward onActivityResult here so the CallbackManager can deliver login and share results.
 */
package com.alex.haier.external.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Map;

/**
 * The SDK's Facebook wrapper: login (the signed-in user into FbUserInfo and mLastUser), app
 * events and link sharing. Result codes: 0 done, 1 cancelled, 2 failed.
 */
public class Fb {
    private static Fb instance;
    public Activity mActivity;
    public CallbackManager callbackManager;
    public AppEventsLogger logger;
    public FbUserInfo mLastUser;
    private LoginCallback loginCallback;

    public interface LoginCallback {
        void onLoginResult(FbUserInfo userInfo, int resultCode);
    }

    public interface FeedCallback {
        void onFeedResult(int code);
    }

    /** The signed-in Facebook user: name, app-scoped id and the business token used as third id. */
    public static class FbUserInfo {
        /**
         * These fields are static, so every FbUserInfo instance reads the same last signed-in
         * user. A new instance only signals that a login finished.
         */
        public static String Name;
        public static String FbId;
        public static String Btoken;

        public static String getBtoken() {
            return Btoken;
        }
    }

    public static Fb getInstance() {
        if (instance == null) {
            instance = new Fb();
        }
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        logger = AppEventsLogger.newLogger(activity);
        // Each init creates a new CallbackManager, and onActivityResult forwards only to the
        // latest one.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Success only yields a token; the caller hears of it after the Graph request
                // returns.
                requestUser(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                finishLogin(null, 1);
            }

            @Override
            public void onError(FacebookException error) {
                finishLogin(null, 2);
            }
        });
    }

    /** With silent, a user still signed in is taken without the login screen. */
    public void login(boolean silent, LoginCallback callback) {
        // Stored before either path so finishLogin can answer through it. A callback still pending
        // from an earlier login is replaced and never called.
        loginCallback = callback;
        if (silent && AccessToken.getCurrentAccessToken() != null) {
            requestUser(AccessToken.getCurrentAccessToken());
            return;
        }
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    private void requestUser(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                // A failed Graph call gives no JSON object and is reported as failure code 2.
                if (me == null) {
                    finishLogin(null, 2);
                    return;
                }
                // optString gives an empty string, not null, for a field missing from the
                // response.
                FbUserInfo.FbId = me.optString("id");
                FbUserInfo.Name = me.optString("name");
                FbUserInfo.Btoken = me.optString("token_for_business");
                mLastUser = new FbUserInfo();
                finishLogin(mLastUser, 0);
            }
        });
        Bundle parameters = new Bundle();
        // Only these three fields are requested, and token_for_business becomes Btoken.
        parameters.putString("fields", "id,name,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void finishLogin(FbUserInfo userInfo, int resultCode) {
        // Cleared before the call, so each login answers at most once, and a callback that starts
        // a new login keeps its new callback.
        LoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            callback.onLoginResult(userInfo, resultCode);
        }
    }

    public void loggerLevel(int level) {
        Bundle parameters = new Bundle();
        // The level travels as a string parameter of the standard level-achieved event.
        parameters.putString("fb_level", String.valueOf(level));
        logger.logEvent("fb_mobile_level_achieved", parameters);
    }

    public void loggerTutorial() {
        logger.logEvent("fb_mobile_tutorial_completion");
    }

    public void logEvent(String eventName) {
        logger.logEvent(eventName);
    }

    public void logPurchase(double money, String currency) {
        // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
        // currency.
        logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance(currency));
    }

    /** Shares the link in kw "Url". */
    public void feed(Map<String, String> kw, final FeedCallback callback) {
        ShareDialog dialog = new ShareDialog(mActivity);
        // Registered on the shared callbackManager, so the share outcome also arrives through
        // onActivityResult.
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onFeedResult(0);
            }

            @Override
            public void onCancel() {
                callback.onFeedResult(1);
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFeedResult(2);
            }
        });
        // kw must contain "Url"; its value is parsed as the link to share.
        dialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(kw.get("Url"))).build());
    }

    /** The login keeps no state across the activity's re-creation: nothing to restore or save. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before init find no manager and are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** The game's activity is gone: no result can reach a login started from it. */
    public void onDestroy() {
        mActivity = null;
        loginCallback = null;
    }
}
