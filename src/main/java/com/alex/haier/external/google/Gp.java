package com.alex.haier.external.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

/**
 * The SDK's Google sign-in wrapper: the signed-in account into GpUserInfo and mLastUser. Login
 * states: 0 signed in, 1 cancelled or failed.
 */
public class Gp {
    public static final int RC_SIGN_IN = 9001;
    private static Gp instance;
    public Activity mActivity;
    public GoogleSignInClient client;
    public GpUserInfo mLastUser;
    private GpLoginCallback loginCallback;

    public interface GpLoginCallback {
        void OnLoginResult(GpUserInfo info, int state);
    }

    /** The signed-in Google account's id and display name. */
    public static class GpUserInfo {
        public static String Name;
        public static String Id;

        public String getId() {
            return Id;
        }
    }

    public static Gp getInstance() {
        if (instance == null) {
            instance = new Gp();
        }
        return instance;
    }

    public void init(Activity activity) {
        setActivity(activity);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile().build();
        client = GoogleSignIn.getClient(activity, options);
    }

    /** With silent, an account still signed in is taken without the account picker. */
    public void login(boolean silent, GpLoginCallback callback) {
        loginCallback = callback;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if (silent && account != null) {
            finishLogin(account);
            return;
        }
        mActivity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        finishLogin(task.isSuccessful() ? task.getResult() : null);
    }

    private void finishLogin(GoogleSignInAccount account) {
        GpLoginCallback callback = loginCallback;
        loginCallback = null;
        if (account != null) {
            GpUserInfo.Id = account.getId();
            GpUserInfo.Name = account.getDisplayName();
            mLastUser = new GpUserInfo();
        }
        if (callback != null) {
            callback.OnLoginResult(account != null ? mLastUser : null, account != null ? 0 : 1);
        }
    }

    /** Signs the account out of the app, so the next login shows the account picker again. */
    public void revokeAccess() {
        client.revokeAccess();
    }

    /** GoogleSignInClient keeps no connection to open or close with the activity. */
    public void onStart() {
    }

    public void onStop() {
    }
}
