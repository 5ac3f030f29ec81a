/*
 * Drives publishing an answer to a question and reports each stage to the attached view, which
 * must be a PublishView since getView() is cast to it. Without media the answer is created at
 * once; otherwise MediaUploader uploads the items first, the view shows per-item progress, and the
 * returned video ids go into createAnswer. A created answer's id is kept in lastAnswerId for
 * loadShareLink, and the view starts its publish countdown. Every view call is guarded by
 * isViewAttached, so work finishing after detachView updates nothing on screen.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.home.answer.data.bean.CreateAnswerJson;
import cn.galbelor.zyspeed.ui.home.answer.data.bean.InvitationListBean;
import cn.galbelor.zyspeed.ui.media.LocalMedia;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 回答发布的Presenter
 */

public class AnswerPublishPresenter extends MvpPresenter<MvpView> {

    /**
     * Set only when media is uploaded; cancelUpload aborts whichever upload started last.
     */
    private MediaUploader mediaUploader;
    private AnswerRepository answerRepository = new AnswerRepository();
    private long lastAnswerId;

    public void publishAnswer(final long qid,
                              final String content,
                              final String src,
                              final List<LocalMedia> medias,
                              final String tag) {

        // medias must be non-null; an empty list skips the upload step entirely.
        if (medias.isEmpty()) {
            if (isViewAttached()) {
                PublishView view = (PublishView) getView();
                view.showProgress("正在发帖", 30, 0);
            }
            createAnswer(qid, content, src, null, tag);
        } else {

            if (isViewAttached()) {
                PublishView view = (PublishView) getView();
                view.showProgress("正在上传", medias.size(), 0);
            }

            // Each call with media creates a new uploader, replacing any earlier reference.
            mediaUploader = new MediaUploader();
            mediaUploader.upload(medias, "answer",
                    new MediaUploadCallback<LocalMedia>() {

                        @Override
                        public void onProgress(LocalMedia object, long current, long total) {

                            // Builds a label from the item's position and type: for the third of
                            // five items, a video, it reads "正在上传视频3/5", and the byte counts are
                            // passed as ints.
                            if (medias.size() > 0) {
                                int index = medias.indexOf(object);
                                // indexOf returns -1 for an item not found in the list, and such
                                // progress is ignored.
                                if (index < medias.size() && index >= 0) {
                                    int type = medias.get(index).type;

                                    StringBuilder sb = new StringBuilder("正在上传");
                                    // type 1 为视频
                                    if (1 == type) {
                                        sb.append("视频");
                                    } else {
                                        sb.append("图片");
                                    }

                                    sb.append((index + 1) + "/" + medias.size());
                                    if (isViewAttached()) {
                                        PublishView view = (PublishView) getView();
                                        view.showProgress(sb.toString(), (int) current, (int) total);
                                    }
                                }
                            }
                        }
                    }, new UploadResultCallback() {

                        @Override
                        public void onUploadSuccess(List<Long> imgs, List<Long> videos, ArrayList<LocalMedia> list) {

                            // The progress is hidden before the answer is created, and
                            // createAnswer shows none of its own.
                            if (isViewAttached()) {
                                PublishView view = (PublishView) getView();
                                view.hideProgress();
                            }

                            // Only the video ids go to createAnswer. When none come back, the
                            // answer is created without them.
                            if (videos != null) {
                                long[] mediaIds = new long[videos.size()];
                                for (int i = 0; i < videos.size(); i++) {
                                    mediaIds[i] = videos.get(i);
                                }
                                createAnswer(qid, content, src, mediaIds, tag);
                            }
                        }

                        @Override
                        public void onUploadFailure(Throwable error) {
                            // On upload failure the view is told and no answer request is sent.
                            if (isViewAttached()) {
                                PublishView view = (PublishView) getView();
                                view.onUploadFailed();
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing before the first publish with media.
     */
    public void cancelUpload() {
        if (mediaUploader != null) {
            mediaUploader.abort();
        }
    }

    /**
     * On error the view receives null, so showInvitations must accept a missing result.
     */
    public void loadInvitations(long qid) {

        answerRepository.getInvitations(qid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InvitationListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) {
                            PublishView view = (PublishView) getView();
                            view.showInvitations(null);
                        }
                    }

                    @Override
                    public void onNext(InvitationListBean bean) {
                        if (isViewAttached()) {
                            PublishView view = (PublishView) getView();
                            view.showInvitations(bean);
                        }
                    }
                });
    }

    public void loadShareLink() {
        // Uses lastAnswerId, which stays 0 until an answer has been created through this
        // presenter.
        answerRepository.getShareLink(lastAnswerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String s) {
                    }
                });
    }

    private void createAnswer(long qid, String content, String src, long[] medias, String tag) {

        // Network work runs on the io scheduler and results arrive on the main thread.
        answerRepository.createAnswer(qid, content, src, medias, tag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CreateAnswerJson>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // On failure the progress is hidden; the error is shown only when it has a
                        // message, so a message-less error just closes the progress.
                        if (isViewAttached()) {
                            ((PublishView) getView()).hideProgress();
                            if (e.getMessage() != null) {
                                getView().showError(e);
                            }
                        }
                    }

                    @Override
                    public void onNext(CreateAnswerJson answerJson) {
                        onAnswerCreated(answerJson);
                    }
                });
    }

    private void onAnswerCreated(CreateAnswerJson answerJson) {

        // answerJson.postDataBean must be non-null here.
        PostDataBean answer = answerJson.postDataBean;
        // The id is stored even when no view is attached, so loadShareLink can still use it.
        lastAnswerId = answer.getId();

        if (isViewAttached()) {
            ((PublishView) getView()).startPublishCountdown(answer);
        }
    }
}
