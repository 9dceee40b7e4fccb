/*
 * Each test runs in this order: resetSdk (run by @Before) clears the SDK singletons, then
 * startGame builds the game activity, and helpers drive the app from there. The SDK answers from
 * worker threads and posts to the main looper, so every helper that reads a result goes through
 * waitFor, which pumps the looper and polls. Robolectric only records activities the app starts,
 * so openStarted and answerForResult take the recorded intent and create or answer it themselves.
 * The login helpers build on each other: openLoginScreen opens the screen, loginPage reaches its
 * WebView interface, and loginAsGuest and guestPastTheLimit use both.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import app.account.flow.AccountHistory;
import app.account.flow.BindManager;
import app.account.flow.GuestBindManager;
import app.account.flow.LoginManager;
import app.account.flow.LoginManager2;
import app.account.flow.PayManager;
import app.util.ResourceUtil;
import app.util.SdkConfig;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.fragment.BandTipsFragment;
import com.alex.haier.fragment.SecondLoginFragment;
import com.alex.haier.instance.AlexInstance;
import com.alex.haier.instance.InstanceHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.AccountServer;

/**
 * The host's part for the tests: the account server stand-in, the game activity with its running
 * task, activities started by the app, and waiting for the SDK's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Started when the class is initialised and kept for every test; its port is read back through
     * port().
     */
    protected static final AccountServer server = AccountServer.start(0);

    static {
        // Set in a static block so the property exists before any test builds the game activity.
        System.setProperty("sdk.server.url", "http://localhost:" + server.port());
    }

    /**
     * Assigned by startGame; helpers that use game need startGame to have run first.
     */
    protected Kqczrauv game;

    @Before
    public void resetSdk() {
        InstanceHelper.mInstance = null;
        AlexInstance.muInstance = null;
        LoginManager.instance = null;
        LoginManager2.instance = null;
        BindManager.instance = null;
        GuestBindManager.instance = null;
        PayManager.instance = null;
        AccountHistory.instance = null;
    }

    protected Kqczrauv startGame() {
        Context app = RuntimeEnvironment.getApplication();
        // Registers a running task with the game as top activity, so ActivityManager's task list
        // reports the game on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Kqczrauv.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // setup() takes the activity through create, start and resume.
        game = Robolectric.buildActivity(Kqczrauv.class).setup().get();
        return game;
    }

    /** Runs the main looper until the condition holds, while the SDK's workers do their part. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten-second deadline; each round idles the main looper, tests the condition, then sleeps
        // 10 ms so worker threads progress, e.g. a condition met after 250 ms returns after about
        // 25 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The final check after the deadline fails with "timed out waiting for" plus what.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The game page's call. */
    protected String callNative(String json) {
        // The answer is synchronous; idling afterwards runs main-thread work the command posted,
        // such as activity starts or JavaScript, before the caller looks.
        String answer = game.native2Js.callNative(json);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    protected static String lastJs(WebView webView) {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Maps null, when nothing was evaluated yet, to "" so contains checks fail instead of
        // throwing.
        return js == null ? "" : js;
    }

    /** Waits until the app starts the activity, then creates it as the system would. */
    protected <T extends Activity> T openStarted(Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            // getNextStartedActivity removes the intent from the recorded queue, so each start is
            // picked up once.
            started[0] = shadowOf(game.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        // Building with the recorded intent hands its extras to the new activity.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static Fragment shownFragment(FragmentActivity activity) {
        // The container id is looked up by name through ResourceUtil; the result is null while no
        // fragment is attached.
        return activity.getSupportFragmentManager()
                .findFragmentById(ResourceUtil.getId(activity, "layout_fragment_container"));
    }

    /** Answers the sign-in or share screen that the game activity asked for. */
    protected void answerForResult(boolean ok) {
        final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor("an activity for result", () -> {
            asked[0] = shadowOf(game).getNextStartedActivityForResult();
            return asked[0] != null;
        });
        // On ok the request intent is sent back as result data; on cancel there is no data.
        shadowOf(game).receiveResult(asked[0].intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                ok ? asked[0].intent : null);
    }

    /** Opens the login screen from the page and returns it. */
    protected MainActivitys openLoginScreen() {
        callNative("{\"cmd\":\"login\"}");
        return openStarted(MainActivitys.class);
    }

    protected static SecondLoginFragment.jsInterface loginPage(MainActivitys screen) {
        SecondLoginFragment login = (SecondLoginFragment) shownFragment(screen);
        // The login fragment's WebView registers its interface under "android".
        return (SecondLoginFragment.jsInterface) shadowOf(login.webview).getJavascriptInterface("android");
    }

    /** A guest login after more guest logins than the server's limit: the bind tips show. */
    protected MainActivitys guestPastTheLimit() {
        // The limit comes from the server config; waiting avoids parsing null below.
        waitFor("the config", () -> SdkConfig.getValue(game, SdkConfig.KEY_GUEST_LOGIN_LIMIT, null) != null);
        // One past the limit, e.g. a limit of 3 stores a count of 4, so the next guest login shows
        // the bind tips.
        SdkConfig.setGuestLoginCount(game, Integer.parseInt(SdkConfig.getGuestLoginLimit(game)) + 1);
        MainActivitys screen = openLoginScreen();
        loginPage(screen).loginguest();
        waitFor("the bind tips", () -> shownFragment(screen) instanceof BandTipsFragment);
        return screen;
    }

    protected void loginAsGuest() {
        loginPage(openLoginScreen()).loginguest();
        // A guest login is complete once the page has received onLoginSuccess.
        waitFor("the guest's login", () -> lastJs(game.webView).contains("onLoginSuccess"));
    }
}
