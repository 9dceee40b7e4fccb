/*
 * Follows two launches of the game activity. The first must load the game page with the Native2Js
 * bridge, register its handler as AlexSdkHandler.instance, store the server's config and report
 * the install. The second must count a second launch without a second install.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import app.util.SdkConfig;
import app.util.SdkPrefs;

import com.appsflyer.AppsFlyerLib;
import com.melbevia.paw.sdk.AlexSdkHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends GameTestBase {

    private static long trackedAppsFlyer(String event) {
        // Matching the name plus a space keeps one event from counting another whose name it only
        // begins; lines from both launches stay in the log, so counts add up across them.
        return ShadowLog.getLogsForTag(AppsFlyerLib.TAG).stream().filter(log -> log.msg.startsWith(event + " ")).count();
    }

    @Test
    public void startLoadsTheGameWithItsBridgeSyncsTheSdkAndTracksTheInstallOnce() {
        startGame();
        assertEquals(Kqczrauv.GAME_URL, shadowOf(game.webView).getLastLoadedUrl());
        assertNotNull(shadowOf(game.webView).getJavascriptInterface("Native2Js"));
        assertSame(game.sdkHandler, AlexSdkHandler.instance);
        waitFor("the server's config", () -> "10".equals(SdkConfig.getValue(game, SdkConfig.KEY_ROLE_LEVEL, null))
                && SdkConfig.getValue(game, SdkConfig.KEY_GOOGLE_KEY, null) != null);
        waitFor("the install event", () -> server.events().contains("app_install"));
        assertEquals(1, trackedAppsFlyer("App Installs"));

        game.finish();
        resetSdk();
        startGame();
        assertEquals(2, SdkPrefs.getInt(game, SdkPrefs.KEY_LAUNCH_COUNT, 0));
        // Firstopen is logged on every launch, so after two launches it counts 2 while App
        // Installs stays at 1.
        assertEquals(1, trackedAppsFlyer("App Installs"));
        assertEquals(2, trackedAppsFlyer("Firstopen"));
    }
}
