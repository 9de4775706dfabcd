/*
 * Keeps each known DownloadInfo by id in infos, loaded from the database at construction, and runs
 * each started download as a DownloadTaskImpl. download sets WAIT, saves the info and queues the
 * task on taskPool, whose size limits how many start calls run at once; the task's parts run on
 * threadPool. tasks holds tasks that are queued or running, so download skips a download already
 * there, and pause and remove take the task out and stop it. Status reaches listeners through
 * notifyStatus, and find swaps a caller's copy of an info for the manager's own object.
 */
package com.callevex.playgame.download.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callevex.playgame.download.callback.DownloadListener;
import com.callevex.playgame.download.callback.DownloadManager;
import com.callevex.playgame.download.config.Config;
import com.callevex.playgame.download.core.task.DownloadTaskImpl;
import com.callevex.playgame.download.db.DownloadDBController;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.download.exception.DownloadException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download engine. At most Config.downloadThread downloads run at once, the others wait their
 * turn (status 3); each download is split over Config.eachDownloadThread threads. Downloads are kept
 * in the database, and their listeners are called on the main thread.
 */
public class DownloadManagerImpl implements DownloadManager {

    private final Config config;
    private final DownloadDBController db;
    /**
     * Bound to the main looper, so listeners run on the UI thread whichever thread changed the
     * status.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService taskPool;
    private final ExecutorService threadPool;
    /**
     * Keeps insertion order, so the find methods list downloads in the order they were loaded or
     * added.
     */
    private final Map<Integer, DownloadInfo> infos = new LinkedHashMap<>();
    /**
     * Concurrent because a taskPool thread removes a finished task while callers add and remove on
     * their own thread.
     */
    private final Map<Integer, DownloadTaskImpl> tasks = new ConcurrentHashMap<>();

    public DownloadManagerImpl(Context context, Config config) {
        this.config = config;
        db = new DownloadDBController(context);
        // With the default Config of 2 and 2 this makes 2 task threads and 4 part threads.
        taskPool = Executors.newFixedThreadPool(config.getDownloadThread());
        threadPool = Executors.newFixedThreadPool(config.getDownloadThread() * config.getEachDownloadThread());
        for (DownloadInfo info : db.findAll()) {
            // nothing runs yet: a download cut off by the end of the last run goes on when resumed
            if (info.getStatus() == DownloadInfo.STATUS_PREPARE || info.getStatus() == DownloadInfo.STATUS_DOWNLOADING
                    || info.getStatus() == DownloadInfo.STATUS_WAIT) {
                info.setStatus(DownloadInfo.STATUS_PAUSED);
            }
            infos.put(info.getId(), info);
        }
    }

    @Override
    public void download(DownloadInfo info) {
        // A download already queued or running is not started a second time.
        if (tasks.containsKey(info.getId())) {
            return;
        }
        // This object replaces any earlier info with the same id, so find returns it from now on.
        infos.put(info.getId(), info);
        info.setStatus(DownloadInfo.STATUS_WAIT);
        db.save(info);
        notifyStatus(info, null);
        final DownloadInfo current = info;
        // onStatusChanged reports the info the task hands back; exceptions are reported against
        // the info captured here.
        final DownloadTaskImpl task = new DownloadTaskImpl(info, config, db, threadPool, new DownloadResponse() {
            @Override
            public void onStatusChanged(DownloadInfo info) {
                notifyStatus(info, null);
            }

            @Override
            public void handleException(DownloadException e) {
                notifyStatus(current, e);
            }
        });
        // Added before execute, so a pause right after download finds the queued task; stopping it
        // makes start return at its first status change.
        tasks.put(info.getId(), task);
        taskPool.execute(new Runnable() {
            @Override
            public void run() {
                task.start();
                // The two-argument remove only drops the entry if it is still this task, so a
                // newer task for the same id, added by pause and resume, stays.
                tasks.remove(current.getId(), task);
                if (current.getStatus() == DownloadInfo.STATUS_REMOVED) {
                    // a part may have written after the file was deleted
                    new File(current.getPath()).delete();
                }
            }
        });
    }

    @Override
    public void pause(DownloadInfo info) {
        info = find(info);
        // Taking the task out first means a second pause finds none and does nothing.
        DownloadTaskImpl task = tasks.remove(info.getId());
        // stop returns false when the download already reached COMPLETED or ERROR; that status is
        // left in place rather than overwritten with PAUSED.
        if (task == null || !task.stop()) {
            return;
        }
        // The stopped task writes no further status, so PAUSED is the last one set.
        info.setStatus(DownloadInfo.STATUS_PAUSED);
        db.update(info);
        notifyStatus(info, null);
    }

    @Override
    public void allPause() {
        // Loops over a snapshot, so calls that change infos do not disturb the iteration.
        for (DownloadInfo info : new ArrayList<>(infos.values())) {
            pause(info);
        }
    }

    @Override
    public void allResume() {
        for (DownloadInfo info : new ArrayList<>(infos.values())) {
            resume(info);
        }
    }

    @Override
    public void allDelete() {
        remove(new ArrayList<>(infos.values()));
    }

    @Override
    public void resume(DownloadInfo info) {
        info = find(info);
        // Any status other than COMPLETED and INSTALLED, ERROR included, is queued again; saved
        // part progress lets the task continue where it stopped.
        if (info.getStatus() != DownloadInfo.STATUS_COMPLETED && info.getStatus() != DownloadInfo.STATUS_INSTALLED) {
            download(info);
        }
    }

    @Override
    public void remove(DownloadInfo info) {
        info = find(info);
        DownloadTaskImpl task = tasks.remove(info.getId());
        if (task != null) {
            task.stop();
        }
        infos.remove(info.getId());
        db.delete(info.getId());
        new File(info.getPath()).delete();
        // Clearing progress and parts means that if this info is downloaded again, the task sees
        // no part progress and probes the server afresh.
        info.setProgress(0);
        info.setThreadProgress(null);
        info.setStatus(DownloadInfo.STATUS_REMOVED);
        // The info is no longer in infos, so later find calls return the caller's object
        // unchanged.
        notifyStatus(info, null);
    }

    @Override
    public void remove(List<DownloadInfo> infos) {
        for (DownloadInfo info : infos) {
            remove(info);
        }
    }

    @Override
    public void update(DownloadInfo info) {
        // The given object becomes the manager's own info for this id, and save inserts or
        // replaces its row.
        infos.put(info.getId(), info);
        db.save(info);
    }

    @Override
    public DownloadInfo getDownloadById(int id) {
        return infos.get(id);
    }

    @Override
    public List<DownloadInfo> findAllDownloaded() {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : infos.values()) {
            if (info.getStatus() == DownloadInfo.STATUS_COMPLETED) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public List<DownloadInfo> findAllInstallSucceed() {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : infos.values()) {
            if (info.getStatus() == DownloadInfo.STATUS_INSTALLED) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public List<DownloadInfo> findAllDownloading() {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : infos.values()) {
            // Everything not completed or installed counts here: waiting, paused, failed and
            // running downloads alike.
            if (info.getStatus() != DownloadInfo.STATUS_COMPLETED && info.getStatus() != DownloadInfo.STATUS_INSTALLED) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public List<DownloadInfo> findByPath(String path) {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : infos.values()) {
            if (info.getPath().equals(path)) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Shutdown still runs tasks already queued, but pause has stopped them, so their start
        // returns without changing the info.
        allPause();
        taskPool.shutdown();
        threadPool.shutdown();
    }

    /** The manager's own info for this one, which may be a copy that went through a Bundle. */
    private DownloadInfo find(DownloadInfo info) {
        DownloadInfo own = infos.get(info.getId());
        return own != null ? own : info;
    }

    /** Tells the info's listener, on the main thread, of the status the info has now. */
    private void notifyStatus(final DownloadInfo info, final DownloadException e) {
        // Copies the values now, so each posted message reports the state at this call and not
        // what the info holds when the main thread gets to it.
        final int status = info.getStatus();
        final long progress = info.getProgress();
        final long size = info.getSize();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read on the main thread at delivery, so the one set last is the
                // one called.
                DownloadListener listener = info.getDownloadListener();
                if (listener == null) {
                    return;
                }
                // STATUS_NONE and STATUS_INSTALLED have no case, so they produce no callback.
                switch (status) {
                    case DownloadInfo.STATUS_PREPARE:
                        listener.onStart();
                        break;
                    case DownloadInfo.STATUS_DOWNLOADING:
                        listener.onDownloading(progress, size);
                        break;
                    case DownloadInfo.STATUS_WAIT:
                        listener.onWaited();
                        break;
                    case DownloadInfo.STATUS_PAUSED:
                        listener.onPaused();
                        break;
                    case DownloadInfo.STATUS_COMPLETED:
                        listener.onDownloadSuccess();
                        break;
                    case DownloadInfo.STATUS_ERROR:
                        listener.onDownloadFailed(e);
                        break;
                    case DownloadInfo.STATUS_REMOVED:
                        listener.onRemoved();
                        break;
                }
            }
        });
    }
}
