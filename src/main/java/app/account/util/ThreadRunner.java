package app.account.util;

/**
 * Runs the SDK's network work off the UI thread.
 */
public class ThreadRunner {

    public static void run(Runnable task) {
        new Thread(task, "sdk-worker").start();
    }
}
