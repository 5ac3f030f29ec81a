/*
 * An IOException from getUrl fails the open that needed the fresh address.
 */
package unnamed;

import java.io.IOException;

/**
 * Gives a fresh address of a medium when the one in hand has expired. Called off the main thread.
 */
public interface UrlProvider {
    String getUrl() throws IOException;
}
