/*
 * Drives the SDK's account-binding screens under Robolectric, from the page's doBindAccount call
 * to the result sent back to the game. Each test starts the game activity, logs in, asks the
 * bridge for a bind, then clicks through the fragments of the MainActivitys that the app starts.
 * Outcomes are read from three places: the last JavaScript the game's WebView evaluated, the
 * latest toast, and whether the bind screen is finishing. Singletons are cleared by the base class
 * before each test, and one test clears them again partway through to act as a fresh launch.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import app.account.flow.GuestBindManager;
import app.account.flow.LoginManager2;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.fragment.BandAccountFragment;
import com.alex.haier.fragment.BandAllFragment;
import com.alex.haier.fragment.BandEmailFragment;
import com.alex.haier.fragment.BandTipsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindTest extends GameTestBase {

    /**
     * Sends doBindAccount through the bridge and builds the MainActivitys the app then starts; the
     * type, "email" or "bindAccount" here, decides which page that screen opens on.
     */
    private MainActivitys bindFromPage(String type) {
        callNative("{\"cmd\":\"doBindAccount\",\"type\":\"" + type + "\"}");
        return openStarted(MainActivitys.class);
    }

    private static void bindAccount(MainActivitys screen, String name, String password) {
        // The fragment is attached on the main looper after the screen is set up, so the cast only
        // happens once the wait has seen the account page.
        waitFor("the account bind page", () -> shownFragment(screen) instanceof BandAccountFragment);
        BandAccountFragment page = (BandAccountFragment) shownFragment(screen);
        page.nameEdit.setText(name);
        page.pwdEdit.setText(password);
        // The click only starts the request, so callers must waitFor its effect afterwards.
        page.bindBtn.performClick();
    }

    @Test
    public void bindAllBindsANewAccountAndTellsThePage() {
        startGame();
        loginAsGuest();
        // A guest asking for an email bind gets the account form first; this screen is closed
        // unbound so the second request starts from the bind-all page.
        MainActivitys closed = bindFromPage("email");
        waitFor("the account bind page", () -> shownFragment(closed) instanceof BandAccountFragment);
        ((BandAccountFragment) shownFragment(closed)).closeBtn.performClick();
        MainActivitys screen = bindFromPage("bindAccount");
        waitFor("the bind-all page", () -> shownFragment(screen) instanceof BandAllFragment);
        ((BandAllFragment) shownFragment(screen)).accountBtn.performClick();
        bindAccount(screen, "cat", "meow");
        waitFor("the bind result", () -> lastJs(game.webView).contains("onBindAccount"));
        // "isBindAccount":"1" in the callback's JSON shows the guest now has a bound account.
        assertTrue(lastJs(game.webView).contains("\"isBindAccount\":\"1\""));
        // A successful bind closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void takenNameIsRefusedWithItsText() {
        startGame();
        // reg takes the password Base64-encoded with NO_WRAP, the form the login page's interface
        // receives.
        loginPage(openLoginScreen()).reg("dora", Base64.encodeToString("pw".getBytes(), Base64.NO_WRAP));
        waitFor("the first account", () -> lastJs(game.webView).contains("onLoginSuccess"));
        callNative("{\"cmd\":\"logout\"}");
        // Logout opens the login screen again, and openStarted picks up that start.
        loginPage(openStarted(MainActivitys.class)).loginguest();
        waitFor("the guest", () -> LoginManager2.getInstance().isLoggedIn());
        MainActivitys screen = bindFromPage("bindAccount");
        waitFor("the bind-all page", () -> shownFragment(screen) instanceof BandAllFragment);
        ((BandAllFragment) shownFragment(screen)).accountBtn.performClick();
        // "dora" was registered above, so the server refuses the name.
        bindAccount(screen, "dora", "other");
        waitFor("the refusal", () -> "The request was refused (code 2001).".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the screen stays open for another try.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void facebookBindIsRecordedAndClosingReportsCodeOne() {
        startGame();
        loginAsGuest();
        MainActivitys screen = bindFromPage("bindAccount");
        waitFor("the bind-all page", () -> shownFragment(screen) instanceof BandAllFragment);
        ((BandAllFragment) shownFragment(screen)).facebookBtn.performClick();
        // Accepts the sign-in activity the game started for result, returning RESULT_OK.
        answerForResult(true);
        waitFor("the bind result", () -> lastJs(game.webView).contains("onBindAccount"));
        // The bind is checked through the entry keyed "2" in the bind info map.
        assertTrue(GuestBindManager.getInstance().bindInfo.getMaps().containsKey("2"));

        game.finish();
        // Clearing the singletons between finish and startGame acts as a relaunch, so the check
        // below must be met from saved data.
        resetSdk();
        startGame();
        // After the relaunch, login again asks for an activity for result, which is accepted.
        callNative("{\"cmd\":\"login\"}");
        answerForResult(true);
        waitFor("the bound guest's Facebook login", () -> lastJs(game.webView).contains("onLoginSuccess"));
        assertTrue(GuestBindManager.getInstance().bindInfo.getMaps().containsKey("2"));

        // A one-element array lets the lambda store the code it receives.
        final int[] code = {-1};
        // bindingUser is called directly so its callback, not the page, gets the result.
        com.alex.haier.instance.AlexInstance.getInstance().bindingUser("bindAccount", (c, info) -> code[0] = c);
        MainActivitys again = openStarted(MainActivitys.class);
        waitFor("the bind-all page", () -> shownFragment(again) instanceof BandAllFragment);
        ((BandAllFragment) shownFragment(again)).closeBtn.performClick();
        // Closing the bind-all page without binding reports code 1.
        assertEquals(1, code[0]);
    }

    @Test
    public void emailBindRefusesABadAddressAndThenReportsSuccess() {
        startGame();
        loginPage(openLoginScreen()).reg("eve", Base64.encodeToString("pw".getBytes(), Base64.NO_WRAP));
        waitFor("the account", () -> lastJs(game.webView).contains("onLoginSuccess"));
        MainActivitys screen = bindFromPage("email");
        waitFor("the email page", () -> shownFragment(screen) instanceof BandEmailFragment);
        BandEmailFragment page = (BandEmailFragment) shownFragment(screen);
        BandEmailFragment.jsInterface email =
                (BandEmailFragment.jsInterface) shadowOf(page.webview).getJavascriptInterface("android");

        // An address without "@" is refused with a toast and leaves the page open.
        email.bindemail("eve-at-example");
        waitFor("the refusal", () -> "The email address is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        // With spaces around it the address is accepted, and the screen finishes.
        email.bindemail(" eve@example.org ");
        waitFor("the email bound", screen::isFinishing);

        // A later bindAccountResult for the email type makes the bridge tell the page bindSuccess.
        callNative("{\"cmd\":\"bindAccountResult\",\"type\":\"email\"}");
        waitFor("the success", () -> lastJs(game.webView).contains("bindSuccess"));
    }

    @Test
    public void emailRequiredBindsTheAccountFirstThenOpensTheEmailPage() {
        startGame();
        loginAsGuest();
        MainActivitys screen = bindFromPage("email");
        // Checked without waiting: the toast is already shown once openStarted has set the screen
        // up.
        assertEquals("Please bind an account before binding an email.", ShadowToast.getTextOfLatestToast());
        // Binding the account on this same screen then moves it on to the email page.
        bindAccount(screen, "fay", "pw");
        waitFor("the email page", () -> shownFragment(screen) instanceof BandEmailFragment);
        assertTrue(lastJs(game.webView).contains("\"isBindAccount\":\"1\""));
    }

    @Test
    public void bindingFromTheGuestTipsGoesOnWithTheLogin() {
        startGame();
        // guestPastTheLimit returns the login screen showing BandTipsFragment.
        MainActivitys screen = guestPastTheLimit();
        ((BandTipsFragment) shownFragment(screen)).bindButton.performClick();
        waitFor("the bind-all page", () -> shownFragment(screen) instanceof BandAllFragment);
        ((BandAllFragment) shownFragment(screen)).accountBtn.performClick();
        bindAccount(screen, "gus", "pw");
        // Binding from the tips continues the interrupted guest login, so the page gets
        // onLoginSuccess with the new bind flag.
        waitFor("the login", () -> lastJs(game.webView).contains("onLoginSuccess"));
        assertTrue(lastJs(game.webView).contains("\"isBindAccount\":\"1\""));
    }
}
