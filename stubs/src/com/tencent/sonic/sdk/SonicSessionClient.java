/*
 * Stand-in for the VasSonic web page accelerator (com.tencent.sonic.sdk, not served): the web
 * view's side of a session. The session hands it the page through one of the load methods once
 * the client reports ready.
 */
package com.tencent.sonic.sdk;

import android.os.Bundle;

import java.util.HashMap;

public abstract class SonicSessionClient {
    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    /**
     * The web view is set up: the session may now load the page into it.
     */
    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    public abstract void loadUrl(String url, Bundle extraData);

    public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    public abstract void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding, String historyUrl, HashMap<String, String> headers);
}
