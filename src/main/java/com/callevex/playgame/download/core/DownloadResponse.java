/*
 * Receives a download's DownloadInfo whenever its status changes, and any DownloadException raised
 * while it runs.
 */
package com.callevex.playgame.download.core;

import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.download.exception.DownloadException;

public interface DownloadResponse {

    void onStatusChanged(DownloadInfo info);

    void handleException(DownloadException e);
}
