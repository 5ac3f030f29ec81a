/* Stand-in for the iFlytek speech SDK's InitListener (not served): told when an engine is ready. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
