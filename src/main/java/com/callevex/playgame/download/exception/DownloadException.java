package com.callevex.playgame.download.exception;

/**
 * A failed download. The code is the HTTP status the server answered with, or
 * {@link #EXCEPTION_IO} when the connection or the file failed.
 */
public class DownloadException extends Exception {

    public static final int EXCEPTION_IO = -1;

    private final int code;

    public DownloadException(int code) {
        this.code = code;
    }

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DownloadException(int code, String message, Throwable e) {
        super(message, e);
        this.code = code;
    }

    public DownloadException(int code, Throwable e) {
        super(e);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
