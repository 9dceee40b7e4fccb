/*
 * Drives the user center the game opens with doOpenCenter. Without a login only a toast appears;
 * with one, the UserCenter activity loads the center page for that user and exposes a
 * PersonCenterBridge as eg_user. The tests then work that bridge, the page client's handling of
 * rela, the back key and the file chooser, and check that logout reaches the game.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import app.account.flow.LoginManager2;
import app.account.flow.PersonCenterBridge;
import app.util.ApiPath;
import app.util.SdkConfig;

import com.alex.haier.activity.UserCenter;
import com.alex.haier.bean.UserMsg;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sdk.core.common.FileChooserChromeClient;

public class UserCenterTest extends GameTestBase {

    @Test
    public void notLoggedInTheCenterIsAToast() {
        startGame();
        callNative("{\"cmd\":\"doOpenCenter\"}");
        waitFor("the toast", () -> "You are not logged in.".equals(ShadowToast.getTextOfLatestToast()));
        // No activity may start, so the toast is the whole answer.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    @Test
    public void centerPageServesTheLoggedInUser() {
        startGame();
        loginAsGuest();
        UserMsg user = LoginManager2.getInstance().getUserMsg();
        callNative("{\"cmd\":\"doOpenCenter\"}");
        UserCenter center = openStarted(UserCenter.class);
        assertEquals("User Center", center.title.getText().toString());
        waitFor("the center event", () -> server.events().contains("center"));
        String page = shadowOf(center.webvi).getLastLoadedUrl();
        // The page must be the center path carrying the logged-in user's longUid; the URL is the
        // failure message.
        assertTrue(page, page.startsWith(ApiPath.USER_CENTER) && page.contains("uid=" + user.longUid));
        PersonCenterBridge bridge = (PersonCenterBridge) shadowOf(center.webvi).getJavascriptInterface("eg_user");
        // The bridge hands the page the same token the login stored.
        assertEquals(user.token, bridge.getToken());

        // A self banner loads in the center's WebView with uid and language filled in, and the x=1
        // in the given link is dropped, so the query is rebuilt rather than extended.
        bridge.clickBanner("self", ApiPath.BASE_URL + "/user/banner?uid=&language=&x=1");
        waitFor("the banner", () -> shadowOf(center.webvi).getLastLoadedUrl().contains("/user/banner?"));
        String banner = shadowOf(center.webvi).getLastLoadedUrl();
        assertTrue(banner, banner.contains("uid=" + user.longUid) && banner.contains("language=") && !banner.contains("x=1"));
        // A browser banner leaves the app through a chooser intent instead.
        bridge.clickBanner("browser", ApiPath.BASE_URL + "/user/banner");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(center).getNextStartedActivity().getAction());

        // The clipboard gets the trimmed text "PAW-123", while the toast keeps the trailing space,
        // hence two spaces before copied.
        bridge.toCopy("PAW-123 ");
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PAW-123", clipboard.getText().toString());
        waitFor("the copy toast", () -> "PAW-123  copied.".equals(ShadowToast.getTextOfLatestToast()));
        // noMoreShow with true stores a value under the given key in SdkConfig, and with false
        // removes it, so a later read gives null.
        bridge.noMoreShow("adv7", true);
        assertTrue(SdkConfig.getValue(center, "adv7", null) != null);
        bridge.noMoreShow("adv7", false);
        assertNull(SdkConfig.getValue(center, "adv7", null));

        WebViewClient client = shadowOf(center.webvi).getWebViewClient();
        // A page under NO_TITLE_PATH sets rela to GONE as it starts loading.
        client.onPageStarted(center.webvi, ApiPath.NO_TITLE_PATH + "/notice", null);
        assertEquals(View.GONE, center.rela.getVisibility());
        client.onPageFinished(center.webvi, ApiPath.NO_TITLE_PATH + "/notice");
        // With history, back steps the WebView back once instead of closing the center.
        shadowOf(center.webvi).setCanGoBack(true);
        center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(center.webvi).getGoBackInvocations());
        // Loading the center page again makes rela visible.
        client.onPageStarted(center.webvi, page, null);
        client.onPageFinished(center.webvi, page);
        assertEquals(View.VISIBLE, center.rela.getVisibility());

        // The chooser as WebViews before Lollipop ask for it: Robolectric's WebView has no
        // provider to parse a Lollipop chooser's result.
        final Uri[] chosen = new Uri[1];
        FileChooserChromeClient chrome = (FileChooserChromeClient) shadowOf(center.webvi).getWebChromeClient();
        // The callback only records the Uri the chooser delivers.
        chrome.openFileChooser(uri -> chosen[0] = uri, "image/*", "");
        ShadowActivity.IntentForResult asked = shadowOf(center).getNextStartedActivityForResult();
        Uri file = Uri.parse("content://files/avatar.png");
        // Answering the chooser's own request with RESULT_OK and a data Uri must reach the
        // callback unchanged.
        shadowOf(center).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0]);

        center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(center.isFinishing());
    }

    @Test
    public void backOnAPageWithNoHistoryClosesTheCenter() {
        startGame();
        loginAsGuest();
        callNative("{\"cmd\":\"doOpenCenter\"}");
        UserCenter center = openStarted(UserCenter.class);
        // Only onPageFinished is sent and the WebView keeps its default of no history, so back
        // closes the center instead of stepping back.
        shadowOf(center.webvi).getWebViewClient().onPageFinished(center.webvi, ApiPath.NO_TITLE_PATH + "/notice");
        center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(center.isFinishing());
    }

    @Test
    public void logoutFromTheCenterClosesItAndTellsTheGame() {
        startGame();
        loginAsGuest();
        callNative("{\"cmd\":\"doOpenCenter\"}");
        UserCenter center = openStarted(UserCenter.class);
        ((PersonCenterBridge) shadowOf(center.webvi).getJavascriptInterface("eg_user")).logout();
        assertTrue(center.isFinishing());
        assertFalse(LoginManager2.getInstance().isLoggedIn());
        waitFor("the logout", () -> lastJs(game.webView).contains("onLoginOut"));
    }
}
