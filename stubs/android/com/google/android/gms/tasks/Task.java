// Stand-in for Google sign-in, not the real library (README, "Stand-ins").
package com.google.android.gms.tasks;

/** Stand-in for a finished Google Play services task: successful when it holds a result. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public T getResult() {
        return result;
    }
}
