/*
 * Adapts a topic's post list for a RecyclerView, with a report header row above the posts and a
 * load footer below them. Position 0 always holds the header, which shows the report and processed
 * counts set through the setters. Positions 1 to N map to list indices 0 to N-1 through getItem,
 * and the last position is the footer. Footer retry and bind events go to a
 * PostListAdapter.PostListListener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.post.holder.PostViewHolder;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicSubAdminManageActivity;

import java.util.HashMap;
import java.util.List;

public class TopicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final int headerCount = 1;
	private final int headerType = 11;
	private final int footerType = 10;
	private final int normalType = 1;
	/**
	 * Read only when the header is bound, so a new count appears only after the header row is
	 * rebound.
	 */
	private int reportCount;
	private int procCount;
	
	private Activity activity;
	private List<PostVisitable> postVisitableList;
	private HashMap<Long, Boolean> visitedMap;
	private PostListAdapter.PostListListener listener;
	
	private int status = 1;
	private String source;
	
	@SuppressLint("UseSparseArrays")
	public TopicDetailAdapter(Activity activity, String source) {
		this.activity = activity;
		this.visitedMap = new HashMap<Long, Boolean>();
		this.source = source;
	}

	public void setListener(PostListAdapter.PostListListener listener) {
		this.listener = listener;
	}

	public void setPostList(List<PostVisitable> postList) {
		this.postVisitableList = postList;
	}

	public void setFooterStatus(int status) {
		this.status = status;
	}
	
	public void setReportCount(int count) {
		reportCount = count;
	}
	
	public void setProcCount (int count) {
		procCount = count;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder postViewHolder;
		
		// Header type 11 and footer type 10 are checked first, so posts must not report either
		// value from localPostType.
		if (viewType == headerType) {
			 postViewHolder = ReportHeaderHolder.createHeader(activity);
			 
		} else if (viewType == footerType) {
			postViewHolder = LoadFooterHolder.create(activity);
			((LoadFooterHolder) postViewHolder).setRetryListener(new LoadFooterHolder.OnRetryListener() {
				@Override
				public void onRetry() {
					if (listener != null) {
						listener.onLoadMore();
					}
				}
			});
			
		} else {
			postViewHolder = PostViewFactory.create(activity, parent, viewType, source);
		}
		
		return postViewHolder;
	}
	
	// position 0 is the report header
	public PostVisitable getItem( int position) {
		// Shifts by one for the header; valid only for positions 1 to N, since position 0 would
		// ask for index -1.
		return postVisitableList.get(position-1);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		if (holder instanceof PostViewHolder) {
			PostViewHolder postHolder = (PostViewHolder) holder;
			postHolder.bind(getItem(position));
			postHolder.setVisitedMap(visitedMap);
		} else if (holder instanceof LoadFooterHolder) {
			LoadFooterHolder footerHolder = (LoadFooterHolder) holder;
			footerHolder.setStatus(status);
			if (listener != null && status != 4) {
				listener.onFooterShown();
			}
		} else if (holder instanceof ReportHeaderHolder) {
			ReportHeaderHolder headerHolder =  (ReportHeaderHolder) holder;
			headerHolder.bindCounts(reportCount, procCount);
		}
	}

	@Override
	public int getItemCount() {
		// A null list still yields the header alone. Otherwise size + 1 is always positive, so the
		// footer is always added: 3 posts give 5 rows (header 0, posts 1 to 3, footer 4), and an
		// empty list gives 2.
		if (postVisitableList == null) {
			return 1;
		} else {
			int itemCount = postVisitableList.size() +1;
			if (itemCount > 0) {
				itemCount++;
			}
			return itemCount;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return headerType;
		} else if (position == getItemCount() - 1) {
			return footerType;
		} else {
			int type = getItem(position).localPostType();

			return type;
		}
	}

	/**
	 * Header row holding the two count labels, inflated from header_reported_post without a
	 * parent.
	 */
	static class ReportHeaderHolder extends RecyclerView.ViewHolder {
    	TextView reportCountView;
    	TextView procCountView;
    	public static ReportHeaderHolder createHeader(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.header_reported_post, null);
			ReportHeaderHolder holder = new ReportHeaderHolder(view);
			return holder;
		}
    	
		public ReportHeaderHolder(View itemView) {
    		super(itemView);
    		reportCountView = (TextView) itemView.findViewById(R.id.post_report_count);
    		procCountView = (TextView) itemView.findViewById(R.id.proc_count);
    	}
		
		public void bindCounts(int post_report_count, int processedCount) {
			// Also writes the report count into static fields of two activities, where any code
			// reading them sees the latest bound value.
			TopicDetailActivity.post_report_count = post_report_count;
			TopicSubAdminManageActivity.post_report_count = post_report_count;
			// The display is capped, so 12345 shows as 9999 and smaller counts show unchanged.
			reportCountView.setText(""+ (post_report_count > 9999 ? 9999: post_report_count));
			procCountView.setText(""+ processedCount);
		}
	}
	
}
