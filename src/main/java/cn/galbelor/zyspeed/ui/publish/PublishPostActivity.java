/*
 * Lets the user compose a topic post from text, picked media, a vote, a link or a voice recording,
 * and hands it to DraftPublisher. Entry goes through launchWithCity, which refuses when five or
 * more drafts are pending; onCreate then asks the account service whether the user may post.
 * Topic, media and voice screens all return through onActivityResult by request code. Each topic
 * picked there, and each state restore, re-runs the server's forbidden check, which can continue
 * straight into doPublish. updateButtons keeps the tool buttons in line with what is attached, and
 * confirmExit asks before discarding input.
 */
package cn.galbelor.zyspeed.ui.publish;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.account.AccountService;
import cn.galbelor.zyspeed.api.topic.TopicService;
import cn.galbelor.zyspeed.background.topic.TopicHistoryRecordManager;
import cn.galbelor.zyspeed.json.WebPage;
import cn.galbelor.zyspeed.json.topic.QueryFobiddenJson;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.matisse.internal.entity.Item;
import cn.galbelor.zyspeed.ui.home.topic.voice.VoiceCreateActivity;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.publish.selecttopic.SelectTopicActivity;
import cn.galbelor.zyspeed.widget.sortable.SortableNinePhotoLayout;
import cn.galbelor.zyspeed.widget.topic.SelectTopicWithTips;

import com.izuiyou.network.ClientErrorException;
import com.linkedin.urls.Url;
import com.linkedin.urls.detection.UrlDetector;
import com.linkedin.urls.detection.UrlDetectorOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import unnamed.AlertDialogView;
import unnamed.AccountManager;
import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.ConfigManager2;
import unnamed.DataChangeCallback;
import unnamed.DisplayUtil;
import unnamed.DraftPublisher;
import unnamed.ErrorReporter;
import unnamed.ErrorToaster;
import unnamed.KeyboardWatcher;
import unnamed.LinkDialog;
import unnamed.MediaPicker;
import unnamed.PermissionCallback;
import unnamed.PermissionRequester;
import unnamed.ProgressHud;
import unnamed.ToastUtil;
import unnamed.UrlUtils;
import unnamed.VoteAdapter;
import unnamed.VoteDialog;

public class PublishPostActivity extends BaseActivity {
    private EditText etContent;
    private View bottomDivider;
    private SortableNinePhotoLayout photoLayout;
    private SelectTopicWithTips topicSelector;

    private Button addVoteButton;
    private Button addLinkButton;
    private Button addVoiceButton;
    private Button addVideoButton;

    private View voteArea;
    private VoteAdapter voteAdapter;

    private View linkArea;
    private Button addPicButton;
    private TextView urlText;

    private LinearLayout toolBar;
    private View toolBarSmall;
    private ImageView addPhotoSmallButton;
    private ImageView addVoiceSmallButton;
    private ImageView addLinkSmallButton;
    private ImageView addVoteSmallButton;
    private ImageView addVideoSmallButton;

    /**
     * Switches between the full toolbar and the small toolbar as the soft keyboard opens and
     * closes; attached in initData and detached in onDestroy.
     */
    private KeyboardWatcher keyboardWatcher;

    // 其它
    private TopicInfoBean _topic;
    /**
     * Set from the topic picker's result; a value of 1 makes a passing forbidden check go on to
     * call doPublish.
     */
    private int actionType;
    private String pageName;
    private String cityCode;
    /**
     * Last media result from the picker (request 10101), kept so it survives onSaveInstanceState
     * and can be fed back into photoLayout.
     */
    private List<Item> mediaItems;
    /**
     * Vote options confirmed in the vote dialog; null or empty both mean no vote, and every reader
     * here checks for both.
     */
    private ArrayList<String> voteOptions = new ArrayList<>();
    /**
     * Created on the first addVote click; until then, taps on the vote list do nothing.
     */
    private VoteDialog voteDialog;
    /**
     * Counts as user input in confirmExit, so a topic set here makes leaving ask for confirmation.
     */
    private boolean topicSelected;
    /**
     * Set only by a forbidden result from checkTopicForbidden and reset at the start of each
     * check; while true with a topic set, onPageShow shows a toast instead of publishing.
     */
    private boolean topicForbidden = false;

    public static void launch(Activity activity, TopicInfoBean topic, String pageName) {
        // Launches with an empty city code.
        launchWithCity(activity, topic, "", pageName);
    }

    public static void launchWithCity(Activity activity, TopicInfoBean topic, String cityCode,
            String pageName) {

        // Caps pending drafts: with 5 or more, only a toast is shown and no activity starts.
        if (ConfigManager2.getDraftCount() >= 5) {
            ToastUtil.showToast("你的待发内容过多，请稍后再试");
            return;
        }

        Intent intent = new Intent(activity, PublishPostActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("page", pageName);
        bundle.putParcelable("s_key_topic", topic);
        bundle.putString("key_topic_city_code", cityCode);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the failure path matters; a successful user check does nothing and the page stays
        // usable.
        ApiClient.create(AccountService.class)
                .checkUserEnable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override public void onError(Throwable e) {
                        if (e instanceof ClientErrorException) {
                            ClientErrorException clientError = (ClientErrorException) e;
                            // -32 时弹出服务端提示，关闭后结束页面
                            if (clientError.errCode() == -32) {
                                if (!isDestroyedOrFinishing()) {
                                    ErrorToaster.showErrorDialog(PublishPostActivity.this,
                                            clientError.errMessage(), clientError.errData(),
                                            new Action0() {
                                                @Override public void call() {
                                                    PublishPostActivity.this.finish();
                                                }
                                            });
                                }
                            } else {
                                ErrorToaster.showError(PublishPostActivity.this, e);
                            }
                        } else {
                            ErrorToaster.showError(PublishPostActivity.this, e);
                        }
                    }

                    @Override public void onCompleted() {}

                    @Override public void onNext(JSONObject jsonObject) {}
                });
    }

    /**
     * A topic with topicID 0 is dropped, so _topic stays null and doPublish later asks the user to
     * pick one. Always returns true, even with no extras.
     */
    @Override public boolean checkArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            TopicInfoBean topic = bundle.getParcelable("s_key_topic");
            if (null != topic && 0 != topic.topicID) {
                _topic = topic;
            }
            cityCode = bundle.getString("key_topic_city_code");
            pageName = bundle.getString("page");
        }
        return true;
    }

    @Override public int getLayoutId() {
        return R.layout.activity_publish_post;
    }

    @Override public void getViews() {
        // ButterKnife binds the @OnClick handlers; the views are still looked up by hand just
        // below.
        ButterKnife.bind(this);
        etContent = (EditText) findViewById(R.id.etContent);
        bottomDivider = findViewById(R.id.bottomDivideLineFlag);
        photoLayout = (SortableNinePhotoLayout) findViewById(R.id.viewPictures);
        topicSelector = (SelectTopicWithTips) findViewById(R.id.select_topic_with_tip);
        addVoteButton = (Button) findViewById(R.id.ivAddVote);
        addLinkButton = (Button) findViewById(R.id.ivAddLink);
        addVoiceButton = (Button) findViewById(R.id.ivAddVoice);
        addVideoButton = (Button) findViewById(R.id.ivAddVideo);
        voteArea = findViewById(R.id.viewVoteArea);
        // Hidden until addVote confirms at least one option.
        voteArea.setVisibility(View.GONE);
        voteAdapter = new VoteAdapter(this, voteArea,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        if (voteDialog != null) {
                            voteDialog.setOptions(voteOptions);
                            voteDialog.show();
                        }
                    }
                });

        // Clearing the vote sets voteOptions to null, which updateButtons and the publish checks
        // treat the same as an empty list.
        voteAdapter.setOnClearListener(new VoteAdapter.OnClearListener() {
            @Override public void onClear() {
                voteOptions.clear();
                voteOptions = null;
                updateButtons();
            }
        });

        linkArea = findViewById(R.id.rlLinkArea);
        addPicButton = (Button) findViewById(R.id.bnAddPic);
        urlText = (TextView) findViewById(R.id.tvUrl);
        toolBar = (LinearLayout) findViewById(R.id.toolBar);
        // Both toolbars start hidden; keyboardWatcher shows one of them once it reports the
        // keyboard state.
        toolBar.setVisibility(View.GONE);
        toolBarSmall = findViewById(R.id.toolBarSmall);
        toolBarSmall.setVisibility(View.GONE);
        addPhotoSmallButton = (ImageView) findViewById(R.id.iv_add_photo_small);
        addVoiceSmallButton = (ImageView) findViewById((R.id.iv_add_voice_small));
        addLinkSmallButton = (ImageView) findViewById(R.id.iv_add_url_small);
        addVoteSmallButton = (ImageView) findViewById(R.id.iv_add_vote_small);
        addVideoSmallButton = (ImageView) findViewById(R.id.iv_add_video_small);
        // 200毫秒延迟打开键盘
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override public void call() {
                if (!isDestroyedOrFinishing()) {
                    DisplayUtil.showKeyboard(etContent, PublishPostActivity.this);
                }
            }
        }, 200L, TimeUnit.MILLISECONDS);
    }

    @Override public void finish() {
        super.finish();
        // Applies the slide-out-to-bottom animation to every exit path, since they all go through
        // finish.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override public void initData() {

        topicSelector.setListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Request code 1 is handled in onActivityResult, which stores the picked topic and
                // re-checks it.
                SelectTopicActivity.launch(PublishPostActivity.this, 1, 0);
            }
        });

        refreshTopic();

        keyboardWatcher = new KeyboardWatcher();
        keyboardWatcher.setListener(new KeyboardWatcher.Listener() {
            @Override
            public void onKeyboardChanged(boolean visible, int height, int orientation) {

                // Keyboard up shows the compact toolbar, keyboard down the full one; the bottom
                // divider is hidden in both cases.
                if (visible) {
                    toolBar.setVisibility(View.GONE);
                    toolBarSmall.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.GONE);
                } else {
                    toolBar.setVisibility(View.VISIBLE);
                    toolBarSmall.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                }
            }
        });

        keyboardWatcher.attach(this);
    }

    @Override public void initPresenter() {
        // Keeps the plus tile in the grid, and every change to the grid refreshes the tool
        // buttons.
        photoLayout.setKeepPlusIcon(true);
        photoLayout.setOnChangeListener(new DataChangeCallback() {
            @Override public void onDataChanged() {
                updateButtons();
            }
        });
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable("param_key_topic", _topic);
            outState.putInt("PARAM_ACTION_TYPE", actionType);
            outState.putString("key_topic_city_code", cityCode);
            outState.putString("page", pageName);
            // Unsent text and the picked media are saved along with the topic and launch extras;
            // the media list is copied into a new ArrayList for putParcelableArrayList.
            outState.putString("bundle_content", etContent.getText().toString());
            if (mediaItems != null) {
                outState.putParcelableArrayList("bundle_media_list",
                        new ArrayList<>(mediaItems));
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        _topic = savedInstanceState.getParcelable("param_key_topic");
        actionType = savedInstanceState.getInt("PARAM_ACTION_TYPE");
        mediaItems = savedInstanceState.getParcelableArrayList("bundle_media_list");
        cityCode = savedInstanceState.getString("key_topic_city_code");
        pageName = savedInstanceState.getString("page");
        String content = savedInstanceState.getString("bundle_content");
        if (content != null) {
            etContent.setText(content);
        }
        // Runs the server check again for the restored topic; if the restored actionType is 1 and
        // the topic is allowed, this goes on to publish.
        checkTopicForbidden();
        if (mediaItems != null) {
            photoLayout.setData(mediaItems);
        }
        updateButtons();
    }

    @OnClick public void addImage(View v) {

        // Asks for storage and camera permission, then opens the picker with request code 10101.
        // When items are already selected they are passed along so the picker starts from the
        // current selection.
        PermissionRequester.request(this, new PermissionCallback() {
            @Override public void onGranted() {
                List<Item> items = photoLayout.getSelectedItems();
                if (items.size() == 0) {
                    MediaPicker.pick(PublishPostActivity.this, 10101);
                } else {
                    MediaPicker.pick(PublishPostActivity.this, 10101,
                            items);
                }
            }

            @Override public void onDenied(List<String> objectList, boolean showPrompt) {
                ToastUtil.showToast("没有权限，无法选择大图和视频");
            }

            @Override public void onRationale() {}
        })
                .rationale("打开存储权限后才可以正常选择大图和视频")
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .retryOnDeny(true)
                .start();
    }

    @OnClick public void showKeyboard(View v) {
        DisplayUtil.showKeyboard(etContent, this);
    }

    /**
     * Each click builds a fresh dialog whose confirm replaces voteOptions with the returned list.
     */
    @OnClick public void addVote(View v) {
        voteDialog = new VoteDialog(this, new VoteDialog.OnConfirmListener() {
            @Override public void onConfirm(List<String> options) {
                voteOptions = (ArrayList<String>) options;
                if (voteOptions != null && voteOptions.size() > 0) {
                    voteAdapter.setData(voteOptions);
                    voteAdapter.notifyDataChanged();
                    // 调整Height
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voteArea.getLayoutParams();
                    // Sizes the vote area to one item_height per option plus divide_space_10. For
                    // example, with 3 options, a 48 px item height and 10 px spacing, the area
                    // becomes 3 × 48 + 10 = 154 px.
                    params.height =
                            (int) (getResources().getDimensionPixelSize(R.dimen.item_height) * voteOptions.size()
                                    + getResources().getDimensionPixelOffset(R.dimen.divide_space_10));
                    voteArea.setLayoutParams(params);
                }
                updateButtons();
            }
        });
        voteDialog.show();
    }

    @OnClick public void clickVoice(View v) {
        // Needs storage and audio-recording permission. The voice screen gets the current text,
        // topic and city, and its OK result (request 111) finishes this page as well.
        PermissionRequester.request(this, new PermissionCallback() {
            @Override public void onGranted() {
                String topicName = null;
                long topicId = 0L;
                if (_topic != null) {
                    topicName = _topic.topicName;
                    topicId = _topic.topicID;
                }
                String content = etContent.getText().toString();
                VoiceCreateActivity.launch(PublishPostActivity.this,
                        getIntent().getExtras().getString("page"), "from_main", _topic,
                        content, cityCode, 111);
            }

            @Override public void onDenied(List<String> objectList, boolean showPrompt) {
                ToastUtil.showToast("拒绝权限后无法录声音");
            }

            @Override public void onRationale() {}
        })
                .rationale("发声音帖需要录音和写文件权限")
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                .retryOnDeny(true)
                .start();
    }

    @OnClick public void clickVideo(View v) {
    }

    @OnClick public void addLink(View v) {
        // Passing true always opens the link dialog, prefilled with the clipboard URL when there
        // is one.
        checkClipboardLink(true);
    }

    @OnClick public void editLink(View v) {
        showLinkDialog("");
    }

    @OnClick public void deleteLink(View v) {
        clearLink();
    }

    /**
     * With reselect false, a valid clipboard URL opens the dialog only if it differs, ignoring
     * case, from the URL stored under key_last_show_url, which it then records, so each copied
     * link prompts once. With reselect true the dialog always opens, with the clipboard URL or
     * blank.
     */
    private void checkClipboardLink(boolean reselect) {
        String url = readClipboardUrl();
        if (!TextUtils.isEmpty(url) && UrlUtils.isUrl(url)) {
            SharedPreferences preferences = AccountManager.getPreferences();
            String lastUrl = preferences.getString("key_last_show_url", null);
            if (!url.equalsIgnoreCase(lastUrl) && !reselect) {
                // 没有缓存的网址，直接显示弹窗
                preferences.edit().putString("key_last_show_url", url).apply();
                showLinkDialog(url);
            } else if (reselect) {
                showLinkDialog(url);
            }
        } else if (reselect) {
            showLinkDialog("");
        }
    }

    private void showLinkDialog(String url) {
        LinkDialog linkDialog = new LinkDialog(this, new LinkDialog.OnConfirmListener() {
            // The typed text is reduced to the first URL found in it before validation; text with
            // no URL gets a toast and the link area is hidden.
            @Override public void onConfirm(String url) {
                url = extractUrl(url);
                if (!TextUtils.isEmpty(url) && UrlUtils.isUrl(url)) {
                    urlText.setText(url);
                    linkArea.setVisibility(View.VISIBLE);
                    updateButtons();
                } else {
                    ToastUtil.showToast("链接不符合规则，请重新输入");
                    linkArea.setVisibility(View.GONE);
                }
            }
        });
        // With no URL passed in, the dialog is prefilled with the link already attached, if
        // urlText holds one.
        if (TextUtils.isEmpty(url)) {
            String text = urlText.getText().toString();
            if (UrlUtils.isUrl(text)) {
                url = text;
            }
        }
        linkDialog.setUrl(url);
        linkDialog.show();
    }

    private void clearLink() {
        urlText.setText("");
        linkArea.setVisibility(View.GONE);
        // Also resets the content hint, then re-enables the voice buttons through updateButtons if
        // nothing else is attached.
        etContent.setHint("发布帖子");
        updateButtons();
    }

    /**
     * Returns the first URL inside the trimmed text of the first clipboard item, or null when the
     * clipboard is unavailable, empty, not text or has no URL. Any exception is reported and
     * yields null.
     */
    private String readClipboardUrl() {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    CharSequence txt = clipData.getItemAt(0).getText();
                    if (txt != null) {
                        return extractUrl(txt.toString().trim());
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return null;
    }

    private String extractUrl(String url) {
        // BRACKET_MATCH lets the detector handle URLs wrapped in brackets. Only the first match is
        // returned, so text holding two links keeps the first; null when none is found.
        UrlDetector parser = new UrlDetector(url, UrlDetectorOptions.BRACKET_MATCH);
        List<Url> found = parser.detect();
        if (found.isEmpty()) {
            return null;
        }
        return found.get(0).toString();
    }

    /**
     * Time of the last accepted onPageShow, in milliseconds, used to drop repeat calls.
     */
    private long lastClickTime = 0L;

    /**
     * Ignores calls within 1000 ms of the last accepted one. For example, calls at t = 0 and t =
     * 400 ms run only the first; a call at t = 1200 ms runs again, because the timestamp only
     * moves when a call is accepted.
     */
    @Override public void onPageShow() {
        long now = System.currentTimeMillis();
        long deltaTime = now - lastClickTime;
        if (deltaTime < 1000) {
            return;
        } else {
            lastClickTime = now;
        }
        // With a forbidden topic the post is blocked here; otherwise doPublish does the remaining
        // checks.
        if (topicForbidden && _topic != null) {
            ToastUtil.showToast("您在该话题内被禁止发帖，请尝试其他话题");
        } else {
            doPublish();
        }
    }

    @Override public boolean isImmersiveSupported() {
        return false;
    }

    @Override public void onBackPressed() {
        confirmExit();
    }

    @Override public void onResume() {
        super.onResume();

        // A topic that is present on resume, from the launch extras or the picker, marks the page
        // as having input and is redrawn in the selector.
        if (null != _topic) {
            topicSelected = true;
            refreshTopic();
        }
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (photoLayout != null) {
            photoLayout.clear();
        }

        if (keyboardWatcher != null) {
            keyboardWatcher.detach();
        }
    }

    private void refreshTopic() {
        if (null != _topic) {
            topicSelector.setData(_topic);
        }
    }

    private void updateButtons() {
        // Photo, vote and link buttons are always enabled. Voice is allowed only when no photo,
        // vote option or link is attached, and video is disabled once the grid holds 9 or more
        // items, e.g. 9 selected items turn both video buttons off.
        addPicButton.setEnabled(true);
        addPhotoSmallButton.setEnabled(true);

        addVoteButton.setEnabled(true);
        addVoteSmallButton.setEnabled(true);

        addLinkButton.setEnabled(true);
        addLinkSmallButton.setEnabled(true);

        boolean addedPhoto = !photoLayout.getSelectedItems().isEmpty();
        boolean addedVote = voteOptions != null && voteOptions.size() > 0;
        boolean addedLink = !TextUtils.isEmpty(urlText.getText().toString());
        if (addedPhoto || addedVote || addedLink) {
            addVoiceSmallButton.setEnabled(false);
            addVoiceButton.setEnabled(false);
        } else {
            addVoiceSmallButton.setEnabled(true);
            addVoiceButton.setEnabled(true);
        }

        boolean disableVideo = photoLayout.getSelectedItems().size() >= 9;
        addVideoButton.setEnabled(!disableVideo);
        addVideoSmallButton.setEnabled(!disableVideo);
    }

    private void confirmExit() {
        // A back press first closes a cancelable dialog if one is showing, and does nothing else.
        if (AlertDialogView.dismissIfCancelable(this)) {
            return;
        }
        String text = etContent.getText().toString().trim();

        String url = urlText.getText().toString();

        WebPage add_shouc_data = null;
        if (!TextUtils.isEmpty(url)) {
            add_shouc_data = new WebPage();
            add_shouc_data.linkType = 0;
            add_shouc_data.url = url;
            add_shouc_data.title = url;
        }

        // Leaves at once only when there is no text, no media, no vote option, no selected topic
        // and no link; anything else needs a confirmation.
        if (!(TextUtils.isEmpty(text)
                && photoLayout.getSelectedItems().isEmpty()
                && (voteOptions == null || voteOptions.size() <= 0)
                && !topicSelected
                && add_shouc_data == null)) {
            AlertDialogView.showDialog("提示", "确定放弃发布？", this, new AlertDialogView.AlertCallback() {
                @Override public void onResult(boolean confirm) {
                    if (confirm) {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

    private void doPublish() {

        // Without a topic, opens the picker with request code 1; the topic record is added to the
        // select history before the content check runs.
        if (null == _topic) {
            ToastUtil.showToast("请添加话题");
            SelectTopicActivity.launch(this, 1, 1);
            return;
        } else {
            TopicHistoryRecordManager.getInstance(
                    TopicHistoryRecordManager.Type.kSelect).insert(_topic);
        }

        String content = etContent.getText().toString().trim();
        List<LocalMedia> medias = photoLayout.getLocalMedias();
        String url = urlText.getText().toString();

        WebPage add_shouc_data = null;
        if (!TextUtils.isEmpty(url)) {
            add_shouc_data = new WebPage();
            add_shouc_data.linkType = 0;
            add_shouc_data.url = url;
            add_shouc_data.title = url;
        }

        // At least one of trimmed text, media, vote options or link is required.
        if (TextUtils.isEmpty(content)
                && (medias == null || medias.isEmpty())
                && (voteOptions == null || voteOptions.isEmpty())
                && add_shouc_data == null) {
            ToastUtil.showToast("请输入帖子内容");
            return;
        }
        // Hands everything to DraftPublisher with the launch page name, closes the keyboard and
        // finishes; the upload itself does not happen in this activity.
        DraftPublisher.publish(getIntent().getExtras().getString("page"),
                content, _topic, voteOptions, medias, url, 0, add_shouc_data, 1);
        // 隐藏键盘
        DisplayUtil.hideKeyboard(this);
        finish();
    }

    /**
     * Marks a topic as chosen, redraws the selector and clears the forbidden flag before asking
     * the server. The request body is {"tid": topicID}, or an empty object when there is no topic.
     * The progress HUD is dismissed on both error and result, and an error leaves the topic
     * allowed.
     */
    public void checkTopicForbidden() {
        topicSelected = true;
        refreshTopic();
        topicForbidden = false;

        ProgressHud.showHud(this);

        JSONObject jsonObject = new JSONObject();
        try {
            if (_topic != null) {
                jsonObject.put("tid", _topic.topicID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.create(TopicService.class)
                .isForbidden(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override public void onError(Throwable e) {
                        ProgressHud.dismissHud(PublishPostActivity.this);
                    }

                    @Override public void onNext(Object queryFobiddenJson) {
                        handleResult((QueryFobiddenJson) queryFobiddenJson);
                    }

                    public void handleResult(QueryFobiddenJson json) {
                        ProgressHud.dismissHud(PublishPostActivity.this);
                        // A forbidden answer shows a toast and sets topicForbidden. Otherwise, an
                        // actionType of 1 from the topic picker continues straight into doPublish.
                        if (json != null && json.isFobidden) {
                            ToastUtil.showToast("您在该话题内被禁止发帖，请尝试其他话题");
                            topicForbidden = true;
                        } else if (actionType == 1) {
                            doPublish();
                        }
                    }

                    @Override public void onCompleted() {}
                });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is ignored whatever its result, and every other code is ignored unless
        // the result is RESULT_OK.
        if (100 == requestCode) {
            return;
        }

        if (RESULT_OK != resultCode) {
            return;
        }

        if (1 == requestCode) {
            // Topic picker result: replaces the topic and action type, then re-checks the new
            // topic on the server.
            _topic = data.getParcelableExtra("param_key_topic");
            actionType = data.getIntExtra("PARAM_ACTION_TYPE", 0);
            checkTopicForbidden();
        } else if (10101 == requestCode) {
            // Media picker result: a null list leaves the grid untouched, but the buttons are
            // refreshed either way.
            mediaItems = MediaPicker.getResultItems(data);
            if (mediaItems != null) {
                photoLayout.setData(mediaItems);
            }
            updateButtons();
        } else if (111 == requestCode) {
            // The voice screen finished successfully, so this page closes too.
            finish();
        }
    }
}
