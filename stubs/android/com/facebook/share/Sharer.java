package com.facebook.share;

/** Stand-in for the Facebook share result. */
public interface Sharer {
    class Result {
    }
}
