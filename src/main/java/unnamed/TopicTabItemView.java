/*
 * Renders a topic as a tab item with a cover, a title and an always-visible follow button. A tap
 * checks login and confirms with the user when they are the topic's admin. It then sends the
 * follow or unfollow request through TopicActionHelper and posts a TopicFollowEvent. Only after
 * that does it flip the bean's atted flag and the button style.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatTextView;

import org.greenrobot.eventbus.EventBus;

public class TopicTabItemView extends BaseCommentView implements View.OnClickListener {

	private WebImageView coverImage;
	private TextView mTitleLabel;
	private SkinCompatTextView followButton;
	private TopicInfoBean topicInfo;
	private TabFollowListener followListener;
	
	public TopicTabItemView(Context context) {
		super(context);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.view_item_topic_in_topict_tabactivity_list, null);
		return view;
	}

	@Override
	protected void bindViews(View view) {
		coverImage = (WebImageView) view.findViewById(R.id.topic_cover_pv);
		mTitleLabel = (TextView) view.findViewById(R.id.topic_title_tv);
		followButton = (SkinCompatTextView) view.findViewById(R.id.tvFocus);
	}

	/**
	 * bem must not be null; its atted value picks the button style, with 0 showing "+关注" and any
	 * other value the followed style.
	 */
	public void setData(final TopicInfoBean bem) {
		topicInfo = bem;
		
		coverImage.setWebImage(ImageUrls.topicCover(bem._topicCoverID, false));
		mTitleLabel.setText(bem.topicName);
		followButton.setVisibility(View.VISIBLE);
		followButton.setOnClickListener(this);
		if (bem.atted != 0) {
			followButton.setText("已关注");
			// Background and text colour are set by resource id through the skin-aware text view
			// rather than as resolved values.
			followButton.setBackgroundResource(R.drawable.bg_followed);
			followButton.setTextColorResource(R.color.CT_3);
		} else {
			followButton.setText("+关注");
			followButton.setBackgroundResource(R.drawable.bg_follow);
			followButton.setTextColorResource(R.color.CT_1);
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.tvFocus) {
			if (!ActionGuard.ensureLogin((FragmentActivity) DialogHost.findActivity(v.getContext()), "topic_feed", 89)) {
				return;
			}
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

	/**
	 * Reads atted before changing it: atted 0 sends a follow request, and any other value an
	 * unfollow.
	 */
	private void toggleFollow() {
		JSONObject jb = new JSONObject();
		try {
			jb.put("tid", topicInfo.topicID);
			jb.put("from", "discovery");
			jb.put("click_cb", topicInfo.click_cb);
			if (topicInfo.posInList >= 0) {
				jb.put("pos", topicInfo.posInList);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		TopicActionHelper.followTopic(topicInfo.atted == 0, jb, new TopicActionHelper.TopicCallback<Void>() {
			@Override
			public void onSuccess(Void data) {
			}

			@Override
			public void onError(Throwable error) {
			}
		});

		int followEventType;
		// The event type also comes from the state before the toggle: 1 when the topic was
		// followed before this tap, 2 when it was not.
		if (topicInfo.atted != 0) {
			followEventType = 1;
		} else {
			followEventType = 2;
		}
		TopicFollowEvent event = new TopicFollowEvent(followEventType, topicInfo);
		EventBus.getDefault().post(event);
		
		// The flip comes after the request and the event, so both read the old state. For example,
		// atted 0 sends follow and posts type 2, then becomes 1 with the followed style.
		if (topicInfo.atted != 0) {
			if (followListener != null) {
				followListener.onChange(false);
			}
			topicInfo.atted = 0;
			followButton.setText("+关注");
			followButton.setBackgroundResource(R.drawable.bg_follow);
			followButton.setTextColorResource(R.color.CT_1);
			// Unfollowing also clears isadm, so the next tap skips the admin confirmation.
			topicInfo.isadm = 0;
		} else {
			if (followListener != null) {
				followListener.onChange(true);
			}
			topicInfo.atted = 1;
			followButton.setText("已关注");
			followButton.setBackgroundResource(R.drawable.bg_followed);
			followButton.setTextColorResource(R.color.CT_3);
		}
	}

	public interface TabFollowListener {
		void onChange(boolean hasFollow);
	}
	
}
