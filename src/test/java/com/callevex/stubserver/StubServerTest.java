package com.callevex.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        server.on("Test/echo", c -> c.ok(new JSONObject().put("name", c.param("name")).put("blank", c.param("blank"))
                .putOpt("url", c.file("head_img") == null ? null : c.keep(c.file("head_img")))));
        server.on("Test/session", c -> {
            if (c.param("user") != null) {
                c.session.userId = c.param("user");
            }
            return c.ok(c.user() == null ? null : c.user().getString("nickname"));
        });
    }

    @Test
    public void formAndMultipartPostsReachTheirHandler() throws Exception {
        HttpURLConnection form = post("Test/echo", "application/x-www-form-urlencoded",
                "name=%E5%B0%8F%E6%98%8E&blank=".getBytes(StandardCharsets.UTF_8), null);
        JSONObject data = new JSONObject(text(form)).getJSONObject("data");
        assertEquals("小明", data.getString("name"));
        assertEquals("", data.getString("blank"));

        byte[] image = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', '-', '-', 0, 1, 2};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--b0\r\nContent-Disposition: form-data; name=\"name\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n"
                + "小红\r\n--b0\r\nContent-Disposition: form-data; name=\"head_img\"; filename=\"1.png\"\r\n"
                + "Content-Type: image/*\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(image);
        body.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        data = new JSONObject(text(post("Test/echo", "multipart/form-data; boundary=b0", body.toByteArray(), null)))
                .getJSONObject("data");
        assertEquals("小红", data.getString("name"));
        assertArrayEquals(image, bytes((HttpURLConnection) new URL(data.getString("url")).openConnection()));

        assertEquals(404, post("Test/nothing", "application/x-www-form-urlencoded", new byte[0], null).getResponseCode());
    }

    @Test
    public void sessionCookieKeepsTheUserAcrossCalls() throws Exception {
        HttpURLConnection login = post("Test/session", "application/x-www-form-urlencoded", "user=2".getBytes(), null);
        assertEquals("小红", new JSONObject(text(login)).getString("data"));
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        assertEquals("PHPSESSID", cookie.split("=")[0]);

        HttpURLConnection again = post("Test/session", "application/x-www-form-urlencoded", new byte[0], cookie);
        assertEquals("小红", new JSONObject(text(again)).getString("data"));
        assertNull(again.getHeaderField("Set-Cookie"));
        assertFalse(new JSONObject(text(post("Test/session", "application/x-www-form-urlencoded", new byte[0], null)))
                .has("data"));
    }

    @Test
    public void servedFileComesBackByteForByteAndByRange() throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get("stubs/server/data/files/game7.apk"));
        String url = server.store.find("games", "id", "7").getString("androidurl");
        assertEquals(server.fileUrl("game7.apk"), url);
        assertArrayEquals(apk, bytes((HttpURLConnection) new URL(url).openConnection()));

        HttpURLConnection tail = (HttpURLConnection) new URL(url).openConnection();
        tail.setRequestProperty("Range", "bytes=100-");
        assertEquals(206, tail.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(apk, 100, apk.length), bytes(tail));
    }

    private static HttpURLConnection post(String path, String type, byte[] body, String cookie) throws IOException {
        String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return c;
    }

    private static String text(HttpURLConnection c) throws IOException {
        return new String(bytes(c), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(HttpURLConnection c) throws IOException {
        assertNotNull(c.getContentType());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
