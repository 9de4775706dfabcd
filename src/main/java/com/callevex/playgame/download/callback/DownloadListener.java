/*
 * Callbacks for a download's state changes, its progress against total size, and its failure with
 * an exception.
 */
package com.callevex.playgame.download.callback;

import com.callevex.playgame.download.exception.DownloadException;

public interface DownloadListener {

    void onStart();

    void onWaited();

    void onPaused();

    void onRemoved();

    void onDownloadSuccess();

    void onDownloading(long progress, long maxSize);

    void onDownloadFailed(DownloadException e);
}
