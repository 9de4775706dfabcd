/*
 * Contract for controlling downloads described by DownloadInfo records: starting, pausing,
 * resuming and removing one or all of them, and looking up stored records by id, state or path.
 */
package com.callevex.playgame.download.callback;

import com.callevex.playgame.download.domain.DownloadInfo;

import java.util.List;

public interface DownloadManager {

    void download(DownloadInfo info);

    void pause(DownloadInfo info);

    void allPause();

    void allResume();

    void allDelete();

    void resume(DownloadInfo info);

    void remove(DownloadInfo info);

    void remove(List<DownloadInfo> infos);

    void update(DownloadInfo info);

    DownloadInfo getDownloadById(int id);

    List<DownloadInfo> findAllDownloaded();

    List<DownloadInfo> findAllInstallSucceed();

    List<DownloadInfo> findAllDownloading();

    List<DownloadInfo> findByPath(String path);

    void onDestroy();

}
