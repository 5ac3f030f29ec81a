package unnamed;

/**
 * Where the app keeps its files.
 */
public class AppConfig2 {

    private static final AppConfig2 instance = new AppConfig2();

    public static AppConfig2 getInstance() {
        return instance;
    }

    /**
     * The cache folder, with a trailing separator.
     */
    public String getCachePath() {
        return AccountManager.getInstance().getCachePath();
    }
}
