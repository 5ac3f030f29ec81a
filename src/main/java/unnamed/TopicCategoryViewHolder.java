/*
 * Holds a category row's name text and underline view; the adapter fills both fields after
 * construction, so they are null until then.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class TopicCategoryViewHolder extends RecyclerView.ViewHolder{
	public TextView nameText;
	public View bottomLine;

	public TopicCategoryViewHolder(View itemView) {
		super(itemView);
	}
}
