// Stand-in for Google sign-in, not the real library (README, "Stand-ins").
package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in options: the stand-in account always gives its id and profile. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
