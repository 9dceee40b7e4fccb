// Stand-in for Google sign-in, not the real library (README, "Stand-ins").
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in for the Google sign-in client: its intent offers the one stand-in account. */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.STAND_IN_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String STAND_IN_ID = "gp-100200300";
    public static final String STAND_IN_NAME = "Stand-in Google User";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_ID, STAND_IN_ID).putExtra(EXTRA_NAME, STAND_IN_NAME);
    }

    public void revokeAccess() {
        GoogleSignIn.lastSignedIn = null;
    }
}
