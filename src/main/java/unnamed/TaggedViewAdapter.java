/*
 * Abstract adapter holding a list of items for views it creates itself: createView tags each new
 * view with getTag, and bindView checks that tag before binding the item at a position, so a view
 * created elsewhere is rejected. Observers hear of each setData and, on registration, at once if
 * items exist.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class TaggedViewAdapter<T> {

    private List<Observer> observers = new LinkedList<Observer>();
    private List<T> mData = new ArrayList<>();

    public int getCount() {
        return mData.size();
    }

    /**
     * Replaces the items and tells the observers.
     */
    public void setData(List<T> data) {
        mData.clear();
        // Items are copied into the adapter's own list; a null list makes addAll throw a
        // NullPointerException.
        mData.addAll(data);
        for (Observer observer : observers) {
            observer.onDataChanged();
        }
    }

    public void registerObserver(Observer observer) {
        observers.add(observer);
        // A newly registered observer is notified right away when items already exist, so it need
        // not wait for the next setData.
        if (getCount() != 0) {
            observer.onDataChanged();
        }
    }

    public final View createView(ViewGroup parent) {
        View view = onCreateView(parent);
        view.setTag(getTag());
        return view;
    }

    public abstract String getTag();

    public abstract View onCreateView(ViewGroup parent);

    public final void bindView(View view, int position) throws Exception {
        // Throws when the tag is null or differs from the view's; equals is called on getTag, so a
        // view with no tag fails too.
        if (getTag() == null) {
            throw new Exception("adapter标记不能为空");
        }
        if (!getTag().equals(view.getTag())) {
            throw new Exception("视图类型和onCreateView不匹配");
        }
        onBindView(view, mData.get(position));
    }

    public abstract void onBindView(View view, T data);

    public interface Observer {
        void onDataChanged();
    }

}
