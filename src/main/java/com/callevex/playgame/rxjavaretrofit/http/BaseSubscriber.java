package com.callevex.playgame.rxjavaretrofit.http;

import android.content.Context;

import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;

import rx.Subscriber;

/**
 * A request's reply goes to onNext; a failure goes to onError as a ResponseThrowable whose
 * message can be shown. Both arrive on the main thread.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    public BaseSubscriber(Context context) {
    }

    @Override
    public void onError(Throwable e) {
        onError(ExceptionHandle.handleException(e));
    }

    public abstract void onError(ExceptionHandle.ResponseThrowable e);

    @Override
    public void onCompleted() {
    }
}
