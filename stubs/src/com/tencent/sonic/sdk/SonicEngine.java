/*
 * Stand-in for the VasSonic web page accelerator (com.tencent.sonic.sdk, not served): the
 * process-wide engine that opens a session per page.
 */
package com.tencent.sonic.sdk;

public class SonicEngine {
    private static SonicEngine instance;

    private final SonicRuntime runtime;

    private SonicEngine(SonicRuntime runtime) {
        this.runtime = runtime;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime) {
        if (instance == null) {
            instance = new SonicEngine(runtime);
        }
        return instance;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SonicEngine::createInstance() needs to be called first");
        }
        return instance;
    }

    /**
     * A session that starts fetching the page at once, or null for a URL the runtime does not
     * accept.
     */
    public SonicSession createSession(String url) {
        if (!runtime.isSonicUrl(url)) {
            return null;
        }
        return new SonicSession(runtime, url);
    }
}
