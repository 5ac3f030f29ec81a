/*
 * Base for controllers that inflate and own a view instead of extending View.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A piece of UI that is not a View itself but owns one: the constructor builds the view with
 * createView and hands it to bindViews, so subclasses find their views there. getView gives the
 * view to add to a layout.
 */
public abstract class BaseCommentView {

    private final Context context;
    private final View view;

    protected BaseCommentView(Context context) {
        this.context = context;
        // Both abstract methods run inside this super constructor, before a subclass's field
        // initializers, so they must not rely on the subclass's own fields being set.
        view = createView(LayoutInflater.from(context));
        bindViews(view);
    }

    protected abstract View createView(LayoutInflater inflater);

    protected abstract void bindViews(View view);

    public View getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }
}
