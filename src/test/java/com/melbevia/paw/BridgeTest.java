/*
 * Checks the Native2Js bridge as the game page calls it: callNative returns a string answer at
 * once, and some commands act on the activity instead. Values sent with setConfig and setTestIdx
 * are read back through their getters, and an unknown command answers with an empty string. The
 * second test drives reload, video playback, a CG download from the account server, exit and
 * restart, reading started intents from Robolectric's shadow of the game.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melbevia.paw.sdk.Native2Js;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class BridgeTest extends GameTestBase {

    /**
     * Sends a command with no arguments and returns the bridge's answer.
     */
    private String call(String cmd) {
        return callNative("{\"cmd\":\"" + cmd + "\"}");
    }

    @Test
    public void infoCommandsAnswerThePage() {
        startGame();
        callNative("{\"cmd\":\"setConfig\",\"shenhe\":\"1\",\"maintain\":\"0\",\"maintainstr\":\"back soon\"}");
        assertEquals("1", call("getShenhe"));
        assertEquals("0", call("getMaintain"));
        assertEquals("back soon", call("getMaintainStr"));
        // These answers do not depend on setConfig.
        assertEquals("0", call("getChannelId"));
        assertEquals("1.0", call("getVersionName"));
        assertEquals("1", call("getVersionCode"));
        assertEquals("preloadCG", call("getVersionCmds"));
        assertEquals("100", call("getClientType"));
        assertEquals("1007", call("getPackId"));
        assertEquals(Native2Js.ROOT_URL_ENCODED, call("getRootUrl"));
        assertEquals("0", call("getTestIdx"));
        callNative("{\"cmd\":\"setTestIdx\",\"testIdx\":\"3\"}");
        assertEquals("3", call("getTestIdx"));
        // An unknown command yields "", not null or an exception.
        assertEquals("", call("noSuchCommand"));
    }

    @Test
    public void shellCommandsDriveTheActivity() throws Exception {
        startGame();
        call("reload");
        assertEquals(View.GONE, game.loadingView.getVisibility());

        callNative("{\"cmd\":\"playVideo\",\"url\":\"http://localhost/intro.mp4\"}");
        Intent video = shadowOf(game).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals("http://localhost/intro.mp4", video.getDataString());

        // The URL points at the account server's files path on the port it was started on.
        callNative("{\"cmd\":\"preloadCG\",\"url\":\"http://localhost:" + server.port() + "/files/cg1.zip\"}");
        File cg = new File(game.getFilesDir(), "cg1.zip");
        // The download finishes off the main thread, so the file is polled for.
        waitFor("the download", cg::exists);
        assertEquals("stand-in file cg1.zip", new String(Files.readAllBytes(cg.toPath())));

        call("exitGame");
        assertTrue(game.isFinishing());

        // The game is finishing after exitGame but still records the intents it starts.
        call("restart");
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(Kqczrauv.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restart replace the whole task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
