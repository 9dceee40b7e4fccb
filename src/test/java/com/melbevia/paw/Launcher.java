/*
 * Starts the game activity under Robolectric the way GameTestBase does, then polls the main looper
 * up to 50 times, 100 ms apart (about five seconds), until the server config's google key arrives.
 * It then prints how the app is wired: the server address, the page the WebView loaded, whether
 * the bridge and SDK handler are in place, stored launch and install values, config values and one
 * bridge answer. It asserts nothing, so it passes whenever startup does not throw.
 */
package com.melbevia.paw;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import app.util.ApiPath;
import app.util.SdkConfig;
import app.util.SdkPrefs;

import com.melbevia.paw.sdk.AlexSdkHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Starts the app as Android would, under Robolectric, against the account server at ApiPath's
 * address (start.sh runs it), and prints what the app did. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Kqczrauv.class);
        // Same running task as startGame registers, with the game on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        Kqczrauv game = Robolectric.buildActivity(Kqczrauv.class).setup().get();
        // The loop stops early once KEY_GOOGLE_KEY is stored; if it never arrives the line below
        // prints "(none)".
        for (int i = 0; i < 50 && SdkConfig.getValue(game, SdkConfig.KEY_GOOGLE_KEY, null) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("account server:   " + ApiPath.BASE_URL);
        System.out.println("game page:        " + shadowOf(game.webView).getLastLoadedUrl());
        // True when the WebView has the "Native2Js" interface registered.
        System.out.println("Native2Js bridge: " + (shadowOf(game.webView).getJavascriptInterface("Native2Js") != null));
        // Identity comparison: true only if the static handler is the game's own instance.
        System.out.println("SDK handler set:  " + (AlexSdkHandler.instance == game.sdkHandler));
        System.out.println("launch count:     " + SdkPrefs.getInt(game, SdkPrefs.KEY_LAUNCH_COUNT, 0));
        System.out.println("install reported: " + SdkPrefs.getString(game, "app_install"));
        System.out.println("server config:    guest login limit " + SdkConfig.getGuestLoginLimit(game)
                + ", private pay " + SdkConfig.getPrivatePayFlag(game)
                + ", role level " + SdkConfig.getValue(game, SdkConfig.KEY_ROLE_LEVEL, "?")
                + ", google key " + SdkConfig.getValue(game, SdkConfig.KEY_GOOGLE_KEY, "(none)"));
        System.out.println("bridge getPackId: " + game.native2Js.callNative("{\"cmd\":\"getPackId\"}"));
    }
}
