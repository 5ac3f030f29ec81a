/* Stand-in for the APM (performance monitoring) SDK (not served): start records the configuration; nothing is measured or sent. */
package unnamed;

/**
 * The performance-monitoring SDK, started once with the app's identity.
 */
public class ApmReporter {
    private static Config config;

    public static void start(Config config) {
        ApmReporter.config = config;
    }

    /**
     * Who is being monitored: device, member and distribution channel.
     */
    public static class Config {
        public final String deviceId;
        public final long mid;
        public final String channel;

        public Config(String deviceId, long mid, String channel) {
            this.deviceId = deviceId;
            this.mid = mid;
            this.channel = channel;
        }
    }
}
