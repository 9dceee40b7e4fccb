// Stand-in for the Facebook SDK, not the real library (README, "Stand-ins").
package com.facebook;

/** Stand-in for the Facebook SDK's access token of the signed-in user. */
public class AccessToken {
    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
