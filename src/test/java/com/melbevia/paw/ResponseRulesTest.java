/*
 * Pins the codes ResponseParser gives for bad answers: no answer at all means -200 with the
 * network message, text that is not JSON means -1, and a refused login keeps the server's own code
 * and carries no uid.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.account.flow.LoginManager;
import app.account.util.ResponseParser;

import com.alex.haier.bean.UserMsg;

import org.junit.Test;

public class ResponseRulesTest extends GameTestBase {

    @Test
    public void noAnswerIsTheNetworkErrorAndAnUnreadableOneTheServerError() {
        LoginManager.Result offline = ResponseParser.parsePostResult(null);
        assertEquals(-200, offline.code);
        assertEquals("please check your network", offline.message);
        assertEquals(-1, ResponseParser.parseGetResult("<html>502</html>").code);
        assertEquals(-200, ResponseParser.parseUserMsg(null).code);
        assertEquals(-1, ResponseParser.parseBindInfo("{oops").getCode());
    }

    @Test
    public void aRefusedLoginKeepsItsCodeAndNoUser() {
        UserMsg refused = ResponseParser.parseUserMsg("{\"code\":2007,\"message\":\"wrong password\"}");
        assertEquals(2007, refused.code);
        assertNull(refused.uid);
        // Code 0 with only long_uid still fails: the parser reports -1 rather than a half-filled
        // user.
        UserMsg broken = ResponseParser.parseUserMsg("{\"code\":0,\"message\":\"ok\",\"long_uid\":\"7\"}");
        assertEquals(-1, broken.code);
        assertNull(broken.uid);
    }
}
