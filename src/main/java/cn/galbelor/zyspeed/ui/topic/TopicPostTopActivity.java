/*
 * Lets a user pin a post to the top of its topic with a title and a cover image. onCreate reads
 * the post, a preset image id and a title from the intent, then starts initImages. initImages
 * takes the image list from the cached top_image config or fetches it, fills the horizontal
 * gallery and picks the first selection. initData shows the post through a view holder and queries
 * full post details when the post lacks topic info. onPageShow submits the pin using the preset
 * image, a gallery image or an uploaded local image; on success it posts a TopicDetail.TopPostInfo
 * on EventBus and finishes.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.post.PostAndCommentsRequest;
import cn.galbelor.zyspeed.background.data.post.PostDetailResponse;
import cn.galbelor.zyspeed.background.topic.TopicDetail;
import cn.galbelor.zyspeed.json.topic.TopImageConfigJson;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.post.holder.AnmsPostViewHolder;
import cn.galbelor.zyspeed.ui.post.holder.PostViewHolder;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.izuiyou.network.ClientErrorException;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.ConfigCache;
import unnamed.ConfigEntry;
import unnamed.DebugLog;
import org.greenrobot.eventbus.EventBus;
import rx.Observable;
import unnamed.GalleryAdapter;
import unnamed.GsonUtils;
import unnamed.ImageConfigRepository;
import rx.Subscriber;
import unnamed.ImageUrls;
import unnamed.MediaUploader;
import unnamed.PostViewFactory;
import unnamed.PostViewHolder2;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import unnamed.ToastUtil;
import unnamed.TopicApi;
import unnamed.UploadResultCallback;

/**
 * 话题帖子置顶
 */
public class TopicPostTopActivity extends BaseActivity implements GalleryAdapter.OnItemSelectedListener, PostAndCommentsRequest.OnQueryPostFinishListener {
    private TopicApi topApi;
    private PostDataBean post;
    private long topicId;

    private PostViewHolder2 postViewHolder;
    private PostAndCommentsRequest postRequest;
    /**
     * Keeps the post-details query to a single call, because bindPostView runs again when that
     * query's result arrives.
     */
    private boolean postQueried;
    /**
     * Preset cover image id from the intent. When it is above 0 and not found in the gallery list,
     * onPageShow pins it directly.
     */
    private long imageId;
    private String topText;

    private Handler handler;
    private MediaUploader mediaUploader;
    /**
     * Set when the image list arrives. onPageShow does nothing until then, which also means
     * imageIds is set whenever onPageShow gets past its first check.
     */
    private boolean configLoaded;

    private List<TopImageConfigJson.ImageId> imageIds;
    private ImageConfigRepository imageConfigRepo;
    /**
     * Uri of the last gallery selection, used as the upload source when that selection is not a
     * config image.
     */
    private Uri imageUri;
    /**
     * Selected gallery position; -1 means the preset imageId is used instead of a gallery entry.
     */
    private int currentIndex = -1;

    private EditText titleEdit;
    RecyclerView.LayoutManager imageLayoutManager;
    private GalleryAdapter imageAdapter;

    ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_top;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        post = getIntent().getParcelableExtra("post");
        // start adds no topic_id extra, so launches through it leave this at 0.
        topicId = getIntent().getLongExtra("topic_id", 0);
        imageId = getIntent().getLongExtra("image_id", 0);
        topText = getIntent().getStringExtra("top_text");

        topApi = new TopicApi();
        imageConfigRepo = new ImageConfigRepository();
        // The image list is requested after super.onCreate. Its result is observed on the main
        // thread and fills imageAdapter.
        super.onCreate(savedInstanceState);

        initImages();
    }

    @Override
    public void initData() {
        titleEdit = ((EditText) findViewById(R.id.title_topic));
        if (!TextUtils.isEmpty(topText)) {
            titleEdit.setText(topText);
        }

        imageLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imageAdapter = new GalleryAdapter(this, this);
        RecyclerView gallery = (RecyclerView) findViewById(R.id.recycler_gallery);
        gallery.setLayoutManager(imageLayoutManager);
        gallery.setAdapter(imageAdapter);

        handler = new Handler(Looper.getMainLooper());

        // The request is keyed by the post id. This activity receives onQueryPostFinish or
        // onFailure and unregisters in onDestroy.
        postRequest = new PostAndCommentsRequest(post._id);
        postRequest.registerOnQueryPostFinishListener(this);
        bindPostView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mediaUploader exists only after onPageShow has started an upload.
        if (mediaUploader != null) {
            mediaUploader.abort();
        }
        postRequest.unregisterOnQueryPostFinishListener();
    }

    @Override
    public String getPageName() {
        return "topicdetail";
    }

    @Override
    public void onPageShow() {
        // Nothing is submitted until the post carries a topic and the image list has loaded.
        if (post.topicInfo == null || post.topicInfo.topicID == 0 || !configLoaded) {
            return;
        }

        if (titleEdit.getText().toString().length() == 0) {
            ToastUtil.show("请输入置顶标题");
            return;
        }

        // Priority is: the preset image when no gallery item is selected, then the selected config
        // image's big id, then the selected Uri as an uploaded local file. For example, a preset
        // id of 55 missing from the list leaves currentIndex at -1, so 55 is pinned directly.
        if (currentIndex < 0 && imageId > 0) {
            topPostWithImage(imageId);
        } else if (currentIndex < imageIds.size()) {
            topPostWithImage(imageIds.get(currentIndex).bigImageId);
        } else if (imageUri != null) {
            LocalMedia lm = new LocalMedia();
            lm.type = 2;
            lm.path = imageUri.getPath();

            ArrayList<LocalMedia> localMedias = new ArrayList<LocalMedia>(1);
            localMedias.add(lm);
            mediaUploader = new MediaUploader();

            mediaUploader.upload(localMedias, "", null, new UploadResultCallback() {
                @Override
                public void onUploadFailure(Throwable e) {
                    ToastUtil.show("上传失败");
                }

                @Override
                public void onUploadSuccess(List<Long> images, List<Long> videos, ArrayList<LocalMedia> localMedias) {
                    // Only the first uploaded image id is pinned; an empty id list does nothing.
                    if (images.size() > 0) {
                        topPostWithImage(images.get(0));
                    }
                }
            });
        }
    }

    @Override
    public boolean isImmersiveSupported() {
        return false;
    }

    @Override
    public void onItemSelected(int current, int last) {
        // The highlight is toggled only on rows that are currently laid out; findViewByPosition
        // returns null for the others.
        View lastView = imageLayoutManager.findViewByPosition(last);
        if (lastView != null) {
            lastView.findViewById(R.id.image_container).setSelected(false);
        }
        View currentView = imageLayoutManager.findViewByPosition(current);
        if (currentView != null) {
            currentView.findViewById(R.id.image_container).setSelected(true);
        }

        // Positions inside the config list use that entry's big-image URL. Other positions keep
        // the adapter's Uri, and a null Uri leaves the previous selection in place.
        Uri u = imageAdapter.getUri(current);
        if (current < imageIds.size()) {
            String url = ImageUrls.fromImageId(imageIds.get(current).bigImageId).getUrl();
            DebugLog.log("url:" + url);
            u = Uri.parse(url);
        }

        if (u != null) {
            imageUri = u;
            currentIndex = current;
        }
    }

    private void topPostWithImage(final long imageId) {
        final long pid = this.post._id;
        // When a post is present, the topic id comes from the post's topic info rather than from
        // the intent extra.
        final long topicId = this.post == null ? this.topicId : this.post.topicInfo.topicID;
        final String title = String.valueOf(this.titleEdit.getText().toString());
        topApi.setTopPost(topicId, pid, title, imageId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only ClientErrorException messages are shown; other failures produce no
                        // toast.
                        if (e instanceof ClientErrorException) {
                            ToastUtil.show(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        ToastUtil.show("置顶成功");

                        // Subscribers to TopPostInfo receive the pinned image id, post id and
                        // title.
                        TopicDetail.TopPostInfo topPost = new TopicDetail.TopPostInfo();
                        topPost.img_id = imageId;
                        topPost.pid = pid;
                        topPost.text = title;
                        EventBus.getDefault().post(topPost);

                        finish();
                    }
                });
    }

    private void bindPostView() {
        post.imgList.size();
        // A nonzero xMember id selects the anonymous holder; any other post gets the regular
        // PostViewHolder.
        if (post.xMember != null && post.xMember.id != 0) {
            postViewHolder = (AnmsPostViewHolder) PostViewFactory.create(this, (ViewGroup) findViewById(android.R.id.content), 12, this.getPageName());
        } else {
            postViewHolder = (PostViewHolder) PostViewFactory.create(this, (ViewGroup) findViewById(android.R.id.content), 1, this.getPageName());
        }

        ((FrameLayout) findViewById(R.id.topic_summary)).removeAllViews();
        // The summary frame is cleared first, so a rebind after the query shows only the new view.
        // The regular holder is filled with setPost and the anonymous holder with bind.
        if (post != null && postViewHolder instanceof PostViewHolder) {
            ((PostViewHolder)postViewHolder).setPost(post);
            ((FrameLayout) findViewById(R.id.topic_summary)).addView(postViewHolder.itemView);
        }

        if (post != null && postViewHolder instanceof AnmsPostViewHolder) {
            postViewHolder.bind(post);
            ((FrameLayout) findViewById(R.id.topic_summary)).addView(postViewHolder.itemView);
        }

        // Only a post without topic info triggers the details query, and postQueried stops a
        // second query when onQueryPostFinish calls back into this method.
        if ((post.topicInfo == null || post.topicInfo.topicID == 0) && postRequest != null && !postQueried) {
            postQueried = true;
            postRequest.query();
        }
    }

    private void initImages() {
        // Reads the cached top_image config entry; the Boolean input only starts the chain and is
        // ignored.
        final Func1<Boolean, ConfigEntry> imagesMapper =
                new Func1<Boolean, ConfigEntry>() {
                    @Override
                    public ConfigEntry call(Boolean loadNet) {
                        return ConfigCache.get("top_image");
                    }
                };
        final Func1<ConfigEntry, Observable<TopImageConfigJson>> topImagesMapper =
                new Func1<ConfigEntry, Observable<TopImageConfigJson>>() {
                    @Override
                    public Observable<TopImageConfigJson> call(ConfigEntry configEntry) {
                        // A non-empty cached value is parsed with Gson; otherwise the list is
                        // fetched through imageConfigRepo.
                        if (configEntry != null && !TextUtils.isEmpty(configEntry.value)) {
                            return Observable.just((TopImageConfigJson) GsonUtils.fromJson(configEntry.value, TopImageConfigJson.class));
                        } else {
                            return imageConfigRepo.fetchTopImages(0);
                        }


                    }
                };
        // The map and flatMap steps run on an io thread, and the result is observed on the main
        // thread, where views are changed.
        Observable.just(true)
                .map(imagesMapper)
                .subscribeOn(Schedulers.io())
                .flatMap(topImagesMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopImageConfigJson>() {

                    @Override
                    public void onCompleted() {

                    }

                    // On failure configLoaded stays false, so onPageShow never submits.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TopImageConfigJson topImages) {
                        configLoaded = true;
                        imageIds = topImages.imageIdList;
                        List<Uri> images = new ArrayList<Uri>();
                        // If the preset imageId equals some entry's bigImageId, that position
                        // becomes the first selection.
                        int imageIndex = indexOfImage(imageId);
                        DebugLog.log("imageIndex:" + imageIndex);
                        if (imageIndex >= 0) {
                            currentIndex = imageIndex;
                        }

                        for (int i = 0; i < imageIds.size(); i++) {
                            images.add(Uri.parse(ImageUrls.fromImageId(imageIds.get(i).smallImageId).getUrl()));
                        }
                        imageAdapter.setData(images, currentIndex);

                        // With no match, a positive preset keeps -1 so the preset is used;
                        // otherwise the first gallery item is selected. For example, imageId 0
                        // gives currentIndex 0.
                        if (currentIndex >= 0) {
                            ImageUrls.fromImageId(imageIds.get(currentIndex).bigImageId).getUrl();
                        } else if (imageId > 0) {
                            currentIndex = -1;
                        } else {
                            currentIndex = 0;
                        }
                    }
                });
    }

    /**
     * Linear search on bigImageId that returns the first matching position, or -1 when there is
     * none.
     */
    private int indexOfImage(long imageId) {
        for (int i = 0; i < imageIds.size(); i++) {
            if (imageIds.get(i).bigImageId == imageId) {
                return i;
            }
        }
        return -1;
    }

    public static void start(Context context, PostDataBean post, long imageId, String topText) {
        Intent intent = new Intent(context, TopicPostTopActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("image_id", imageId);
        intent.putExtra("top_text", topText);

        context.startActivity(intent);
    }

    @Override
    public void onQueryPostFinish(PostDetailResponse response) {
        // A fresh post replaces the current one and is rebound, and postQueried keeps bindPostView
        // from querying again.
        if (response.getPostDataBean() != null) {
            post = response.getPostDataBean();
            bindPostView();
        }else{
            ToastUtil.showError("帖子信息异常");
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        // Shows the failure's own message, or a generic post-info error when there is no message.
        if(throwable != null && !TextUtils.isEmpty(throwable.getMessage())){
            ToastUtil.showError(throwable.getMessage());
        }else{
            ToastUtil.showError("帖子信息异常");
        }
    }
}
