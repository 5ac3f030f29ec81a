/*
 * Subclasses make the titles and the indicator; a DataSetObservable carries notifyDataSetChanged
 * to the registered navigator, which then rebuilds from scratch.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Supplies a TabNavigator's titles and its indicator.
 */
public abstract class TabNavigatorAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract TabTitleView createTabView(Context context, int index);

    public abstract TabIndicator createIndicator(Context context);

    /**
     * A title's width in the navigator's adjust mode, as a share of an even split.
     */
    public float getPageWidth(int position) {
        // Returning 1 for every title gives an even split; returning 2 for one of three titles
        // makes it twice as wide as each of the others, half the strip.
        return 1;
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
