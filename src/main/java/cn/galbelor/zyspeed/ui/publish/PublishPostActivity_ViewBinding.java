/*
 * Connects clickable views of the publish-post screen to handler methods on PublishPostActivity.
 * The constructor looks up each view by id inside source and attaches a listener that passes the
 * clicked view to a target method. Most handlers have two entry points, a small icon and a larger
 * button, both calling the same method. unbind may run only once: it detaches every listener and
 * drops all view and target references.
 */
package cn.galbelor.zyspeed.ui.publish;

import android.view.View;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PublishPostActivity_ViewBinding implements Unbinder {
    /**
     * Activity that receives every callback; unbind sets it to null, and that null is how a second
     * unbind call is detected.
     */
    private PublishPostActivity target;

    /**
     * Views are kept in fields only so unbind can remove their listeners later; no other member
     * reads them.
     */
    private View addPhotoSmallView;
    private View addPicView;
    private View contentView;
    private View addVoteSmallView;
    private View addVoteView;
    private View addVoiceView;
    private View addVoiceSmallView;
    private View addVideoView;
    private View addVideoSmallView;
    private View addLinkView;
    private View addUrlSmallView;
    private View linkTypeUrlView;
    private View delLinkView;


    /**
     * source is the root searched for every id; target must be final because each anonymous
     * listener below captures it.
     */
    public PublishPostActivity_ViewBinding(final PublishPostActivity target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent from source, using the quoted text to name
        // the handler in the error, so a missing view fails at bind time rather than on click.
        addPhotoSmallView = Utils.findRequiredView(source, R.id.iv_add_photo_small, "method 'addImage'");
        // Clicks go through DebouncingOnClickListener, which calls doClick instead of the raw
        // onClick.
        addPhotoSmallView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addImage(p0);
            }
        });
        // Second entry point for addImage, sharing the handler with the small photo icon above.
        addPicView = Utils.findRequiredView(source, R.id.bnAddPic, "method 'addImage'");
        addPicView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addImage(p0);
            }
        });
        // Tapping the content field calls showKeyboard rather than relying only on the field's own
        // focus handling.
        contentView = Utils.findRequiredView(source, R.id.etContent, "method 'showKeyboard'");
        contentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showKeyboard(p0);
            }
        });
        // Small-icon and full-button views both route to addVote.
        addVoteSmallView = Utils.findRequiredView(source, R.id.iv_add_vote_small, "method 'addVote'");
        addVoteSmallView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addVote(p0);
            }
        });
        addVoteView = Utils.findRequiredView(source, R.id.ivAddVote, "method 'addVote'");
        addVoteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addVote(p0);
            }
        });
        // clickVoice is reached from this view and from the small voice icon that follows.
        addVoiceView = Utils.findRequiredView(source, R.id.ivAddVoice, "method 'clickVoice'");
        addVoiceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickVoice(p0);
            }
        });
        addVoiceSmallView = Utils.findRequiredView(source, R.id.iv_add_voice_small, "method 'clickVoice'");
        addVoiceSmallView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickVoice(p0);
            }
        });
        // clickVideo is reached from this view and from the small video icon that follows.
        addVideoView = Utils.findRequiredView(source, R.id.ivAddVideo, "method 'clickVideo'");
        addVideoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickVideo(p0);
            }
        });
        addVideoSmallView = Utils.findRequiredView(source, R.id.iv_add_video_small, "method 'clickVideo'");
        addVideoSmallView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickVideo(p0);
            }
        });
        // addLink is reached from this view and from the small url icon that follows.
        addLinkView = Utils.findRequiredView(source, R.id.ivAddLink, "method 'addLink'");
        addLinkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addLink(p0);
            }
        });
        addUrlSmallView = Utils.findRequiredView(source, R.id.iv_add_url_small, "method 'addLink'");
        addUrlSmallView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addLink(p0);
            }
        });
        // Editing and deleting an attached link use separate views and handlers.
        linkTypeUrlView = Utils.findRequiredView(source, R.id.link_type_url, "method 'editLink'");
        linkTypeUrlView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.editLink(p0);
            }
        });
        delLinkView = Utils.findRequiredView(source, R.id.ivDelLink, "method 'deleteLink'");
        delLinkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteLink(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Check-then-clear at the start makes a repeated unbind throw before touching views that
        // are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Each listener is removed before its field is cleared, so the view no longer holds a
        // listener that captures the activity.
        addPhotoSmallView.setOnClickListener(null);
        addPhotoSmallView = null;
        addPicView.setOnClickListener(null);
        addPicView = null;
        contentView.setOnClickListener(null);
        contentView = null;
        addVoteSmallView.setOnClickListener(null);
        addVoteSmallView = null;
        addVoteView.setOnClickListener(null);
        addVoteView = null;
        addVoiceView.setOnClickListener(null);
        addVoiceView = null;
        addVoiceSmallView.setOnClickListener(null);
        addVoiceSmallView = null;
        addVideoView.setOnClickListener(null);
        addVideoView = null;
        addVideoSmallView.setOnClickListener(null);
        addVideoSmallView = null;
        addLinkView.setOnClickListener(null);
        addLinkView = null;
        addUrlSmallView.setOnClickListener(null);
        addUrlSmallView = null;
        linkTypeUrlView.setOnClickListener(null);
        linkTypeUrlView = null;
        delLinkView.setOnClickListener(null);
        delLinkView = null;
    }
}
