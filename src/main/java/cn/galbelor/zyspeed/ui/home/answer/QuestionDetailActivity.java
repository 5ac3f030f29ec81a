/*
 * Shows a question post with its answers and lets the user reply with text, a voice clip and
 * uploaded images or videos. The static launch methods put the post, source, area, filter answer
 * id and default sort into Intent extras, which checkArguments reads back. query hands the post id
 * to a QuestionDetailLoader, and its onLoaded callback creates the AnswerAdapter on first use,
 * fills the hot or new list and builds the header. A reply goes from the input bar through an
 * optional MediaUploader upload to sendAnswer, and onCommentSent or onSendError closes the upload
 * dialog. onDestroy aborts uploads, detaches listeners and reports viewing time and list depth.
 */
package cn.galbelor.zyspeed.ui.home.answer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.json.VideoSt;
import cn.galbelor.zyspeed.matisse.internal.entity.Item;
import cn.galbelor.zyspeed.ui.home.answer.data.bean.QuestionDetailResponse;
import cn.galbelor.zyspeed.ui.home.answer.view.widget.QuestionHeaderView;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.izuiyou.common.base.BaseApplication;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccountManager;
import unnamed.ActionGuard;
import unnamed.AnswerAdapter;
import unnamed.AudioPlayer;
import unnamed.BaseActivity;
import unnamed.CommentInputView;
import unnamed.DebugLog;
import unnamed.DisplayUtil;
import unnamed.ErrorToaster;
import org.greenrobot.eventbus.EventBus;
import unnamed.EventTracker;
import unnamed.FeatureGate;
import unnamed.KeyboardWatcher;
import unnamed.MediaPicker;
import unnamed.MediaUploadCallback;
import unnamed.MediaUploader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.PostDeletedEvent;
import unnamed.PostStatistics;
import unnamed.ProgressHud;
import unnamed.QuestionDetailLoader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.ResourceHelper;
import unnamed.SocialLogger;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtil;
import unnamed.UploadDialog;
import unnamed.UploadResultCallback;
import unnamed.ViewTimer;
import unnamed.ViewTimerManager;
import unnamed.VoiceClip;
import unnamed.VoicePlayer;

/**
 * 问答详情页
 */
public class QuestionDetailActivity extends BaseActivity
        implements QuestionDetailLoader.Listener, AnswerAdapter.Callback {

    /**
     * Intent extra keys, written by the launch methods and read back in checkArguments and
     * onCreate.
     */
    private static final String KEY_FROM_SOURCE         = "key_from";
    private static final String KEY_AREA                = "key_area";
    private static final String KEY_POST_DATA           = "key_post_data";
    private static final String KEY_FLAG_LEVEL          = "key_flag_level";
    private static final String KEY_TOPIC_ROLE          = "key_topic_role";
    private static final String KEY_DEFAULT_SCROLL_TYPE = "key_default_scroll_type";
    private static final String KEY_FILTER_ANSWER_ID    = "key_filter";

    /**
     * Used as the from source by launchFromNotify, and also passed as the area by launchById.
     */
    private static final String SOURCE_NOTIFY = "notify";

    // 评论按热度排序
    private static final int SCROLL_TYPE_BEST    = 1;
    /**
     * A default scroll type of 0 means no default sort is applied.
     */
    private static final int SCROLL_TYPE_NEWEST  = 2;

    /**
     * Matched in onActivityResult to take the media picker's result.
     */
    private static final int REQUEST_CODE_PICK_MEDIA = 1012;

    private String fromSource;
    private String area;
    private int topicRole;

    /**
     * Reply fields captured in onSend, so that sendAnswer can still use them after an asynchronous
     * media upload finishes.
     */
    private long pendingPostId;
    private String mContent;
    private VoiceClip pendingLocation;
    private String answerTitle;

    private ArrayList<LocalMedia> selectedMedia;
    private MediaUploader mediaUploader;
    private UploadDialog uploadDialog;

    private ViewTimer viewTimer;

    private PowerRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View headerContainer;
    private RelativeLayout rootView;
    private FrameLayout inputContainer;
    private TextView sortButton;
    private QuestionHeaderView headerView;
    private CommentInputView inputBar;
    private KeyboardWatcher keyboardWatcher;

    private AnswerAdapter commentAdapter;

    /**
     * Filled by a successful upload, passed to submitAnswer and cleared in onCommentSent, so ids
     * from one reply do not carry over to the next.
     */
    private ArrayList<Long> mediaIds = new ArrayList<>();
    private ArrayList<VideoSt> videoList = new ArrayList<>();

    private QuestionDetailLoader answerPresenter;
    /**
     * Set when the user cancels the upload dialog.
     */
    private boolean cancelRequested = false;

    /**
     * Reset by query and set at the end of onLoaded; onSend refuses to send while it is false.
     */
    private boolean dataLoaded = false;
    /**
     * Becomes true after the first successful load; onPageShow does nothing before that.
     */
    private boolean postLoaded = false;
    private PostDataBean post;
    /**
     * Keeps applyDefaultSort from re-sorting on every page load; loadAnswers(true) clears it so
     * the default sort can apply again.
     */
    private boolean scrollApplied = false;
    /**
     * Holds 0, SCROLL_TYPE_BEST or SCROLL_TYPE_NEWEST; it is reset to 0 after a reply is sent.
     */
    private int defaultScrollType = 0;
    private long filterId;
    private boolean skipPostTypeCheck;
    /**
     * onBackPressed passes its negation to VoicePlayer.setPausable.
     */
    private boolean keepOnExit = false;

    /**
     * Only read for the initial progress text in uploadMedia, so that text always starts at the
     * first item.
     */
    private int uploadIndex = 0;
    private long uploadStartTime;
    private boolean flagLevel;

    /**
     * Choosing hot re-sorts the adapter at once, so the adapter must already exist; choosing
     * newest only records the type for applyDefaultSort.
     */
    public void setSortByHot(boolean sortByHot) {
        defaultScrollType = sortByHot ? SCROLL_TYPE_BEST : SCROLL_TYPE_NEWEST;
        if (SCROLL_TYPE_BEST == defaultScrollType) {
            commentAdapter.sortByHot();
        }
    }

    public static void launch(Context context, PostDataBean postDataBean, boolean flagLevel,
                              int topicRole, String area, String source) {
        // A null post or a post id of 0 is logged and the screen is not opened.
        if (postDataBean == null || 0 == postDataBean._id) {
            SocialLogger.warn("open post with invalid data", new Exception());
            return;
        }
        // An empty source is worked out from the calling context (see resolveFrom).
        if (TextUtils.isEmpty(source)) {
            source = resolveFrom(context, source);
        }
        Intent intent = new Intent(context, QuestionDetailActivity.class);
        intent.putExtra(KEY_FROM_SOURCE, source);
        intent.putExtra(KEY_FLAG_LEVEL, flagLevel);
        intent.putExtra(KEY_TOPIC_ROLE, topicRole);
        intent.putExtra(KEY_AREA, area);
        intent.putExtra(KEY_POST_DATA, postDataBean);
        // A review area, in any letter case, makes the page open with hot sorting as its default.
        if ("review".equalsIgnoreCase(area)) {
            intent.putExtra(KEY_DEFAULT_SCROLL_TYPE, SCROLL_TYPE_BEST);
        }
        context.startActivity(intent);
    }

    /**
     * Unlike launch, the source is fixed to notify and a filter answer id is passed on to the
     * loader.
     */
    public static void launchFromNotify(Context context, PostDataBean postDataBean, boolean flagLevel, int topicRole,
                                        String area, long filterAnswerId) {
        if (postDataBean == null || 0 == postDataBean._id) {
            SocialLogger.warn("open post with invalid data", new Exception());
            return;
        }
        Intent intent = new Intent(context, QuestionDetailActivity.class);
        intent.putExtra(KEY_FROM_SOURCE, SOURCE_NOTIFY);
        intent.putExtra(KEY_FLAG_LEVEL, flagLevel);
        intent.putExtra(KEY_TOPIC_ROLE, topicRole);
        intent.putExtra(KEY_AREA, area);
        intent.putExtra(KEY_POST_DATA, postDataBean);
        intent.putExtra(KEY_FILTER_ANSWER_ID, filterAnswerId);
        if ("review".equalsIgnoreCase(area)) {
            intent.putExtra(KEY_DEFAULT_SCROLL_TYPE, SCROLL_TYPE_BEST);
        }
        context.startActivity(intent);
    }

    public static void launchById(Context context, long postId, long filterAnswerId) {
        // Builds a PostDataBean holding only the id, which onLoaded later replaces with the full
        // post; a postId of 0 is rejected by launchFromNotify.
        launchFromNotify(context, new PostDataBean(postId), true, 0,
                SOURCE_NOTIFY, filterAnswerId);
    }

    /**
     *  设置来源
     * @param context 上下文，从其中获取关联的 fromSource
     * @param source 其他方式传入的
     */
    private static String resolveFrom(Context context, String source) {
        // A null context gives unknown. A TopicDetailActivity maps its tab type to a topic source.
        // A context of the same class as the application context gives push. Any other context
        // keeps a nonempty source or falls back to other.
        if (null == context) return "unknown";
        if (!TopicDetailActivity.class.isInstance(context)) {
            if (!BaseApplication.getAppContext().getClass().isInstance(context)) {
                if (TextUtils.isEmpty(source)) {
                    source = "other";
                }
            } else {
                source = "push";
            }
            return source;
        }
        TopicDetailActivity activity = (TopicDetailActivity) context;
        // For example, tab type 1 gives topic_hot, and any type outside 0 to 2 gives topic_part.
        switch (activity.getTabType()) {
            case 0:
                source = "topic_new";
                break;
            case 1:
                source = "topic_hot";
                break;
            case 2:
                source = "topic_question";
                break;
            default:
                source = "topic_part";
                break;
        }
        return source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the view timer that onResume and onPause drive and onDestroy reports.
        viewTimer = ViewTimerManager.getInstance().begin(this);
        flagLevel = getIntent().getBooleanExtra(KEY_FLAG_LEVEL, false);
        topicRole = getIntent().getIntExtra(KEY_TOPIC_ROLE, 0);
        // Stops before the first query if the activity is already finishing.
        if (isDestroyedOrFinishing())
            return;
        navBar.setupNavBar();
        // Starts the first load; the adapter and header only exist after onLoaded.
        query();
        VoicePlayer.getInstance().setPausable(true);
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        if (commentAdapter != null) {
            commentAdapter.showSortMenu(navBar.getOptionImageView());
        }
    }

    private void showLoading() {
        ProgressHud.showHudNoBackground(this, true);
    }

    private void hideLoading() {
        if (recyclerView.getRecyclerView().isShown()) {
            ProgressHud.dismissHud(this);
        }
    }

    private void initHeaderView() {
        // Inflates the header container and places a QuestionHeaderView in it, then registers it
        // as the adapter's header, so commentAdapter and post must be set first; refreshHeader
        // calls this only after onLoaded.
        headerContainer = LayoutInflater.from(QuestionDetailActivity.this).inflate(R.layout.view_postdetail_header, null);
        headerView = new QuestionHeaderView(QuestionDetailActivity.this, "questionpostDetail");
        ((FrameLayout) headerContainer.findViewById(R.id.postitem_container)).addView(headerView);
        RecyclerView listView = recyclerView.getRecyclerView();
        commentAdapter.addHeaderView(headerContainer);

        headerView.setAnswerHeadViewData(post);
        sortButton = headerView.getBtnSortByHotNew();
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentAdapter.showSortMenu(null);
            }
        });

        // For posts of type 1 the list stays hidden behind the loading hud until showRecyclerView
        // is called.
        if (post.postType == 1) {
            showLoading();
            listView.setVisibility(View.INVISIBLE);
        }

        recyclerView.getRecyclerView()
        .addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm =
                        (LinearLayoutManager) QuestionDetailActivity.this.recyclerView.getRecyclerView().getLayoutManager();
                int first = lm.findFirstVisibleItemPosition();

                // Position 0 is the header. Once it scrolls away, the nav bar shows the sort
                // switch, selected when the current sort is not hot.
                if (first > 0 && navBar != null) {
                    navBar.showExtraOption();

                    // 当前显示的是按热度排序的，就在右上角显示按时间排序
                    navBar.getIvExtraOption().setSelected(!commentAdapter.isHotSelected());
                } else {
                    navBar.hideExtraOption();
                }
                // Gives the adapter the deepest visible position as the user scrolls.
                if(commentAdapter!=null){
                    commentAdapter.updateLastVisible(lm.findLastVisibleItemPosition());
                }
            }
        });
    }

    @Override
    public boolean checkArguments(Bundle arguments) {
        // Returning false rejects the launch when there are no extras or the post is null or has
        // id 0.
        if (getIntent().getExtras() == null)
            return false;
        Bundle bundle = getIntent().getExtras();
        fromSource = bundle.getString(KEY_FROM_SOURCE);
        // area defaults to an empty string, filterId to 0 and defaultScrollType to 0 when the
        // extras are absent.
        area = bundle.getString(KEY_AREA, "");
        post = bundle.getParcelable(KEY_POST_DATA);
        filterId = bundle.getLong(KEY_FILTER_ANSWER_ID);
        defaultScrollType = bundle.getInt(KEY_DEFAULT_SCROLL_TYPE);
        if (null == post || 0 == post._id) {
            DebugLog.log("init data with a null post");
            ToastUtil.show("帖子数据错误");
            return false;
        }
        return true;
    }

    @Override
    public void getViews() {
        inputContainer = (FrameLayout) findViewById(R.id.input_container);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (PowerRecyclerView) findViewById(R.id.power_recyclerview);
        setupRefresh(refreshLayout);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
    }

    private void setupRefresh(SmartRefreshLayout refreshLayout) {
        // Pull-to-refresh runs query, which clears the adapter data and reloads from the first
        // page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                query();
            }
        });
        refreshLayout.setHeaderMaxDragRate(2);
    }

    @Override
    public void initData() {
        if (navBar != null) {
            navBar.setTitle("问答");
            navBar.setExtraOptionImg(ResourceHelper.getInstance().getDrawable(R.drawable.ic_switch_comment_text));
        }
    }

    /**
     * An empty message is ignored. The post-missing message broadcasts a PostDeletedEvent for this
     * post and closes the page without a transition; any other message is only shown as a toast.
     */
    private void handleError(String message) {
        if (TextUtils.isEmpty(message))
            return;
        if (message.equals("帖子不存在")) {
            ToastUtil.show(message);
            PostDeletedEvent deleteEvent = new PostDeletedEvent(post);
            EventBus.getDefault().post(deleteEvent);
            // onBackPressed is skipped if the activity is already finishing.
            if (!isFinishing()) {
                onBackPressed();
            }
            overridePendingTransition(0, 0);
            return ;
        }
        ToastUtil.show(message);
    }

    private void query() {
        if (commentAdapter != null) {
            commentAdapter.clearData();
        }
        // Clearing this makes onSend refuse replies until the reload finishes.
        dataLoaded = false;
        loadAnswers(false);
    }

    private void loadAnswers(boolean addHeader) {
        // One loader is created per activity, keyed by the post id. Source, listener and filter id
        // are set again on each call.
        if (answerPresenter == null) {
            answerPresenter = new QuestionDetailLoader(post._id);
        }
        answerPresenter.setSrcType(fromSource);
        answerPresenter.setListener(this);
        answerPresenter.setAnswerId(filterId);
        // Only reloads requested through reloadAnswers allow the default sort to be applied again.
        if (addHeader)
            scrollApplied = false;
        answerPresenter.query();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewTimer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewTimer.pause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_answer_detail;
    }

    @Override
    public void initPresenter() {

        // The send callback checks that data is loaded and that ActionGuard allows the action. It
        // then stores the reply fields and shows the upload dialog, and either sends at once or
        // uploads media first.
        inputBar = new CommentInputView(this, new CommentInputView.SendCallback() {
            @Override
            public void onSend(long pid, String content, String title, VoiceClip voiceClip, ArrayList<LocalMedia> mediaList) {
                if (!dataLoaded) {
                    ToastUtil.show("帖子未加载成功");
                    return ;
                }
                if (!ActionGuard.check(QuestionDetailActivity.this, "post_detail", 91)) {
                    return ;
                }
                pendingPostId = pid;
                mContent = content;
                pendingLocation = voiceClip;
                selectedMedia = mediaList;
                answerTitle = title;
                uploadDialog.show();
                // 无多媒体，直接回复
                if (mediaList.size() == 0) {
                    sendAnswer();
                } else {
                    // Recorded when the upload begins.
                    uploadStartTime = System.currentTimeMillis();
                    uploadMedia();
                }
            }

            @Override
            public void onImagesChosen(ArrayList<LocalMedia> imageList) {
                // With nothing selected the picker opens empty; otherwise the current selection is
                // converted so the picker opens with it preselected.
                if (imageList == null || imageList.size() == 0) {
                    MediaPicker.pickMedia(QuestionDetailActivity.this, REQUEST_CODE_PICK_MEDIA);
                } else {
                    List<Item> list = MediaPicker.toMatisseItems(imageList);
                    MediaPicker.pickMedia(QuestionDetailActivity.this, REQUEST_CODE_PICK_MEDIA, list);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the input hides the keyboard and clears the header highlight.
                if (post == null) {
                    return;
                }
                DisplayUtil.hideKeyboard(QuestionDetailActivity.this);
                if (headerView != null) {
                    headerView.clearHighlight();
                }
            }
        });
        inputBar.setPlaceholder("一起聊聊吧...");

        inputContainer.addView(inputBar.getView());
        // Cancelling closes the dialog, sets cancelRequested and aborts any running upload.
        uploadDialog = new UploadDialog(this, new UploadDialog.CancelListener() {
            @Override
            public void onCancel(UploadDialog dialog) {
                uploadDialog.dismiss();
                cancelRequested = true;
                if (mediaUploader != null) {
                    mediaUploader.abort();
                }
            }
        });
        keyboardWatcher = new KeyboardWatcher();
        // Opens or closes the input panel as the keyboard is shown or hidden.
        keyboardWatcher.setListener(new KeyboardWatcher.Callback() {
            @Override
            public void onKeyboardChanged(boolean shown, int orientation, int height) {
                inputBar.setPanelShown(shown);
            }
        });
        keyboardWatcher.attach(this);
    }

    private void uploadMedia() {
        // A new uploader is made for each attempt, and onDestroy aborts it.
        mediaUploader = new MediaUploader();
        StringBuilder text = new StringBuilder("正在上传 ");
        if (selectedMedia.get(0).type == 1) {
            text.append("视频");
        } else {
            text.append("图片");
        }
        // The sum is worked out before joining the string, so with uploadIndex 0 and three items
        // the text ends in 1/3.
        text.append(uploadIndex + 1 + "/" + selectedMedia.size());
        uploadDialog.setProgress(text.toString(), 10, 0);
        mediaUploader.upload(selectedMedia, "", new MediaUploadCallback<LocalMedia>() {

            @Override
            public void onProgress(LocalMedia item, long uploadedBytes, long totalBytes) {
                StringBuilder text = new StringBuilder("正在上传 ");
                // Progress for an item not in the current selection is ignored; otherwise the
                // label names that item's type and its 1-based position.
                int index = selectedMedia.indexOf(item);
                if (index == -1){
                    return ;
                }
                if (selectedMedia.get(index).type == 1) {
                    text.append("视频");
                } else {
                    text.append("图片");
                }
                text.append(index + 1 + "/" + selectedMedia.size());
                // Byte counts are cast to int for the dialog's progress values.
                uploadDialog.setProgress(text.toString(), (int) uploadedBytes, (int) totalBytes);
            }
        }, new UploadResultCallback() {
            @Override
            public void onUploadSuccess(List<Long> imageIds, List<Long> videoIds, ArrayList<LocalMedia> mediaList) {
                // Rebuilds the id lists from the uploaded media. Type 1 (video) goes to both
                // videoList and mediaIds, type 2 only to mediaIds, and other types are dropped.
                videoList.clear();
                mediaIds.clear();
                for (LocalMedia media : mediaList) {
                    if (media.type == 1) {
                        VideoSt video = new VideoSt();
                        video.id = media.id;
                        if (!TextUtils.isEmpty(media.path)) {
                            // A video whose path contains the account upload directory gets type
                            // 1, otherwise 0; an empty path leaves the VideoSt default.
                            video.type = media.path.contains(AccountManager.getInstance().getUploadDir()) ? 1 : 0;
                        }
                        videoList.add(video);
                        mediaIds.add(media.id);
                    } else if (media.type == 2) {
                        mediaIds.add(media.id);
                    }
                }
                sendAnswer();
            }

            @Override
            public void onUploadFailure(Throwable error) {
                // On failure the dialog closes. Only the 15-minute video limit message is shown as
                // it is; an empty or other message gives a generic upload-failed toast.
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
                String errorMsg = error.getMessage();
                if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.show("上传失败");
                } else if (errorMsg.contains("上传视频不能超过15分钟")) {
                    ToastUtil.show("上传视频不能超过15分钟");
                } else {
                    ToastUtil.show("上传失败");
                }

            }
        });
    }

    private void sendAnswer() {
        // Sending goes through the adapter, so with no loaded adapter the reply is dropped with a
        // retry toast.
        if (commentAdapter == null) {
            ToastUtil.show("发送失败,请重试");
            return;
        }
        uploadDialog.setProgress("正在发送", 10, 0);
        // The dialog cannot be cancelled while sending; onCommentSent makes it cancellable again
        // after success.
        uploadDialog.setCancelable(false);
        commentAdapter.submitAnswer(mContent, pendingLocation, answerTitle, mediaIds, videoList, pendingPostId);
    }

    @Override
    public void onPageShow() {
        // Does nothing until the post has loaded once.
        if (!postLoaded){
            return;
        }
        PublishQuestionActivity.open(this, "questiondetail", 0);
    }

    @Override
    public void onBackPressed() {
        if (uploadDialog.isShowing()) {
            return ;  // 在上传，不允许返回
        }
        // Lets the input bar take the back press first when handleBackPress returns true.
        if (inputBar.handleBackPress())
            return;
        VoicePlayer.getInstance().setPausable(!keepOnExit);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an upload still running, so its callbacks do not act on a destroyed screen.
        if (this.mediaUploader != null) {
            mediaUploader.abort();
        }
        if (answerPresenter != null) {
            // Detaches this activity from the loader so no late load callback reaches it.
            answerPresenter.clearListener();
        }
        if (inputBar != null) {
            inputBar.clearMediaSelection();
        }
        if (keyboardWatcher != null) {
            keyboardWatcher.detach();
        }
        AudioPlayer.getInstance().stop();
        if (commentAdapter != null) {
            commentAdapter.clear();
        }
        ViewTimerManager.getInstance().reset();
        // 统计
        if (post != null && commentAdapter != null && viewTimer != null) {
            long topicId = 0;
            if (post.topicInfo != null){
                topicId = post.topicInfo.topicID;
            }
            HashMap<String, Object> map = new HashMap<>();
            // Duration is in milliseconds and whole seconds are reported, so a visit of 800 ms
            // gives 0 and returns with no event.
            long exp = viewTimer.getDuration()/1000;
            if (exp <= 0L){
                return;
            }
            map.put("st", viewTimer.getStartTime());
            map.put("et", System.currentTimeMillis());
            map.put("remain_time", exp);
            map.put("remain_time_ms" , viewTimer.getDuration());
            // Negative maximum counts are reported as 0.
            int maxHot = commentAdapter.getMaxHotCount();
            int maxNew = commentAdapter.getMaxNewCount();
            map.put("max_hot", maxHot <= 0 ? 0 : maxHot);
            map.put("max_new", maxNew <= 0 ? 0 : maxNew);
            map.put("part_id", post.partId);
            map.put("pid", post._id);
            map.put("tid", topicId);
            EventTracker.dispatchEvent(
                    getStatusBarHelper()
                            .withContext(this)
                            .withPath("/ask/question/detail")
                            .build(),
                    "view","postdetail", fromSource, map
            );
        }
        VoicePlayer.getInstance().setPausable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (RESULT_OK != resultCode)
            return;

        if (REQUEST_CODE_PICK_MEDIA == requestCode) {
            // 从相册返回选中图片
            List<LocalMedia> selectedMediaList = MediaPicker.parseResult(data);
            // The cast requires parseResult to return an ArrayList.
            inputBar.setSelectedMedia((ArrayList<LocalMedia>) selectedMediaList);

        }
    }
    @Override
    public void onLoaded(QuestionDetailResponse response) {
        // Results that arrive while the activity is finishing are dropped.
        if (isFinishing())
            return;
        hideLoading();

        ArrayList<Comment> hotList = response.comments();
        ArrayList<Comment> newList = response.comments();

        boolean hasHotMore = response.hasMore();
        boolean hasNewMore = response.hasMore();

        postLoaded = true;
        post = response.post;
        // The adapter is created on the first load only; later loads just update its post and
        // source.
        if (commentAdapter == null) {
            commentAdapter = new AnswerAdapter(this, post, fromSource, this);
            recyclerView.setAdapter(commentAdapter);
        }
        commentAdapter.setPost(post);
        commentAdapter.setSource(fromSource);
        showRecyclerView();
        // When the page has no comments, load-more is turned off.
        if ((hotList == null || hotList.size() == 0) &&
                (newList == null || newList.size() == 0)) {
            refreshLayout.setEnableLoadMore(false);
        }
        // The loader's current sort decides which list and cursor receive this page, so paging for
        // hot and new stays separate.
        if (answerPresenter.isSortedByHot()) {
            commentAdapter.setNextHotCursor(response.nextCb);
            commentAdapter.addHotList(hotList, hasHotMore);
        } else {
            commentAdapter.setNextNewCursor(response.nextCb);
            commentAdapter.addNewList(newList, hasNewMore);
        }

        // Builds the header on the first load and refreshes its data and sort highlight after
        // that.
        refreshHeader();

        applyDefaultSort();
        // Set only after the adapter and header exist, which is what onSend depends on.
        dataLoaded = true;

        refreshLayout.finishRefresh();

        scheduleShareGuide(hotList != null && hotList.size() > 0);
        PostStatistics.record(post);
    }

    @Override
    public void onLoadError(Throwable err) {
        if (isFinishing())
            return;
        hideLoading();
        refreshLayout.finishRefresh();
        // Errors with a message go to handleError; others give a generic post-info error toast.
        if (err != null && !TextUtils.isEmpty(err.getMessage())) {
            handleError(err.getMessage());
            return;
        }
        ToastUtil.show("帖子信息异常");
    }

    private void scheduleShareGuide(boolean hasHotList) {
        // Posted to the list so the guide check runs after the current layout pass.
        recyclerView.getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = AccountManager.getPreferences();
                // Shown at most once per preference store: the flag defaults to 1 and is set to 0
                // before the guide is shown, and only when a default scroll type is set.
                int guideStatus = preferences.getInt("key_share_comment_guide", 1);
                if (0 != defaultScrollType
                        && 1 == guideStatus) {
                    preferences.edit().putInt("key_share_comment_guide", 0).apply();
                    showShareCommentGuide();
                }
            }
        });
    }

    /**
     * Covers the content FrameLayout with a dimmed full-screen image. The first touch-down removes
     * it and consumes the event; other events pass through. Nothing is shown if the content view
     * is not a FrameLayout.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showShareCommentGuide() {
        View content = findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            final ImageView guideView = new ImageView(this);
            guideView.setScaleType(ImageView.ScaleType.CENTER);
            guideView.setImageResource(R.drawable.img_share_comment_guide);
            guideView.setBackgroundResource(R.color.black_50);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final FrameLayout frameLayout = (FrameLayout) content;
            frameLayout.addView(guideView, lp);

            guideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        frameLayout.removeView(guideView);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void refreshHeader() {
        // Creates the header lazily, so it relies on commentAdapter and post being set by
        // onLoaded.
        if (headerView == null) {
            initHeaderView();
        }
        headerView.setAnswerHeadViewData(post);
        headerView.setSortHighlight(commentAdapter.isHotSelected());
    }

    private void showRecyclerView() {
        recyclerView.getRecyclerView().setVisibility(View.VISIBLE);
    }

    private void applyDefaultSort() {
        if (commentAdapter == null) {
            return ;
        }
        // Posts of type 1 get no default sort, and neither does a second load once a sort was
        // applied.
        if (post.postType == 1 && !skipPostTypeCheck){
            return;
        }
        if (scrollApplied) {
            return;
        }
        // A type of 0 sorts nothing and leaves scrollApplied false, so a later load can still
        // apply a default.
        if (SCROLL_TYPE_BEST == defaultScrollType) {
            commentAdapter.sortByHot();
            scrollApplied = true;
        } else if (SCROLL_TYPE_NEWEST == defaultScrollType) {
            commentAdapter.sortByNew();
            scrollApplied = true;
        }
    }

    // 接收删除评论post事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(final PostDeletedEvent event) {
        // Events for other posts are ignored; a deletion of this post closes the page.
        if (event.post._id != post._id) return;
        onBackPressed();
    }

    @Override
    public void onCommentSent(final Comment comment, final int mediaType) {
        if (isFinishing())
            return;
        // Clears the default sort and the uploaded ids right away, while the UI updates wait until
        // the upload dialog reports completion.
        defaultScrollType = 0;
        mediaIds.clear();
        videoList.clear();
        uploadDialog.setCompletionListener(new UploadDialog.CompletionListener() {
            @Override
            public void onSendSuccess() {
                if (isFinishing())
                    return;
                uploadDialog.dismiss();
                uploadDialog.setCancelable(true);
                inputBar.resetInput();

                if (FeatureGate.getInstance().shouldShow(QuestionDetailActivity.this, 2)) {
                    ToastUtil.show("发送成功");
                }
                // A mediaType of 0 or less is passed as 1.
                commentAdapter.addComment(comment, (mediaType > 0) ? mediaType : 1);
                // The review count is raised locally and the header redrawn without reloading.
                post.reviewCount++;
                refreshHeader();
                headerView.updateReviewCount(post);
            }
        });
    }

    @Override
    public void onSendError(Throwable err) {
        if (isFinishing())
            return;
        // On a send error the dialog closes and ErrorToaster reports the error.
        uploadDialog.dismiss();
        ErrorToaster.show(this, err);
    }

    /**
     * 重新加载问答信息
     */
    @Override
    public void reloadAnswers() {
        // Reloads without clearing the adapter, but lets the default sort apply again.
        loadAnswers(true);
    }

    public boolean isKeyboardVisible() {
        // False before initPresenter has created the watcher.
        return keyboardWatcher != null && keyboardWatcher.isKeyboardShown();
    }

    public void updateSortState(boolean isSortByHot) {
        if (navBar != null) {
            // The nav bar switch is selected when sorting by new, matching the scroll listener.
            navBar.getIvExtraOption().setSelected(!isSortByHot);
        }
        if (headerView != null) {
            headerView.setSortHighlight(isSortByHot);
        }

    }

    public void decrementReviewCount() {
        // Lowers the count but never below 0; 1 becomes 0, which also turns off load-more, and 0
        // stays 0.
        post.reviewCount = post.reviewCount - 1 > 0 ? post.reviewCount - 1 : 0;
        refreshHeader();
        if (post.reviewCount == 0) {
            refreshLayout.setEnableLoadMore(false);
        }
    }

}
