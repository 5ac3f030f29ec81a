/* Stand-in for DanmakuFlameMaster's IDanmakus (the danmaku engine, not served): a set of danmakus in time order. */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {

    /**
     * Visits danmakus in order; accept returns ACTION_CONTINUE or ACTION_BREAK.
     */
    abstract class Consumer<Progress, Result> {
        public static final int ACTION_CONTINUE = 0;
        public static final int ACTION_BREAK = 1;

        public abstract int accept(Progress t);

        public Result result() {
            return null;
        }
    }

    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    void clear();

    int size();

    boolean isEmpty();

    BaseDanmaku first();

    BaseDanmaku last();

    void forEach(Consumer<? super BaseDanmaku, ?> consumer);
}
