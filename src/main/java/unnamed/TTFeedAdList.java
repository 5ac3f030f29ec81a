/*
 * A thin wrapper over an ArrayList; get throws IndexOutOfBoundsException for an index outside 0 to
 * size - 1.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed ads a list has shown.
 */
public class TTFeedAdList<T> {
    private final List<T> ads = new ArrayList<>();

    public void add(T ad) {
        ads.add(ad);
    }

    public void clear() {
        ads.clear();
    }

    public T get(int index) {
        return ads.get(index);
    }

    public int size() {
        return ads.size();
    }
}
