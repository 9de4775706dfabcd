package com.callevex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to a path, as its handler sees it: the form fields (query, form-urlencoded body or
 * the text parts of a multipart body), the uploaded files, the client's session and the replies.
 */
public final class Call {

    /** What the server keeps for one PHPSESSID: the logged-in user's id and whatever a path keeps. */
    public static final class Session {
        public final String id;
        public String userId;
        public final Map<String, Object> values = new HashMap<>();

        Session(String id) {
            this.id = id;
        }
    }

    /** A file part of a multipart body. */
    public static final class Upload {
        public final String filename;
        public final String type;
        public final byte[] bytes;

        Upload(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    public final StubServer server;
    public final String path;
    public final Session session;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    private final HttpExchange exchange;
    private final boolean newSession;

    Call(StubServer server, HttpExchange exchange, String path) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.path = path;
        readForm(exchange.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            readMultipart(body, boundary.group(1));
        } else {
            readForm(new String(body, StandardCharsets.UTF_8));
        }

        Session known = null;
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        Matcher id = Pattern.compile("PHPSESSID=([^;\\s]+)").matcher(cookies == null ? "" : String.join(";", cookies));
        if (id.find()) {
            known = server.sessions.get(id.group(1));
        }
        newSession = known == null;
        if (newSession) {
            known = new Session(UUID.randomUUID().toString().replace("-", ""));
            server.sessions.put(known.id, known);
        }
        session = known;
    }

    /** The value sent for the field, "" if it was sent empty (as nulls arrive), null if not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The file part sent under the name, or null. */
    public Upload file(String name) {
        return files.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public Store store() {
        return server.store;
    }

    /** The logged-in user's row of the "users" table, or null. */
    public JSONObject user() {
        return session.userId == null ? null : server.store.find("users", "id", session.userId);
    }

    /** Serves the uploaded file from now on; returns its absolute URL. */
    public String keep(Upload upload) {
        return server.keep(upload.filename, upload.bytes);
    }

    /** The absolute URL of a served file. */
    public String url(String name) {
        return server.fileUrl(name);
    }

    /** {"status":"true","data":data}; data is left out when null. */
    public JSONObject ok(Object data) {
        return reply("true", null, data);
    }

    /** {"status":"true","error":message,"data":data}: many screens show a success's message from "error". */
    public JSONObject ok(Object data, String message) {
        return reply("true", message, data);
    }

    /** {"status":"false","error":message}. */
    public JSONObject fail(String message) {
        return reply("false", message, null);
    }

    private static JSONObject reply(String status, String error, Object data) {
        try {
            return new JSONObject().put("status", status).putOpt("error", error).putOpt("data", data);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Replies with raw bytes (an image, say); the handler then returns null. */
    public void send(String type, byte[] body) throws IOException {
        if (newSession) {
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session.id + "; path=/");
        }
        StubServer.send(exchange, 200, type, body);
    }

    private void readForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Parts are "--boundary CRLF headers CRLF CRLF content CRLF", closed by "--boundary--". */
    private void readMultipart(byte[] body, String boundary) {
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0) + next.length - 2;
        while (pos >= 0 && pos + 1 < body.length && body[pos] != '-') {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            String head = new String(body, pos + 2, headEnd - pos - 2, StandardCharsets.UTF_8);
            int end = indexOf(body, next, headEnd + 4);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher name = NAME.matcher(head);
            Matcher filename = FILENAME.matcher(head);
            Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(head);
            if (name.find()) {
                if (filename.find()) {
                    files.put(name.group(1), new Upload(filename.group(1), type.find() ? type.group(1) : null, content));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + next.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
