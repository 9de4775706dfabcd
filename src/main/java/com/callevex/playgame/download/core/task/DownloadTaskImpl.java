/*
 * Runs one download on the thread that calls start, with its parts on the given pool. start moves
 * the info through PREPARE and DOWNLOADING to COMPLETED or ERROR, each step through changeStatus,
 * which saves the info and reports it unless the task is stopped. prepare runs only when the info
 * has no part progress; it probes the server and resets the file and counters. downloadParts waits
 * for every part; onRead, locked together with stop and changeStatus, adds each part's bytes to
 * both counters and reports progress at most about every 300 ms.
 */
package com.callevex.playgame.download.core.task;

import com.callevex.playgame.download.config.Config;
import com.callevex.playgame.download.core.DownloadResponse;
import com.callevex.playgame.download.db.DownloadDBController;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.download.exception.DownloadException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Downloads one DownloadInfo: asks the server for the size, then fetches the parts of the file with
 * HTTP range requests on the thread pool, each part writing where it belongs in the file. Progress
 * is kept per part, so a paused download goes on where it stopped. Once {@link #stop()} has been
 * called the task changes the info no more.
 */
public class DownloadTaskImpl implements DownloadTask {

    /**
     * Milliseconds between progress reports and database writes from onRead.
     */
    private static final long NOTIFY_INTERVAL = 300;

    private final DownloadInfo info;
    private final Config config;
    private final DownloadDBController db;
    private final ExecutorService threadPool;
    private final DownloadResponse response;
    /**
     * Set by stop on the caller's thread and read by part threads in their checks, hence volatile.
     */
    private volatile boolean stopped;
    /**
     * Set by a part that threw; the other parts' read loops check it and end.
     */
    private volatile boolean failed;
    /**
     * lastTime and lastProgress mark the start of the current speed window.
     */
    private long lastTime;
    private long lastProgress;

    public DownloadTaskImpl(DownloadInfo info, Config config, DownloadDBController db,
                            ExecutorService threadPool, DownloadResponse response) {
        this.info = info;
        this.config = config;
        this.db = db;
        this.threadPool = threadPool;
        this.response = response;
    }

    @Override
    public void start() {
        // a stopped task of the same download may still be closing its parts: one task at a time
        synchronized (info) {
            // Fails when the task was stopped while it waited in the queue; then nothing about the
            // info is written.
            if (!changeStatus(DownloadInfo.STATUS_PREPARE, null)) {
                return;
            }
            try {
                // Null for a new download or after remove; saved part progress skips the probe and
                // each part resumes at its own offset.
                if (info.getThreadProgress() == null) {
                    prepare();
                }
                lastTime = System.currentTimeMillis();
                lastProgress = info.getProgress();
                if (!changeStatus(DownloadInfo.STATUS_DOWNLOADING, null)) {
                    return;
                }
                downloadParts();
                // With an unknown size prepare stored -1 and made one part; once it has read to
                // the end, the bytes read are the size.
                if (!stopped && info.getSize() <= 0) {
                    info.setSize(info.getProgress());
                }
                // For example size 1000 and progress 900 means the streams ended before all bytes
                // came.
                if (!stopped && info.getProgress() < info.getSize()) {
                    throw new DownloadException(DownloadException.EXCEPTION_IO, "connection closed early");
                }
                // If the task was stopped, changeStatus writes nothing, so a paused task does not
                // report COMPLETED.
                changeStatus(DownloadInfo.STATUS_COMPLETED, null);
            } catch (DownloadException e) {
                changeStatus(DownloadInfo.STATUS_ERROR, e);
            } catch (Exception e) {
                // Other failures, such as socket or file errors, become IO errors carrying the
                // original cause.
                changeStatus(DownloadInfo.STATUS_ERROR,
                        new DownloadException(DownloadException.EXCEPTION_IO, e.getMessage(), e));
            }
        }
    }

    /**
     * Stops the task (pause or remove); the caller then sets the info's status. False when the
     * download had already ended.
     */
    public synchronized boolean stop() {
        stopped = true;
        // COMPLETED or ERROR means the task already reached its end; otherwise true, and the
        // caller sets the new status.
        return info.getStatus() != DownloadInfo.STATUS_COMPLETED && info.getStatus() != DownloadInfo.STATUS_ERROR;
    }

    /**
     * Shares the lock with stop, so no status of this task is written after stop has returned.
     */
    private synchronized boolean changeStatus(int status, DownloadException e) {
        if (stopped) {
            return false;
        }
        info.setStatus(status);
        db.update(info);
        if (e == null) {
            response.onStatusChanged(info);
        } else {
            response.handleException(e);
        }
        return true;
    }

    private void prepare() throws IOException, DownloadException {
        // A range from byte 0 asks whether the server honours ranges: a 206 answer means it does.
        HttpURLConnection conn = open("bytes=0-");
        // getContentLength returns -1 when the server gives no length.
        long size = conn.getContentLength();
        boolean ranges = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        conn.disconnect();
        File file = new File(info.getPath());
        // The counters restart at zero, so an old file at the path is removed first.
        file.delete();
        file.getParentFile().mkdirs();
        info.setSize(size);
        info.setProgress(0);
        // Splits into eachDownloadThread parts only with a 206 answer and a known size; a
        // 1000-byte file and 2 threads give two parts, otherwise one.
        info.setThreadProgress(new long[ranges && size > 0 ? config.getEachDownloadThread() : 1]);
    }

    private void downloadParts() throws Exception {
        List<Future<Void>> futures = new ArrayList<>();
        for (int i = 0; i < info.getThreadProgress().length; i++) {
            final int part = i;
            futures.add(threadPool.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        downloadPart(part);
                    } catch (Exception e) {
                        failed = true;
                        throw e;
                    }
                    return null;
                }
            }));
        }
        Exception error = null;
        // Waits for every part, even after one failed, so no part is still writing when start
        // returns; only the first error is kept.
        for (Future<Void> future : futures) {
            try {
                future.get();
            } catch (ExecutionException e) {
                if (error == null) {
                    error = (Exception) e.getCause();
                }
            }
        }
        if (error != null) {
            throw error;
        }
    }

    private void downloadPart(int part) throws IOException, DownloadException {
        long[] done = info.getThreadProgress();
        long size = info.getSize();
        // Part i covers size*i/n to size*(i+1)/n - 1; size 1000 and 2 parts give 0..499 and
        // 500..999.
        long start = size * part / done.length;
        long end = size * (part + 1) / done.length - 1;
        // A part finished in an earlier run opens no connection.
        if (size > 0 && start + done[part] > end) {
            return;
        }
        // Resumes at the part's offset plus bytes done; with unknown size the range is open-ended,
        // such as bytes=300-.
        HttpURLConnection conn = open("bytes=" + (start + done[part]) + "-" + (size > 0 ? end : ""));
        try {
            // 200 instead of 206 means the server ignored the Range header and sends the file from
            // byte 0.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (done.length > 1) {
                    throw new DownloadException(DownloadException.EXCEPTION_IO, "server ignores ranges");
                }
                // the server sends the whole file: start it again
                restart(part);
            }
            // Checked after connecting, so a stop or another part's failure during the connect
            // opens no file.
            if (stopped || failed) {
                return;
            }
            InputStream in = conn.getInputStream();
            // Each part opens its own handle and writes at its own offset; "rw" creates the file
            // if it is absent.
            RandomAccessFile file = new RandomAccessFile(info.getPath(), "rw");
            try {
                // After restart the part's count is 0, so writing begins at start, which is 0 for
                // a single part.
                file.seek(start + done[part]);
                byte[] buffer = new byte[8192];
                int len;
                // failed is checked before each read; stopped is checked in onRead after each
                // write.
                while (!failed && (len = in.read(buffer)) != -1) {
                    file.write(buffer, 0, len);
                    if (!onRead(part, len)) {
                        break;
                    }
                }
            } finally {
                file.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Every request carries a Range header; any answer other than 200 or 206 becomes a
     * DownloadException with that HTTP code.
     */
    private HttpURLConnection open(String range) throws IOException, DownloadException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.getUri()).openConnection();
        conn.setConnectTimeout(config.getConnectTimeout());
        conn.setReadTimeout(config.getReadTimeout());
        conn.setRequestProperty("Range", range);
        // getResponseCode sends the request and waits for the headers, so both timeouts apply
        // here.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            throw new DownloadException(code, "HTTP " + code + " for " + info.getUri());
        }
        return conn;
    }

    private synchronized void restart(int part) {
        // Takes this part's bytes off the total before zeroing it, so progress counts only bytes
        // of the new stream.
        info.setProgress(info.getProgress() - info.getThreadProgress()[part]);
        info.getThreadProgress()[part] = 0;
    }

    /** Counts the bytes a part wrote; false once the task is stopped. */
    private synchronized boolean onRead(int part, int len) {
        // Checked under the lock stop takes, so no bytes are counted after stop returns.
        if (stopped) {
            return false;
        }
        info.getThreadProgress()[part] += len;
        info.setProgress(info.getProgress() + len);
        long now = System.currentTimeMillis();
        // For example 60000 bytes over 300 ms gives a speed of 200.
        if (now - lastTime >= NOTIFY_INTERVAL) {
            // bytes per millisecond, about kb/s
            info.setSpeed((info.getProgress() - lastProgress) / (now - lastTime));
            lastTime = now;
            lastProgress = info.getProgress();
            // The stored part counts are refreshed at the same pace as the listener.
            db.update(info);
            response.onStatusChanged(info);
        }
        return true;
    }
}
