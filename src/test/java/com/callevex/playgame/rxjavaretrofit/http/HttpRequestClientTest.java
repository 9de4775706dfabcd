/*
 * Checks HttpRequestClient against the test server's Test/echo route, which replies with the form
 * fields, the session_id header and the server-side session it found. The first post sends no
 * form; the second comes from an instance given a session_id header and sends a form holding a
 * null value, and gets back the first post's session, so the session cookie was kept. A later
 * plain instance must not send the header, and HttpCookieManager's first cookie must hold that
 * session. post() turns the subscriber callbacks into a JSON reply by waiting on the main looper.
 */
package com.callevex.playgame.rxjavaretrofit.http;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.manager.HttpCookieManager;
import com.callevex.x6game.TestSupport;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client against the stand-in server, with a path that answers with the form it got, the
 * session_id header and the session it found.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Each field echoed comes straight from the request, so the test sees exactly what the
        // client sent.
        TestSupport.startServer().on("Test/echo", call -> new JSONObject()
                .put("zhanghao", call.param("zhanghao")).put("verify", call.param("verify"))
                .put("session_id", call.header("session_id")).put("session", call.session.id));
    }

    @Test
    public void sendsTheFormAndKeepsTheSessionCookie() throws Exception {
        JSONObject first = post(HttpRequestClient.getInstance(context), null);
        // With a null form, no zhanghao field reaches the server.
        assertFalse(first.has("zhanghao"));

        Map<String, String> form = new LinkedHashMap<>();
        form.put("zhanghao", "张三");
        // A null value is sent all the same and arrives as an empty string.
        form.put("verify", null);
        JSONObject second = post(HttpRequestClient.getInstance(context, null, Collections.singletonMap("session_id", "abc")), form);
        assertEquals("张三", second.getString("zhanghao"));
        assertEquals("", second.getString("verify"));
        assertEquals("abc", second.getString("session_id"));
        assertEquals(first.getString("session"), second.getString("session"));
        // the header went with that instance only
        assertFalse(post(HttpRequestClient.getInstance(context), null).has("session_id"));

        assertEquals(first.getString("session"), new HttpCookieManager(context).getCookies().get(0).value());
    }

    private JSONObject post(HttpRequestClient client, Map<String, String> form) throws Exception {
        // Filled by whichever callback runs first; waitFor polls until it is set.
        String[] reply = new String[1];
        client.createBaseApi().post("Test/echo", form, new BaseSubscriber<ResponseBody>(context) {
            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                reply[0] = "{\"error\": \"" + e.getMessage() + "\"}";
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    reply[0] = responseBody.string();
                } catch (Exception e) {
                    // An unreadable body becomes an empty JSON object.
                    reply[0] = "{}";
                }
            }
        });
        waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }
}
