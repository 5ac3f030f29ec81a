/*
 * Renders the options straight into a ViewGroup instead of an AdapterView. setData swaps the list,
 * and notifyDataChanged rebuilds one TextView per option, whose clicks reach the
 * OnItemClickListener with a null parent. A long press on any row empties the list, redraws, then
 * tells the clear listener. setData alone changes nothing on screen until notifyDataChanged runs.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post's poll options in the publish screen's vote area (a ViewGroup): one row per option,
 * a click on a row goes to the item listener, a long press clears the poll.
 */
public class VoteAdapter {

    public interface OnClearListener {
        void onClear();
    }

    private final Context context;
    private final ViewGroup area;
    private final AdapterView.OnItemClickListener itemListener;
    private OnClearListener clearListener;
    private List<String> options = new ArrayList<>();

    public VoteAdapter(Context context, View area, AdapterView.OnItemClickListener itemListener) {
        this.context = context;
        // The cast throws ClassCastException at construction when area is not a ViewGroup.
        this.area = (ViewGroup) area;
        this.itemListener = itemListener;
    }

    public void setOnClearListener(OnClearListener listener) {
        clearListener = listener;
    }

    public void setData(List<String> options) {
        // The given list is stored by reference, so changes made to it later show on the next
        // redraw.
        this.options = options == null ? new ArrayList<String>() : options;
    }

    /** Redraws the rows; the area shows only while there are options. */
    public void notifyDataChanged() {
        // Old rows are removed first, so a redraw never duplicates them.
        area.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            // A final copy of i lets each listener keep its own row index.
            final int position = i;
            TextView row = new TextView(context);
            row.setText(options.get(i));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row index is passed as both position and id; e.g. the third row gives 2
                    // and 2.
                    itemListener.onItemClick(null, v, position, position);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A fresh list replaces the old one, leaving the caller's list untouched, and
                    // the redraw then hides the area.
                    options = new ArrayList<>();
                    notifyDataChanged();
                    if (clearListener != null) {
                        clearListener.onClear();
                    }
                    return true;
                }
            });
            area.addView(row);
        }
        area.setVisibility(options.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
