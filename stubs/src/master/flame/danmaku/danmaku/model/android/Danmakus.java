/* Stand-in for DanmakuFlameMaster's Danmakus (the danmaku engine, not served): a list of danmakus kept in time order. */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    /**
     * Inserted after every danmaku of the same or an earlier time.
     */
    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        if (item == null) {
            return false;
        }
        int index = items.size();
        while (index > 0 && items.get(index - 1).time > item.time) {
            index--;
        }
        // The same danmaku added twice is kept twice in this stub, while DanmakuFlameMaster's
        // Danmakus is a sorted set that refuses the repeat and returns false.
        items.add(index, item);
        return true;
    }

    @Override
    public synchronized boolean removeItem(BaseDanmaku item) {
        return items.remove(item);
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized BaseDanmaku first() {
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public synchronized BaseDanmaku last() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    @Override
    public void forEach(Consumer<? super BaseDanmaku, ?> consumer) {
        List<BaseDanmaku> copy;
        synchronized (this) {
            copy = new ArrayList<>(items);
        }
        for (BaseDanmaku item : copy) {
            if (consumer.accept(item) == Consumer.ACTION_BREAK) {
                break;
            }
        }
    }
}
