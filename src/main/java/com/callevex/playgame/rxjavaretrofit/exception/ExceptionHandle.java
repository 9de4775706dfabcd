/*
 * Maps a Throwable to a ResponseThrowable that carries a message for the user and the original
 * cause, testing from the most specific type to the least.
 */
package com.callevex.playgame.rxjavaretrofit.exception;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns what a request failed with into a message that can be shown to the user.
 */
public class ExceptionHandle {

    private ExceptionHandle() {
    }

    public static ResponseThrowable handleException(Throwable e) {
        if (e instanceof HttpException) {
            // HttpException stands for a reply with a non-2xx status; its code goes into the
            // message, so a 404 ends with (404).
            return new ResponseThrowable("网络错误(" + ((HttpException) e).code() + ")", e);
        } else if (e instanceof SocketTimeoutException) {
            return new ResponseThrowable("网络连接超时", e);
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ResponseThrowable("连接服务器失败", e);
        } else if (e instanceof IOException) {
            return new ResponseThrowable("网络异常", e);
        }
        return new ResponseThrowable("未知错误", e);
    }

    public static class ResponseThrowable extends Exception {

        public ResponseThrowable(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
