/*
 * A single instance registers itself as the comment player's state listener when it is first
 * created and forwards each state change to whichever clip view is attached. Only one view is
 * attached at a time; attaching another view, or clearing, resets the old view so it stops showing
 * the play state.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.comment.soundnewvisual.SoundNewVisualView;

/**
 * Keeps the view of the comment clip that is playing in step with the comment player.
 */
public class SoundVisualController implements CommentSoundPlayer.StateListener {

    private static final SoundVisualController instance = new SoundVisualController();

    private SoundNewVisualView view;

    private SoundVisualController() {
        CommentSoundPlayer.getInstance().setStateListener(this);
    }

    public static SoundVisualController getInstance() {
        return instance;
    }

    public void attach(SoundNewVisualView view) {
        if (this.view != null && this.view != view) {
            this.view.reset();
        }
        this.view = view;
    }

    public void clear() {
        if (view != null) {
            view.reset();
        }
        view = null;
    }

    @Override
    public void onStateChanged(boolean playing, long position, long duration) {
        if (view != null) {
            view.setPlayState(playing, position, duration);
        }
    }
}
