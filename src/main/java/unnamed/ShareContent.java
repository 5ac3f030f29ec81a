package unnamed;

/**
 * What a share carries to a platform: ShareLinkContent, ShareImageContent, ShareMediaContent or
 * ShareTextContent. Each platform handler looks at the concrete type.
 */
public interface ShareContent {
}
