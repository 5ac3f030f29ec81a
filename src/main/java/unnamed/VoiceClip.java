/*
 * Mutable data holder for one clip; nothing here checks the path or the format.
 */
package unnamed;

/**
 * A recorded voice clip: its file, length in whole seconds and format.
 */
public class VoiceClip {
    public String path;
    public int dur;
    public String format;
}
