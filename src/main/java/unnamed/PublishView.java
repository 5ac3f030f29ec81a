/*
 * The screen side of publishing a question: the presenter shows and hides upload progress, reports
 * a failed upload, starts the countdown once the post exists, then shows the members to invite or
 * reports that there are none.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.home.answer.data.bean.InvitationListBean;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

/**
 * The question screen as AnswerPublishPresenter drives it.
 */
public interface PublishView extends MvpView {

    void showProgress(String message, int max, int progress);

    void hideProgress();

    void onUploadFailed();

    /** The question is on the server. */
    void startPublishCountdown(PostDataBean post);

    /** The members to invite; null when they could not be loaded. */
    void showInvitations(InvitationListBean invitations);

    void onInvitesEmpty();
}
