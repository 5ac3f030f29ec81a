/*
 * One log id per process, shared by every caller through the singleton.
 */
package unnamed;

import java.util.UUID;

/**
 * This run of the app. Its log id is made when the process first asks for it and tags the logs
 * the run sends, so the server can group them.
 */
public class AppSession {
    private static final AppSession instance = new AppSession();

    /**
     * Made once, when the class initialises with its singleton, so every call in the process
     * returns the same 32-character id.
     */
    private final String logId = UUID.randomUUID().toString().replace("-", "");

    public static AppSession getInstance() {
        return instance;
    }

    public String getLogId() {
        return logId;
    }
}
