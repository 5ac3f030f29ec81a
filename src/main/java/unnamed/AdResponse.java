package unnamed;

/**
 * The answer to an ad tracking request. Its content is not used: only that the request was sent
 * matters.
 */
public class AdResponse {
}
