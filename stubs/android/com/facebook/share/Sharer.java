// Stand-in for the Facebook SDK, not the real library (README, "Stand-ins").
package com.facebook.share;

/** Stand-in for the Facebook share result. */
public interface Sharer {
    class Result {
    }
}
