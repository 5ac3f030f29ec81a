/* Stand-in for the QQ open SDK (not served): the listener a QQ sign-in or share answers. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
