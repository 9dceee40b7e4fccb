package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.util.SdkConfig;

import com.melbevia.paw.sdk.AlexSdkHandler;
import com.melbevia.paw.sdk.Native2Js;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameTestBase {

    @Test
    public void startLoadsTheGameWithItsBridgeAndSyncsTheSdk() {
        startGame();
        assertEquals(Kqczrauv.GAME_URL, shadowOf(game.webView).getLastLoadedUrl());
        assertNotNull(shadowOf(game.webView).getJavascriptInterface("Native2Js"));
        assertSame(game.sdkHandler, AlexSdkHandler.instance);
        waitFor("the server's config", () -> "10".equals(SdkConfig.getValue(game, SdkConfig.KEY_ROLE_LEVEL, null))
                && SdkConfig.getValue(game, SdkConfig.KEY_GOOGLE_KEY, null) != null);
        waitFor("the install event", () -> server.events().contains("app_install"));
    }
}
