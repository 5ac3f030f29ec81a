package unnamed;

/**
 * An ad in a feed (local type 20 or 21): the ad object of its ad SDK, made ready before its row
 * shows.
 */
public class FeedAdPost implements PostVisitable {

    /** What the row shows the ad through. */
    public static class AdHolder {
        public Object adCore;
    }

    public int type = 20;
    private AdHolder adHolder;
    private boolean prepared;

    @Override
    public int localPostType() {
        return type;
    }

    public boolean isPrepared() {
        return prepared;
    }

    void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void initAd() {
        if (adHolder == null) {
            adHolder = new AdHolder();
        }
    }

    public AdHolder getAdHolder() {
        return adHolder;
    }
}
