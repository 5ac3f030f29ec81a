/*
 * Unchecked exception carrying a message, and optionally a cause, for a playback failure. Callers
 * need not declare or catch it.
 */
package cn.galbelor.zyspeed.ui.autoplay;

/**
 * A video cannot be played. Unchecked: the pages that play ask the shared player without
 * catching it.
 */
public class PlayerErrorException extends RuntimeException {

    public PlayerErrorException(String message) {
        super(message);
    }

    public PlayerErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
