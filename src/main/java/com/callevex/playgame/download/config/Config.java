package com.callevex.playgame.download.config;

/**
 * Settings of the download engine: how many downloads run at once, how many threads each download
 * is split over, and the connect and read timeouts in milliseconds.
 */
public class Config {

    private int downloadThread = 2;
    private int eachDownloadThread = 2;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;

    public int getDownloadThread() {
        return downloadThread;
    }

    public void setDownloadThread(int downloadThread) {
        this.downloadThread = downloadThread;
    }

    public int getEachDownloadThread() {
        return eachDownloadThread;
    }

    public void setEachDownloadThread(int eachDownloadThread) {
        this.eachDownloadThread = eachDownloadThread;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
