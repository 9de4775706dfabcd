package com.callevex.playgame.rxjavaretrofit.http;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.manager.HttpCookieManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client against a small server on the port of base_url that answers with the form it got,
 * the session_id header and the PHPSESSID cookie, and starts a session when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {

    private HttpServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8086), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie == null) {
                exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=s1; path=/");
            }
            byte[] reply = (URLDecoder.decode(form, "UTF-8") + "|" + exchange.getRequestHeaders().getFirst("session_id")
                    + "|" + cookie).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsTheFormAndKeepsTheSessionCookie() throws Exception {
        assertEquals("|null|null", post(HttpRequestClient.getInstance(context), null));

        Map<String, String> form = new LinkedHashMap<>();
        form.put("zhanghao", "张三");
        form.put("verify", null);
        assertEquals("zhanghao=张三&verify=|abc|PHPSESSID=s1",
                post(HttpRequestClient.getInstance(context, null, Collections.singletonMap("session_id", "abc")), form));
        // the header went with that instance only
        assertEquals("|null|PHPSESSID=s1", post(HttpRequestClient.getInstance(context), null));

        assertEquals("s1", new HttpCookieManager(context).getCookies().get(0).value());
    }

    private String post(HttpRequestClient client, Map<String, String> form) throws Exception {
        String[] reply = new String[1];
        client.createBaseApi().post("Test/echo", form, new BaseSubscriber<ResponseBody>(context) {
            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                reply[0] = "error: " + e.getMessage();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    reply[0] = responseBody.string();
                } catch (Exception e) {
                    reply[0] = "error: " + e;
                }
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
