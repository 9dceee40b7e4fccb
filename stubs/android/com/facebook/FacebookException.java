// Stand-in for the Facebook SDK, not the real library (README, "Stand-ins").
package com.facebook;

/** Stand-in for the Facebook SDK's error. */
public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
