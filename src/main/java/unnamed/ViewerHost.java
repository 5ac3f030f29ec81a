package unnamed;

/**
 * The media browser as its pages see it: the media they show.
 */
public interface ViewerHost extends MediaDataProvider {
}
