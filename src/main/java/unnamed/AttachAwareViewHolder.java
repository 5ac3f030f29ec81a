/*
 * A contract list rows implement to hear window attach and detach.
 */
package unnamed;

/**
 * A list row told when it is attached to and detached from the window.
 */
public interface AttachAwareViewHolder {
    void onAttached();

    void onDetached();
}
