/*
 * Lets tracking code reach a page's own recorder through one method.
 */
package unnamed;

/**
 * A page (activity, fragment or view) that keeps its own stats recorder, so events tracked from
 * it carry the page's state.
 */
public interface StatPage {
    StatRecorder getStatRecorder();
}
