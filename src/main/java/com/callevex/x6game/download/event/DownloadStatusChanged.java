/*
 * Event object built from a DownloadInfo; it keeps no fields or state.
 */
package com.callevex.x6game.download.event;

import com.callevex.playgame.download.domain.DownloadInfo;

public class DownloadStatusChanged {

    public DownloadStatusChanged(DownloadInfo downloadInfo){
    }

}
