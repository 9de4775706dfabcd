package com.callevex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend, which can't be had: answers the POST paths the app calls
 * (form or multipart) with JSON built from an in-memory store seeded from stubs/server/data,
 * keeps a PHPSESSID cookie session per client and serves the files under /files/.
 */
public final class StubServer implements HttpHandler {

    /** Answers one path; returns the JSON reply, or null after {@link Call#send} has replied. */
    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    private static final File DATA = new File("stubs/server/data");
    private static StubServer running;

    public final int port;
    public final Store store;
    final Map<String, Handler> routes = new ConcurrentHashMap<>();
    final Map<String, Call.Session> sessions = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int uploads;

    private StubServer(int port) throws IOException {
        this.port = port;
        this.store = Store.load(DATA, fileUrl(""));
        for (File f : new File(DATA, "files").listFiles()) {
            files.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        // each area of the app adds its paths here, one line each, e.g. AccountApi.register(this);
        AccountApi.register(this);
        GameDetailApi.register(this);
        GameListApi.register(this);
        SettingApi.register(this);
        ThemeApi.register(this);
        MineApi.register(this);
    }

    /**
     * Starts the server on the port once and returns it; later calls return the running one.
     * The JDK server is kept in the system properties, so that a test class loader of its own
     * (Robolectric's sandbox, say) takes the port over instead of failing to bind it.
     */
    public static synchronized StubServer start(int port) throws IOException {
        String key = StubServer.class.getName() + ":" + port;
        HttpServer http = (HttpServer) System.getProperties().get(key);
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.start();
            System.getProperties().put(key, http);
        }
        if (running == null) {
            running = new StubServer(port);
        }
        try {
            http.removeContext("/");
        } catch (IllegalArgumentException none) {
            // nothing there yet
        }
        http.createContext("/", running);
        return running;
    }

    /** Starts it by hand: the port is the argument, or the one of the app's base_url setting. */
    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String config = new String(Files.readAllBytes(new File("src/main/res/values/config.xml").toPath()),
                    StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"base_url\">[^<]*:(\\d+)").matcher(config);
            m.find();
            port = Integer.parseInt(m.group(1));
        }
        start(port);
        log("listening on http://127.0.0.1:%d/", port);
    }

    /** Registers the handler of a path, such as "Account/login" (matched as written, case and all). */
    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The absolute URL of a served file. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + port + "/files/" + name;
    }

    /** Serves the bytes under a new name made from the given one; returns their URL. */
    public synchronized String keep(String name, byte[] bytes) {
        String kept = "up" + (++uploads) + "-" + name;
        files.put(kept, bytes);
        return fileUrl(kept);
    }

    /** Writes a line to the console (SMS codes and the like go there). */
    public static void log(String format, Object... args) {
        System.out.println("[stub-server] " + String.format(format, args));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/")) {
                serveFile(exchange, path.substring("files/".length()));
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                log("no such path: %s", path);
                send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(this, exchange, path);
            log("%s %s %s", path, call.params, call.files.keySet());
            JSONObject reply = handler.handle(call);
            if (reply != null) {
                call.send("application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("%s failed: %s", path, e);
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Sends the file, or the part a "Range: bytes=from-[to]" header asks for. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] body = files.get(name);
        if (body == null) {
            send(exchange, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (m.matches() && Integer.parseInt(m.group(1)) < body.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            send(exchange, 206, type, Arrays.copyOfRange(body, from, to + 1));
        } else {
            send(exchange, 200, type, body);
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
