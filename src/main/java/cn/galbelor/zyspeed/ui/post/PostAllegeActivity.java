/*
 * Shows one post and lets the user either appeal against its topic or move it to another topic.
 * start() packs the post id, topic id and type into the intent, and onCreate reads them back
 * before calling super. initData binds the views, starts loadPost and wires the buttons. loadPost
 * renders the post into topic_summary and uses the post's status to pick which of three panels is
 * visible: the appeal reason box, the two choice buttons or the topic picker. The buttons, the
 * back key and the picker's result switch between those panels, and the picker fills selectedTopic
 * for the modify-topic request.
 */
package cn.galbelor.zyspeed.ui.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.post.PostAndCommentsRequest;
import cn.galbelor.zyspeed.background.data.post.PostDetailResponse;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.post.holder.PostViewHolder;
import cn.galbelor.zyspeed.ui.post.postdetail.VoiceDetailController;
import cn.galbelor.zyspeed.ui.publish.selecttopic.SelectTopicActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.izuiyou.network.ClientErrorException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import unnamed.BaseActivity;
import unnamed.ComplaintApi;
import unnamed.DebugLog;
import unnamed.DisplayUtil;
import unnamed.ErrorToaster;
import unnamed.PostViewFactory;
import unnamed.PostViewHolder2;
import unnamed.ToastUtil;
import unnamed.TopicApi;

public class PostAllegeActivity extends BaseActivity {

    /**
     * Taken from the launching intent. postId is sent in both the complaint and the modify-topic
     * request, while topicId is sent only with the complaint.
     */
    private long postId, topicId;
    /**
     * Starts as the "ctype" extra (default 1) and is replaced by the loaded post's local type once
     * loadPost succeeds. It is sent as the type in the modify-topic request.
     */
    private int postType;

    public static void start(Context context,long postId,long topicId,int ctype){
        Intent intent = new Intent(context,PostAllegeActivity.class);
        intent.putExtra("post_id",postId);
        intent.putExtra("topic_id",topicId);
        intent.putExtra("ctype",ctype);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Set only for posts whose local type is neither 2 nor 9.
     */
    private PostViewHolder postViewHolder;
    /**
     * Created only for type 2 posts, and released in onDestroy.
     */
    private VoiceDetailController voiceDetailController;

    private FrameLayout topicSummaryLayout;
    private EditText allegeContentInput;
    private Button submitAllegeButton;
    private Button submitTopicButton;
    private LinearLayout selectTopicLayout;
    private TextView selectTopicText;
    /**
     * True when the loaded post's status is anything other than -1. In that state the back key
     * leaves the screen instead of returning to the choice buttons.
     */
    private boolean isReviewed;

    @Override
    public int getLayoutId() {
        return R.layout.activity_allege_post;
    }


    @Override
    public String getPageName() {
        return "report";
    }

    @Override
    public void initData() {
        topicSummaryLayout = (FrameLayout)findViewById(R.id.topic_summary);
        allegeContentInput = (EditText)findViewById(R.id.text_allege_content);
        submitAllegeButton = (Button)findViewById(R.id.btn_submit_allege);
        modifyTopicButton = (Button)findViewById(R.id.btn_modify_topic);
        allegeTopicButton = (Button)findViewById(R.id.btn_allege_topic);
        submitTopicButton = (Button) findViewById(R.id.btn_submit_topic);
        buttonsLayout = (LinearLayout)findViewById(R.id.ll_buttons);
        allegeReasonLayout = (LinearLayout)findViewById(R.id.ll_allege_reason);
        selectTopicLayout = (LinearLayout)findViewById(R.id.select_topic);
        selectTopicText = (TextView) findViewById(R.id.textSelectTopic);

        // The choice buttons stay hidden until loadPost's callback decides which panel to show, so
        // nothing can be chosen before the post arrives.
        buttonsLayout.setVisibility(View.GONE);
        loadData();

        submitAllegeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = allegeContentInput.getText().toString();
                // Only the trimmed text is checked, so input made only of whitespace is rejected.
                // The untrimmed text is what gets submitted.
                if(TextUtils.isEmpty(content.trim())){
                    ToastUtil.show("请填写申诉理由");
                return;
                }else {
                    DebugLog.d("content:"+String.format("{content:\"%s\"}", content));
                }
                // Sends the complaint as kind "topic_complain" with the ids from the intent. On
                // success it shows a toast, hides the keyboard and closes the screen. Errors go to
                // ErrorToaster and leave the screen open, so the user can submit again.
                ComplaintApi.submit(topicId, postId, "topic_complain", 0, content, new ComplaintApi.Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        onComplained((Void)o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        ErrorToaster.handle(PostAllegeActivity.this, t);
                    }

                    public void onComplained(Void empty) {
                        ToastUtil.show("提交申诉成功");
                        DisplayUtil.hideKeyboard(PostAllegeActivity.this, allegeContentInput);
                        PostAllegeActivity.this.finish();
                    }

                });
            }
        });

        submitTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTopic is filled only by onActivityResult when the picker returns a
                // topic.
                if(selectedTopic == null){
                    ToastUtil.show("请选择话题");
                    return;
                }

                // 提交修改话题
                new TopicApi().modifyTopic(postId,  selectedTopic.topicID, postType)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyJson>() {
                            @Override
                            public void onNext(EmptyJson emptyJson) {
                                onSuccess(emptyJson);
                            }

                            public void onSuccess(EmptyJson emptyJson) {
                                ToastUtil.show("修改成功");
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A ClientErrorException shows its own message. Every other
                                // failure shows a generic network-error toast, and the screen
                                // stays open.
                                if (e instanceof ClientErrorException) {
                                    ToastUtil.show(e.getMessage());
                                } else {
                                    ToastUtil.show("网络错误");
                                }
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });

                // These run right after subscribing, not when the response arrives. The panel
                // returns to the choice buttons while the request is still running, and on success
                // finish() closes the screen.
                allegeReasonLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                selectTopicLayout.setVisibility(View.GONE);

            }
        });

        // Each of these handlers leaves exactly one of the three panels visible.
        modifyTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allegeReasonLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.GONE);
                selectTopicLayout.setVisibility(View.VISIBLE);
            }
        });

        allegeTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allegeReasonLayout.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.GONE);
                selectTopicLayout.setVisibility(View.GONE);
            }
        });

        selectTopicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the code that onActivityResult matches to read the chosen
                // topic.
                SelectTopicActivity.launch(PostAllegeActivity.this, 1, 0);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields are already set before any of
        // the base class's creation code runs.
        Intent intent = getIntent();
        postId = intent.getLongExtra("post_id",0l);
        topicId = intent.getLongExtra("topic_id",0l);
        postType = intent.getIntExtra("ctype",1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored, so any earlier selection and its label stay as they were.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == 1) {
            // return from select topic activity
            selectedTopic = (TopicInfoBean) data.getParcelableExtra("param_key_topic");
            updateTopicView();
        }
    }



    @Override
    public void onBackPressed() {
        // From the choice buttons, or on a reviewed post, the back key leaves the screen. On an
        // unreviewed post with the reason box or topic picker open, it returns to the choice
        // buttons instead.
        if(buttonsLayout.getVisibility() == View.VISIBLE){
            super.onBackPressed();
        }else {
            if(isReviewed){
                super.onBackPressed();
            }else {
                allegeReasonLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                selectTopicLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard every time the screen pauses, so it does not stay up over the
        // next screen.
        DisplayUtil.hideSoftInput(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voiceDetailController != null) {
            voiceDetailController.onDestroy();
        }
    }

    private LinearLayout buttonsLayout;
    private LinearLayout allegeReasonLayout;
    private Button modifyTopicButton;
    private Button allegeTopicButton;
    private TopicInfoBean selectedTopic;
    /**
     * Shows the chosen topic's name and marks the label as selected. It does nothing while no
     * topic is chosen.
     */
    private void updateTopicView() {
        if (selectedTopic != null) {
            selectTopicText.setText(selectedTopic.topicName);
            selectTopicText.setSelected(true);
        }
    }

    private void loadData(){
        loadPost();
    }

    private void loadPost() {

        // A missing extra reads as 0, so no request is made. The post area stays empty and all
        // three panels keep their initial state.
        if (postId <= 0) return;


        final PostAndCommentsRequest request = new PostAndCommentsRequest(postId);
        request.registerOnQueryPostFinishListener(new PostAndCommentsRequest.OnQueryPostFinishListener() {
            @Override
            public void onQueryPostFinish(PostDetailResponse response) {

                // Local type 2 gets the voice view and type 9 the answer view; any other type gets
                // the generic post view. The same bean is passed as both arguments of the
                // two-argument helpers.
                final PostDataBean data = response.getPostDataBean();
                if (data != null) {
                    postType = data.localPostType();
                    if(data.localPostType() == 2) {
                        addVoiceView(data,data);
                    }else if(data.localPostType() == 9){
                        addAnswerView(data,data);
                    }else {
                        addPostView(data);
                    }
                }else {
                    // A null post shows a toast and closes the screen. The return also keeps the
                    // status check below from reading a null bean.
                    ToastUtil.show("帖子不存在");
                    finish();
                    return;
                }

                // Status -1 shows the choice buttons, so the user can modify the topic or appeal.
                // Any other status, for example 0, goes straight to the reason box and sets
                // isReviewed, so the back key exits.
                if(data.status != -1){
                    isReviewed = true;
                    allegeReasonLayout.setVisibility(View.VISIBLE);
                    buttonsLayout.setVisibility(View.GONE);
                    selectTopicLayout.setVisibility(View.GONE);
                }else {
                    isReviewed = false;
                    allegeReasonLayout.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    selectTopicLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure only shows a toast. No panel visibility changes, so the choice buttons
                // stay hidden.
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    ToastUtil.show(e.getMessage());
                } else {
                    ToastUtil.show("帖子状态异常");
                }
            }
        });
        // The listener is registered before query() so that the response is delivered to it.
        request.query();
    }


    private void addPostView(PostDataBean data){

        // Skips beans with a negative id, and skips the work if the activity is already destroyed
        // or finishing by the time the response arrives.
        if (data == null || data._id < 0) return;
        if (isDestroyedOrFinishing()) return;

        // The holder is created against the content root with view type 1 and this page's name.
        // Its itemView is then attached to the same topic_summary frame that topicSummaryLayout
        // holds.
        postViewHolder = (PostViewHolder) PostViewFactory.create(this, (ViewGroup) findViewById(android.R.id.content),
                1, getPageName());
        postViewHolder.setPost(data);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.topic_summary);
        frameLayout.addView(postViewHolder.itemView);
    }

    private void addVoiceView(PostDataBean data , PostDataBean replyData) {

        if (data == null || replyData == null || data.getId() < 0) return;
        voiceDetailController = new VoiceDetailController(data, this, getPageName());
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.topic_summary);
        frameLayout.addView(voiceDetailController.getView());

    }

    private void addAnswerView(PostDataBean data , PostDataBean replyData){
        if (data == null || replyData == null || data.getId() < 0) return;
        // Uses its own page name rather than getPageName(), and passes the post's c_type to the
        // factory. If the factory returns null, nothing is added.
        final String pageName = "xxx_answer_question";

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.topic_summary);
        PostViewHolder2 viewHolder = PostViewFactory.create(this, frameLayout, data.c_type, pageName);
        if (viewHolder != null) {
            viewHolder.bind(data);
            frameLayout.addView(viewHolder.getView());
        }

    }




}
