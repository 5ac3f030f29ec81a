/*
 * Shows a row of topic categories and highlights the one whose id equals selectedCategoryId with a
 * different text colour and a visible underline. Each row stores its category id in the view tag,
 * and the adapter is the click listener for every row. A click moves the selection, refreshes all
 * rows and then reports the id to the registered listener. setSelectedCategory moves the highlight
 * from outside without reporting anything.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.topic.Category;

import java.util.List;

public class TopicCategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private Context context;

	private LayoutInflater mInflater;

	private List<Category> categories;

	/**
	 * Id of the highlighted category; if it matches no category, no row is highlighted.
	 */
	private long selectedCategoryId;

	private OnCategoryClickListener categoryClickListener = null;

	public TopicCategoryAdapter(Context con, List<Category> list, long selectId) {
		context = con;
		mInflater = LayoutInflater.from(context);
		categories = list;
		selectedCategoryId = selectId;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCategoryViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindCategory((TopicCategoryViewHolder) holder, position);
	}

	public TopicCategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {

		View itemView = mInflater.inflate(R.layout.view_item_topic_category, parent, false);
		TopicCategoryViewHolder holder = new TopicCategoryViewHolder(itemView);
		holder.nameText = (TextView) itemView.findViewById(R.id.tvPgcCategoryName);
		holder.bottomLine = itemView.findViewById(R.id.vTopicBottomLine);
		return holder;
	}

	public void bindCategory(TopicCategoryViewHolder holder, int position) {
		Category category = categories.get(position);

		holder.nameText.setText(category.categoryName);
		// onClick reads this tag back as the clicked category's id.
		holder.itemView.setTag(category.categoryId);

		if (selectedCategoryId == category.categoryId) {
			holder.nameText.setTextColor(
					ResourceHelper.getInstance().getColor(R.color.CH_1));
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setTextColor(
					ResourceHelper.getInstance().getColor(R.color.CT_1));
			// INVISIBLE keeps the underline's space, so a row's height does not change with
			// selection.
			holder.bottomLine.setVisibility(View.INVISIBLE);
		}

		holder.itemView.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	@Override
	public void onClick(View v) {
		// With no listener registered a click changes nothing, not even the highlight.
		if (categoryClickListener != null) {
			selectedCategoryId = (long) v.getTag();
			// Every row rebinds so both the old and the new selection redraw.
			notifyDataSetChanged();
			categoryClickListener.onCategoryClick(v, selectedCategoryId);
		}
	}

	public void setSelectedCategory(long selectId) {
		selectedCategoryId = selectId;
		notifyDataSetChanged();
	}

	public void setOnCategoryClickListener(OnCategoryClickListener listener) {
		categoryClickListener = listener;
	}

	/**
	 * Receives the clicked row and its category id after the highlight has already moved.
	 */
	public interface OnCategoryClickListener {
		public void onCategoryClick(View v, long categoryId);
	}
}
