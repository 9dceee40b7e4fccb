/*
 * Exercises the Facebook and Google sign-ins from the login page, a cancelled sign-in, and the
 * game commands that feed Facebook and AppsFlyer events and open the share dialog. Sign-ins are
 * checked through the JavaScript last sent to the game's WebView, the latest toast and
 * LoginManager2; events through the messages logged under each library's tag.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.account.flow.LoginManager2;

import com.alex.haier.activity.MainActivitys;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

public class ThirdPartyTest extends GameTestBase {

    /**
     * Gives the message of each line logged under the tag, in order, so a test can look for an
     * exact event text.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void facebookLoginWelcomesByNameAndSignsInTheSameWayOnTheNextStart() {
        startGame();
        loginPage(openLoginScreen()).loginfb();
        // Passing true lets the sign-in finish; the cancelled test below passes false and gets the
        // failure toast instead.
        answerForResult(true);
        waitFor("the Facebook login", () -> lastJs(game.webView).contains("onLoginSuccess"));
        assertEquals("Stand-in Facebook User,welcome back!", ShadowToast.getTextOfLatestToast());
        // The uid is kept from the first run so the second launch can prove the same account comes
        // back.
        String uid = LoginManager2.getInstance().getUserMsg().uid;

        game.finish();
        resetSdk();
        startGame();
        // The game's own login command, with no tap on the login page, must sign the remembered
        // account in again.
        callNative("{\"cmd\":\"login\"}");
        answerForResult(true);
        waitFor("the same account", () -> lastJs(game.webView).contains("\"plat_uid\":\"" + uid + "\""));
    }

    @Test
    public void googleLoginReachesThePage() {
        startGame();
        loginPage(openLoginScreen()).loginGoogle();
        answerForResult(true);
        waitFor("the Google login", () -> lastJs(game.webView).contains("onLoginSuccess"));
        assertEquals("4", LoginManager2.getInstance().getUserMsg().thirdAccountType);
        assertEquals("Stand-in Google User,welcome back!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledSignInShowsTheFailureAndLogsNobodyIn() {
        startGame();
        MainActivitys screen = openLoginScreen();
        loginPage(screen).loginGoogle();
        answerForResult(false);
        waitFor("the failure", () -> "Login failed, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager2.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void gameEventsReachFacebookAppsFlyerAndTheShareDialog() {
        startGame();
        callNative("{\"cmd\":\"onRoleLvlUp\",\"level\":12}");
        callNative("{\"cmd\":\"onTutorial\"}");
        callNative("{\"cmd\":\"onCustomEvent\",\"event\":\"boss_won\",\"market\":\"FB\"}");
        // The market field picks the logger: FB sends boss_won to Facebook's, AF sends shop_open
        // to AppsFlyer's, where an empty value map prints as {}.
        callNative("{\"cmd\":\"onCustomEvent\",\"event\":\"shop_open\",\"market\":\"AF\"}");
        callNative("{\"cmd\":\"onRechargeSuccess\",\"cost\":4.99,\"currency\":\"USD\",\"goods_name\":\"gems\"}");
        List<String> fb = logs(AppEventsLogger.TAG);
        // Using fb.toString() as the message shows every logged Facebook event when the check
        // fails.
        assertTrue(fb.toString(), fb.contains("fb_mobile_level_achieved Bundle[{fb_level=12}]"));
        assertTrue(fb.contains("fb_mobile_tutorial_completion"));
        assertTrue(fb.contains("boss_won"));
        // A recharge reaches both: Facebook logs amount and currency, AppsFlyer a purchase map
        // with revenue, currency and goods_name as content type.
        assertTrue(fb.contains("fb_mobile_purchase 4.99 USD"));
        List<String> af = logs(AppsFlyerLib.TAG);
        assertTrue(af.toString(), af.contains("shop_open {}"));
        assertTrue(af.stream().anyMatch(msg -> msg.startsWith("purchase ") && msg.contains("af_revenue=4.99")
                && msg.contains("af_currency=USD") && msg.contains("af_content_type=gems")));
        // Without goods_name the content type falls back to default.
        callNative("{\"cmd\":\"onRechargeSuccess\",\"cost\":0.99,\"currency\":\"USD\"}");
        assertTrue(logs(AppsFlyerLib.TAG).stream().anyMatch(msg -> msg.contains("af_content_type=default")));

        callNative("{\"cmd\":\"doFeed\",\"url\":\"https://example.org/paw\"}");
        // doFeed starts the share dialog for a result, carrying the given URL as the intent data.
        ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ShareDialog.ACTION_SHARE, share.intent.getAction());
        assertEquals("https://example.org/paw", share.intent.getDataString());
    }
}
