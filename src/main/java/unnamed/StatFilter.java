/*
 * Implementations return true to keep an event, judged only by its action and object type.
 */
package unnamed;

/**
 * Decides which stat events are kept.
 */
public interface StatFilter {
    boolean accept(String action, String objectType);
}
