/*
 * Renders one topic row: cover, title, rank and anonymous flags. Depending on the flags set before
 * setData, it also shows a follow button, an intro or partners line, or a description of up to two
 * lines that can be expanded. Tapping the follow button checks login and asks for confirmation
 * when the user is the topic's admin. It then flips the follow state on the TopicInfoBean and the
 * button at once, sends the follow or unfollow request through TopicActionHelper and posts a
 * TopicFollowEvent on the default EventBus. The fold state lives in the bean.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListItemView extends BaseCommentView implements View.OnClickListener {

	private WebImageView coverImage;
	private View ivAnmsFlag;
	private TextView mTitleLabel;
	private TextView followButton;
	private TextView introView;
	private TextView descView;
	private ImageView descToggleIcon;
	private View adminFlag;
	private View rankFlag; // 排行榜标记
	
	private View dividerLine;
	private View root;
	private FrameLayout coverContainer;
	private View itemView;
	private TopicInfoBean topicInfo;
	private boolean showPartners;
	private boolean showIntro;
	private boolean showFollow;
	private ItemFollowListener followListener;

	/**
	 * Chosen at construction; 1 selects the description layout in setData, and any other value the
	 * intro or partners line.
	 */
	private int showType;

	public TopicListItemView(Context context) {
		super(context);
	}
	
	public TopicListItemView(Context context, int showType) {
		this(context);
		this.showType = showType;
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.view_item_topic_in_list, null);
		return view;
	}

	@Override
	protected void bindViews(View view) {
		itemView = view.findViewById(R.id.item_view);
		coverImage = (WebImageView) view.findViewById(R.id.topic_cover_pv);
		mTitleLabel = (TextView) view.findViewById(R.id.topic_title_tv);
		adminFlag = view.findViewById(R.id.topic_admin_flag);
		rankFlag = view.findViewById(R.id.topic_rank_flag);
		ivAnmsFlag = view.findViewById(R.id.ivAnmsFlag);
		followButton = (TextView) view.findViewById(R.id.tvFocus);
		introView = (TextView) view.findViewById(R.id.tvTopicIntroduce);
		descView = (TextView) view.findViewById(R.id.topic_desc);
		descToggleIcon = (ImageView) view.findViewById(R.id.topic_desc_ctrl);
		coverContainer = (FrameLayout) view.findViewById(R.id.flCoverContainer);
		
		root = view.findViewById(R.id.root);
		
		dividerLine = view.findViewById(R.id.divider_line);
	}
	
	/**
	 * Takes effect on the next setData, which reads these flags; showIntro wins over showPartners.
	 */
	public void setShowFlags(boolean showFollow, boolean showPartners, boolean showIntro) {
		this.showFollow = showFollow;
		this.showPartners = showPartners;
		this.showIntro = showIntro;
	}

	public void setData(final TopicInfoBean bem) {
		if (bem == null) {
			DebugLog.report("" + 3);
		}
		topicInfo = bem;
		
		coverImage.setWebImage(ImageUrls.topicCover(bem._topicCoverID, false));
		// A trank of 1 or more shows the rank flag; 0 or a negative value hides it.
		if (bem.trank >= 1) {
			rankFlag.setVisibility(View.VISIBLE);
		} else {
			rankFlag.setVisibility(View.GONE);
		}
		if(bem.anonymous == 1){
			ivAnmsFlag.setVisibility(View.VISIBLE);
		}else{
			ivAnmsFlag.setVisibility(View.GONE);
		}
		mTitleLabel.setText(bem.topicName);
		// With showFollow false, the button's visibility and listener are left as they were.
		if (showFollow) {

			followButton.setVisibility(View.VISIBLE);
			followButton.setOnClickListener(this);
			if (bem.atted == 0) {
				followButton.setText("关注");
				Drawable background_drawable = ResourceHelper.getInstance().getDrawable(R.drawable.bg_follow);
				followButton.setBackgroundDrawable(background_drawable);
				followButton.setTextColor(ResourceHelper.getInstance().getColor(R.color.CW));
			} else {
				followButton.setText("已关注");
				Drawable background_drawable = ResourceHelper.getInstance().getDrawable(R.drawable.bg_followed);
				followButton.setBackgroundDrawable(background_drawable);
				followButton.setTextColor(ResourceHelper.getInstance().getColor(R.color.CT_3));
			}
		}

		if (showType == 1) { 
			// Places a 52 by 52 cover in an 86-tall row; layoutCover centres it vertically.
			layoutCover(52, 52, 86);
			if (!showFollow) {
				ViewGroup.LayoutParams lp = descToggleIcon.getLayoutParams();
				lp.width = DensityUtil.dpToPx(34);
				descToggleIcon.setLayoutParams(lp);
				descToggleIcon.setPadding(descToggleIcon.getPaddingLeft(), descToggleIcon.getPaddingTop(), DensityUtil.dpToPx(13), descToggleIcon.getPaddingBottom());
			}
			descToggleIcon.setVisibility(View.INVISIBLE);
			descView.setVisibility(View.VISIBLE);
			// Deferred with post so the line count is taken from descView's measured width after
			// layout; list_show is set to empty on the bean before measuring.
			descView.post(new Runnable() {
				@Override
				public void run() {
					if (bem.list_show == null) {
						bem.list_show = "";
					}

					// Lays the text out at descView's width with its paint and plain spacing to
					// count lines as the view will wrap them. At 3 lines or more the toggle
					// appears and the saved fold state is applied; otherwise the toggle stays
					// invisible but keeps its space.
					StaticLayout layout = new StaticLayout(bem.list_show, descView.getPaint(), descView.getMeasuredWidth(), Layout.Alignment.ALIGN_LEFT, 1, 0, false);
					int lineCount = layout.getLineCount();
					if (lineCount > 2) {
						updateDescFold(bem.descFoldState);
						descToggleIcon.setVisibility(View.VISIBLE);
						descToggleIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The flag lives on the bean, so the expanded state survives
								// rebinding the same bean.
								bem.descFoldState = !bem.descFoldState;
								updateDescFold(bem.descFoldState);
							}
						});
					}

					descView.setText(bem.list_show);
				}
			});
			
		} else {
			// With showIntro, the line hides when list_show is empty. With showPartners, partners
			// and attsTitle are always shown joined by a space. With neither flag, the line is
			// left untouched.
			if (showIntro) {
				if (!TextUtils.isEmpty(bem.list_show)) {
					introView.setText(bem.list_show);
					introView.setVisibility(View.VISIBLE);
				} else {
					introView.setVisibility(View.GONE);
				}
			} else if (showPartners){
				String text = bem._partners + " " + bem._attsTitle;
				introView.setText(text);
				introView.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.tvFocus) {
			// Returns here when ensureLogin gives false, before any state changes.
			if (!ActionGuard.ensureLogin((FragmentActivity) DialogHost.findActivity(v.getContext()), "topic_feed", 89)) {
				return;
			}
			// An isadm of 1 routes the toggle through a confirmation dialog warning that
			// unfollowing removes the admin role; cancelling leaves everything unchanged.
			if (1 == topicInfo.isadm) {
				AlertDialogView.showDialog("提示", "你是本话题话事人,取消关注将取消话事人资格", (Activity)getContext(), new AlertDialogView.AlertCallback() {
					@Override
					public void onResult(boolean isOK) {
						if (isOK) {
							toggleFollow();
						}
					}
				}, true);
			} else {
				toggleFollow();
			}

		}
	}

	private void toggleFollow() {
		// The bean and button change before the request is sent, so the row reflects the tap at
		// once; both request callbacks are empty, so nothing changes when the request finishes.
		if (topicInfo.atted != 0) {
			if (followListener != null) {
				followListener.onChange(false);
			}
			topicInfo.atted = 0;
			followButton.setText("关注");

			Drawable background_drawable = ResourceHelper.getInstance().getDrawable(R.drawable.bg_follow);
			followButton.setBackgroundDrawable(background_drawable);

			followButton.setTextColor(ResourceHelper.getInstance().getColor(R.color.CW));
			// Unfollowing also clears the admin mark on the bean and hides its flag.
			topicInfo.isadm = 0;
			adminFlag.setVisibility(View.GONE);
		} else {
			if (followListener != null) {
				followListener.onChange(true);
			}
			topicInfo.atted = 1;
			followButton.setText("已关注");

			Drawable background_drawable = ResourceHelper.getInstance().getDrawable(R.drawable.bg_followed);
			followButton.setBackgroundDrawable(background_drawable);
			
			followButton.setTextColor(ResourceHelper.getInstance().getColor(R.color.CT_3));
		}

		JSONObject jb = new JSONObject();
		try {
			jb.put("tid", topicInfo.topicID);
			jb.put("from", "discovery");
			jb.put("click_cb", topicInfo.click_cb);
			// pos is sent only when posInList is not negative.
			if (topicInfo.posInList >= 0) {
				jb.put("pos", topicInfo.posInList);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// the state has already been toggled above, so atted reflects the new state
		TopicActionHelper.followTopic(topicInfo.atted == 1, jb, new TopicActionHelper.TopicCallback<Void>() {
			@Override
			public void onSuccess(Void data) {
			}

			@Override
			public void onError(Throwable error) {
			}
		});

		int followEventType;
		// Read after the flip: type 1 for a topic now followed, 2 for one now unfollowed.
		if (topicInfo.atted == 1) {
			followEventType = 1;
		} else {
			followEventType = 2;
		}
		TopicFollowEvent event = new TopicFollowEvent(followEventType, topicInfo);
		EventBus.getDefault().post(event);
	}

	private void updateDescFold(boolean expanded) {
		// true allows unlimited lines and shows the close icon at the end; false clamps the text
		// to 2 lines and shows the open icon centred.
		if (expanded) {
			descView.setMaxLines(Integer.MAX_VALUE);
			descToggleIcon.setImageResource(ResourceHelper.getInstance().getTargetResId(R.drawable.ic_topic_select_desc_close));
			descToggleIcon.setScaleType(ImageView.ScaleType.FIT_END);
		} else {
			descView.setMaxLines(2);
			descToggleIcon.setImageResource(ResourceHelper.getInstance().getTargetResId(R.drawable.ic_topic_select_desc_open));
			descToggleIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}
	
	public void layoutCover(float coverW, float coverH, float heightDp) {
		RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) coverContainer.getLayoutParams();
		coverLayoutParams.width = DensityUtil.dpToPx(coverW);
		coverLayoutParams.height = DensityUtil.dpToPx(coverH);
		// The leftover height is split evenly above the cover: for 52 in 86, dpToPx(34) is halved
		// to give the top margin.
		coverLayoutParams.topMargin = DensityUtil.dpToPx(heightDp - coverH) / 2;
		coverContainer.setLayoutParams(coverLayoutParams);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
		layoutParams.height = DensityUtil.dpToPx(heightDp);
		itemView.setLayoutParams(layoutParams);
	}

	public interface ItemFollowListener {
		void onChange(boolean hasFollow);
	}

}
