package com.callevex.playgame.download.domain;

import android.content.Context;

import com.callevex.playgame.download.callback.DownloadListener;

import java.io.Serializable;

/**
 * One download: the URL it comes from, the file it goes to, its size, progress and status. Its id is
 * the URL's hashCode, and two infos with the same id are equal, so a copy that went through a
 * Bundle still finds its download.
 */
public class DownloadInfo implements Serializable {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_PREPARE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_ERROR = 6;
    public static final int STATUS_REMOVED = 7;
    public static final int STATUS_INSTALLED = 9;

    private int id;
    private String uri;
    private String path;
    private long size;
    private long progress;
    private long speed;
    private int status;
    // bytes done in each part of the file, null until the size is known
    private long[] threadProgress;
    private boolean batchDelete;
    private transient DownloadListener downloadListener;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /** Speed of the last stretch in kb/s. */
    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long[] getThreadProgress() {
        return threadProgress;
    }

    public void setThreadProgress(long[] threadProgress) {
        this.threadProgress = threadProgress;
    }

    public boolean isBatchDelete() {
        return batchDelete;
    }

    public void setBatchDelete(boolean batchDelete) {
        this.batchDelete = batchDelete;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadInfo && ((DownloadInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static class Builder {

        private String url;
        private String path;

        public Builder(Context context) {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public DownloadInfo build() {
            DownloadInfo info = new DownloadInfo();
            info.setId(url.hashCode());
            info.setUri(url);
            info.setPath(path);
            return info;
        }
    }
}
