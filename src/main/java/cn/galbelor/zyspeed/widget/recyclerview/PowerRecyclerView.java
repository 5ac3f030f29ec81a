/*
 * Puts a RecyclerView with a vertical LinearLayoutManager across this whole frame and can lay an
 * empty tip over it. setEmptyTip adds a full-size TextView above the list and listens to the
 * adapter, showing the tip only while the adapter reports no items.
 */
package cn.galbelor.zyspeed.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AdapterChangeObserver;
import unnamed.DataChangeCallback;

/**
 * A vertical list that fills this frame. The RecyclerView inside is reachable for layout tweaks
 * and scrolling.
 */
public class PowerRecyclerView extends FrameLayout {

    private RecyclerView recyclerView;

    public PowerRecyclerView(Context context) {
        this(context, null);
    }

    public PowerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * The text and picture shown in place of the list while its adapter (set before) is empty.
     */
    public void setEmptyTip(String tip, int imageRes) {
        final TextView empty = new TextView(getContext());
        empty.setText(tip);
        empty.setGravity(Gravity.CENTER);
        empty.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
        addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The observer is registered on the adapter set at this moment, so setAdapter has to be
        // called first.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.registerAdapterDataObserver(new AdapterChangeObserver(new DataChangeCallback() {
            @Override
            public void onDataChanged() {
                // Every change notification rechecks the count, so the tip hides once items arrive
                // and shows again when they are cleared.
                empty.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
            }
        }));
        // Starts hidden and appears only after a change notification finds no items.
        empty.setVisibility(GONE);
    }
}
