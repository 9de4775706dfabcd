// Stand-in for the Tencent QQ SDK (com.tencent.tauth): the callback the login screens pass to it.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
