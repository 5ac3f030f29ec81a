/*
 * A shared instance whose channel is always the fixed string official.
 */
package unnamed;

/**
 * The distribution channel this build reports.
 */
public class ChannelProvider {
    private static final ChannelProvider instance = new ChannelProvider();

    public static ChannelProvider getInstance() {
        return instance;
    }

    public String getChannel() {
        return "official";
    }
}
