// Stand-in for the Tencent QQ SDK (com.tencent.tauth): the error type of IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
