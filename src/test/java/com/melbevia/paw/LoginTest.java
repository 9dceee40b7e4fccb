/*
 * Tests the login flows through the login page's JavaScript interface and the bridge: guest login,
 * the bind tips past the guest limit, automatic login of a saved account after a relaunch, wrong
 * and unknown credentials, logout, and closing the login screen. Assertions read the page's last
 * evaluated JavaScript, the latest toast and LoginManager2's state, and callbacks registered on
 * AlexInstance collect result codes.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.Button;

import app.account.flow.LoginManager2;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.fragment.BandTipsFragment;
import com.alex.haier.instance.AlexInstance;
import com.alex.haier.listeners.LoginListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends GameTestBase {

    /**
     * Encodes without line breaks, the form the login page passes passwords in.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void guestLoginReachesThePageWithItsUid() {
        startGame();
        loginAsGuest();
        String uid = LoginManager2.getInstance().getUserMsg().uid;
        // The failure message shows the page's last JavaScript.
        assertTrue(lastJs(game.webView), lastJs(game.webView).contains("\"plat_uid\":\"" + uid + "\""));
        assertTrue(LoginManager2.getInstance().getUserMsg().isVisitor());
    }

    @Test
    public void guestPastTheLimitSeesTheBindTipsAndMayPlayOn() {
        startGame();
        MainActivitys screen = guestPastTheLimit();
        ((BandTipsFragment) shownFragment(screen)).loginAgainButton.performClick();
        waitFor("the guest's login", () -> lastJs(game.webView).contains("onLoginSuccess"));
    }

    @Test
    public void registeredAccountLogsInAgainByItselfOnTheNextStart() {
        startGame();
        loginPage(openLoginScreen()).reg("amy", base64("secret1"));
        waitFor("the new account's login", () -> lastJs(game.webView).contains("onLoginSuccess"));
        String uid = LoginManager2.getInstance().getUserMsg().uid;

        game.finish();
        // Clearing the singletons between finish and startGame acts as a relaunch; only saved data
        // carries the account over.
        resetSdk();
        startGame();
        callNative("{\"cmd\":\"login\"}");
        // The saved account logs in without the login page, and the page gets the same uid as
        // before.
        waitFor("the saved account's login", () -> lastJs(game.webView).contains("\"plat_uid\":\"" + uid + "\""));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndLogsNobodyIn() {
        startGame();
        MainActivitys screen = openLoginScreen();
        loginPage(screen).reg("ben", base64("right"));
        waitFor("the registration", () -> lastJs(game.webView).contains("onLoginSuccess"));
        callNative("{\"cmd\":\"logout\"}");
        // Logout opened the login screen again, and openStarted picks up that start.
        screen = openStarted(MainActivitys.class);

        loginPage(screen).login("ben", base64("wrong"));
        waitFor("the error", () -> "Wrong account name or password.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login leaves nobody logged in.
        assertFalse(LoginManager2.getInstance().isLoggedIn());
    }

    @Test
    public void unknownAccountOnAFreshInstallShowsTheError() {
        startGame();
        loginPage(openLoginScreen()).login("nobody", base64("pw"));
        waitFor("the error", () -> "Wrong account name or password.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autoLoginWithNoSavedAccountOpensTheLogin() {
        startGame();
        LoginManager2.getInstance().setAutoLogin(true);
        // Auto login is on but nothing is saved, so the screen opens at its login entry.
        assertEquals(MainActivitys.LOGIN_ENTRY, openLoginScreen().action);
    }

    @Test
    public void logoutTellsThePageAndOpensTheLoginAgain() {
        startGame();
        loginAsGuest();
        callNative("{\"cmd\":\"logout\"}");
        // Asserted without waiting, because callNative already idled the looper the page's
        // callback ran on.
        assertTrue(lastJs(game.webView).contains("onLoginOut"));
        assertFalse(LoginManager2.getInstance().isLoggedIn());
        assertEquals(MainActivitys.LOGIN_ENTRY, openStarted(MainActivitys.class).action);
    }

    @Test
    public void closingTheLoginScreenTellsTheGameCodeOne() {
        startGame();
        final List<Integer> codes = new ArrayList<>();
        AlexInstance.getInstance().setLoginCallback(new LoginListener() {
            @Override
            public void onLoginResult(int code, UserInfo info) {
                codes.add(code);
            }
        });
        openLoginScreen().onBackPressed();
        // List.of(1) also checks that the callback ran exactly once.
        assertEquals(List.of(1), codes);
    }

    @Test
    public void egLogoutWithNobodyLoggedInShowsTheText() {
        startGame();
        AlexInstance.getInstance().egLogout();
        // The toast is posted asynchronously, so it is waited for before its text is compared.
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You are not logged in.", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager2.getInstance().getUserMsg());
    }
}
