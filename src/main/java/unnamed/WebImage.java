/*
 * Immutable holder for an image URL; getUrl and toUrl both return it unchanged.
 */
package unnamed;

/**
 * Where an image is fetched from.
 */
public class WebImage {
    private final String url;

    public WebImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String toUrl() {
        return url;
    }
}
