/*
 * A unit of download work that runs when start is called.
 */
package com.callevex.playgame.download.core.task;

public interface DownloadTask {

    void start();
}
