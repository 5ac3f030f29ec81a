/*
 * Something that can be started, cancelled and sent text messages.
 */
package unnamed;

public interface Playable {

    void start();

    void cancel();

    void onMessage(String msg);
}
