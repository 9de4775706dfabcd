/*
 * A DownloadException subtype for a paused download; each constructor forwards its code, and its
 * optional message and cause, unchanged to the parent.
 */
package com.callevex.playgame.download.exception;

public class DownloadPauseException extends DownloadException {

    public DownloadPauseException(int code) {
        super(code);
    }

    public DownloadPauseException(int code, String message) {
        super(code, message);
    }

    public DownloadPauseException(int code, String message, Throwable e) {
        super(code, message, e);
    }

    public DownloadPauseException(int code, Throwable e) {
        super(code, e);
    }
}
