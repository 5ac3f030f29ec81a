/*
 * Supplies a bitmap for a given time by storing it in the FrameHolder passed in.
 */
package unnamed;

public interface FrameProvider {
    void provideFrame(int time, FrameHolder frameHolder);
}
