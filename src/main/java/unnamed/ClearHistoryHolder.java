/*
 * Row with a clear button that, when tapped, posts the bound item on the default EventBus, wrapped
 * in a DataEvent.
 */
package unnamed;

import android.view.View;

import cn.galbelor.zyspeed.R;

import org.greenrobot.eventbus.EventBus;

public class ClearHistoryHolder<T> extends BaseViewHolder2<T> {
    private View clearButton;

    public ClearHistoryHolder(View itemView) {
        super(itemView);
        clearButton = itemView.findViewById(R.id.clear);
    }

    @Override
    public void bind(final T item) {
        // The listener is replaced on each bind, so a recycled row always posts the item it was
        // last bound to.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DataEvent<>(item));
            }
        });
    }
}
