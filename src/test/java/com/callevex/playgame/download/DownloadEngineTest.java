/*
 * Runs the download engine against a local com.sun HttpServer that serves a fixed 200,000-byte
 * payload and honours Range requests. The tests check that a file arrives in two range parts and
 * its record is found again through DownloadService, that with one download thread a second
 * download waits while a paused one later resumes into the same file, that remove clears file and
 * record, and that a 404 fails the download with that code. The volatile gate latch lets a test
 * stall every response between 16 KB chunks, and waitFor spins the main looper until a status is
 * reached.
 */
package com.callevex.playgame.download;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.callevex.playgame.download.callback.DownloadManager;
import com.callevex.playgame.download.config.Config;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.download.exception.DownloadException;
import com.callevex.x6game.download.callback.PlayDownloadListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    /**
     * Filled from a fixed seed (7), so every run serves the same bytes and each finished file can
     * be compared with DATA byte for byte.
     */
    private static final byte[] DATA = new byte[200_000];

    static {
        new Random(7).nextBytes(DATA);
    }

    /**
     * Every Range header received, in arrival order; it is copy-on-write because server threads
     * add to it while the test thread reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * A count of 0 makes await return at once, so transfers run freely; a test swaps in a latch of
     * count 1 to hold each response after its first chunk until countDown. It is volatile so
     * server threads see the replacement.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private HttpServer server;
    private Context context;

    /** Serves DATA at any path but /missing, honouring "Range: bytes=a-b" and "bytes=a-". */
    private void serve(HttpExchange exchange) throws Exception {
        // The failure test's path gets a 404 with no body (length -1).
        if (exchange.getRequestURI().getPath().equals("/missing")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range);
        // The limit of -1 keeps the empty trailing field, so "bytes=100000-" splits into "100000"
        // and "" instead of a single element.
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(bounds[0]);
        // An open-ended range runs to the last byte: "bytes=100000-" gives from 100000 and to
        // 199999.
        int to = bounds[1].isEmpty() ? DATA.length - 1 : Integer.parseInt(bounds[1]);
        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + DATA.length);
        // 206 with the exact length of the part: for "bytes=0-99999" that is 99999 - 0 + 1 =
        // 100000 bytes.
        exchange.sendResponseHeaders(206, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            // Each chunk is 16,384 bytes and the last one is cut short: for 0-99999 the seventh
            // chunk starts at 98304 and writes 100000 - 98304 = 1696 bytes.
            for (int at = from; at <= to; at += 16_384) {
                out.write(DATA, at, Math.min(16_384, to + 1 - at));
                out.flush();
                // With a closed gate the handler blocks here after each flushed chunk, leaving the
                // client holding a partial part.
                gate.await();
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; info() reads it back to build URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception ignored) {
                // the engine hung up (size probe, pause)
            } finally {
                // Closing in finally ends the exchange even when the client drops the connection
                // mid-body and the write throws.
                exchange.close();
            }
        });
        // A cached pool serves the range parts and several downloads at once, so one handler
        // blocked on the gate does not hold up the rest.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        // Opens the gate so any handler still waiting returns before the server stops.
        gate.countDown();
        server.stop(0);
    }

    private DownloadInfo info(String name) {
        // The file name is both the URL path on the chosen port and the target file under the
        // app's files directory, in "d/".
        return new DownloadInfo.Builder(context)
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name)
                .setPath(new File(context.getFilesDir(), "d/" + name).getAbsolutePath()).build();
    }

    private static byte[] read(DownloadInfo info) throws Exception {
        return Files.readAllBytes(new File(info.getPath()).toPath());
    }

    @Test
    public void downloadsInRangePartsAndANewManagerFindsTheFile() throws Exception {
        final boolean[] offMain = {false};
        final DownloadInfo info = info("a.apk");
        info.setDownloadListener(new PlayDownloadListener(new SoftReference<Object>(this)) {
            @Override
            public void onRefresh() {
                // Records whether any refresh ran off the main looper; the assertion below expects
                // every refresh on the main thread.
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        });
        DownloadService.downloadManager.download(info);
        // 5 is the status the tests wait for as a finished download.
        waitFor(() -> info.getStatus() == 5);

        assertArrayEquals(DATA, read(info));
        // The 200,000 bytes were fetched as two halves, 0-99999 and 100000-199999.
        assertTrue(ranges.contains("bytes=0-99999"));
        assertTrue(ranges.contains("bytes=100000-199999"));
        assertFalse(offMain[0]);

        // A manager obtained again from DownloadService finds the record under the id taken from
        // the URI's hashCode, with its status and full size, listed as downloaded and not as
        // downloading.
        DownloadManager next = DownloadService.getDownloadManager(context, new Config());
        DownloadInfo found = next.getDownloadById(info.getUri().hashCode());
        assertEquals(5, found.getStatus());
        assertEquals(DATA.length, found.getSize());
        assertEquals(1, next.findAllDownloaded().size());
        assertTrue(next.findAllDownloading().isEmpty());
    }

    @Test
    public void extraDownloadsWaitAndAPausedOneResumesToTheSameFile() throws Exception {
        Config config = new Config();
        // A single download thread forces b to queue while a runs.
        config.setDownloadThread(1);
        DownloadManager manager = DownloadService.getDownloadManager(context, config);
        // The gate is closed before either download starts, so a stops after its first 16,384-byte
        // chunk.
        gate = new CountDownLatch(1);
        final DownloadInfo a = info("a.apk");
        final DownloadInfo b = info("b.apk");
        manager.download(a);
        manager.download(b);
        waitFor(() -> a.getProgress() > 0);
        // While a holds the only thread, the test expects b to sit at status 3.
        assertEquals(3, b.getStatus());

        // a is paused while its response is still held, and the test expects status 4 at once.
        manager.pause(a);
        assertEquals(4, a.getStatus());
        // The gate opens only after the pause, so b can now finish while a stays stopped short of
        // full size.
        gate.countDown();
        waitFor(() -> b.getStatus() == 5);
        assertTrue(a.getProgress() < DATA.length);

        manager.resume(a);
        waitFor(() -> a.getStatus() == 5);
        // A byte-for-byte match shows the resumed transfer continued at the right offset in the
        // same file.
        assertArrayEquals(DATA, read(a));
        assertArrayEquals(DATA, read(b));
    }

    @Test
    public void removeDeletesTheFileAndItsRecord() throws Exception {
        final DownloadInfo info = info("a.apk");
        DownloadService.downloadManager.download(info);
        waitFor(() -> info.getStatus() == 5);

        DownloadService.downloadManager.remove(info);
        // After remove the test expects status 7 and no file on disk.
        assertEquals(7, info.getStatus());
        assertFalse(new File(info.getPath()).exists());
        // A lookup by the download's id through DownloadService then returns null.
        assertNull(DownloadService.getDownloadManager(context, new Config()).getDownloadById(info.getId()));
    }

    @Test
    public void aServerErrorFailsTheDownloadWithItsCode() throws Exception {
        final DownloadException[] failure = {null};
        final DownloadInfo info = info("missing");
        // The listener is built with a null reference; only the failure callback records anything.
        info.setDownloadListener(new PlayDownloadListener(null) {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onDownloadFailed(DownloadException e) {
                failure[0] = e;
            }
        });
        DownloadService.downloadManager.download(info);
        waitFor(() -> failure[0] != null);
        assertEquals(6, info.getStatus());
        // The server's HTTP status travels in the exception's code.
        assertEquals(404, failure[0].getCode());
    }
}
