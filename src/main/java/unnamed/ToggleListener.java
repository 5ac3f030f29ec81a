package unnamed;

/**
 * Callback receiving the new on or off state of a toggle.
 */
public interface ToggleListener {
    void onToggle(boolean isOn);
}
