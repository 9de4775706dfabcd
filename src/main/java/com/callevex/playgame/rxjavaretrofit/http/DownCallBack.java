package com.callevex.playgame.rxjavaretrofit.http;

/**
 * Progress of HttpRequestClient.download. onStart runs on the calling thread, onProgress on the
 * thread writing the file, onSucess and onError on the main thread.
 */
public abstract class DownCallBack {

    public void onStart() {
    }

    /**
     * fileSizeDownloaded: bytes written so far.
     */
    public void onProgress(long fileSizeDownloaded) {
    }

    public abstract void onError(Throwable e);

    public abstract void onSucess(String path, String name, long fileSize);
}
