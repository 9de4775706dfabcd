package com.callevex.x6game.download.callback;

import com.callevex.playgame.download.callback.DownloadListener;
import com.callevex.playgame.download.exception.DownloadException;

import java.lang.ref.SoftReference;

/**
 * A DownloadListener for list rows: it keeps its row softly in the user tag, and every callback
 * comes down to onRefresh, where the row shows the download's new state.
 */
public abstract class PlayDownloadListener implements DownloadListener {

    private final SoftReference<Object> userTag;

    public PlayDownloadListener(SoftReference<Object> userTag) {
        this.userTag = userTag;
    }

    public SoftReference<Object> getUserTag() {
        return userTag;
    }

    public abstract void onRefresh();

    @Override
    public void onStart() {
        onRefresh();
    }

    @Override
    public void onWaited() {
        onRefresh();
    }

    @Override
    public void onPaused() {
        onRefresh();
    }

    @Override
    public void onRemoved() {
        onRefresh();
    }

    @Override
    public void onDownloadSuccess() {
        onRefresh();
    }

    @Override
    public void onDownloading(long progress, long maxSize) {
        onRefresh();
    }

    @Override
    public void onDownloadFailed(DownloadException e) {
        onRefresh();
    }
}
