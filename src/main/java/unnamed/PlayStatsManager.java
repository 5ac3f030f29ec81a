/*
 * Collects playback statistics for one media item at a time, feeding a PlayStatsTracker and then
 * handing a PlayStatsRecord to PlayStatsUploader. startTracking opens a session and first closes
 * the previous one if the media id changed. Player callbacks start and stop the play-duration
 * clock and report positions, and onFinish or finishOnSwitch closes the session. The current
 * media, its post, the tracker and the last progress percentage are shared by every call. Most
 * entry points return early when enabled is false or no tracker exists, and many catch exceptions
 * and only print them.
 */
package unnamed;

import android.text.TextUtils;

import cn.galbelor.zyspeed.ui.media.CommentInfo;
import cn.galbelor.zyspeed.ui.media.Media;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.List;

public class PlayStatsManager {

    /**
     * The holder idiom lets JVM class initialization create the shared instance once, on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static final PlayStatsManager instance = new PlayStatsManager();
    }

    public static PlayStatsManager getInstance() {
        return SingletonHolder.instance;
    }

    public PlayStatsManager() {
    }

    /**
     * When false, most tracking calls return without touching any state.
     */
    public boolean enabled = true;
    private Media media;
    private PostDataBean postData;
    /**
     * Last progress percentage, clamped to at most 100 by setProgressPercent. Positions are
     * derived from it as progressPercent * duration / 100.
     */
    private float progressPercent;
    /**
     * Set when startTracking opens a session and cleared by onFinish. While it is null, most
     * callbacks do nothing.
     */
    public PlayStatsTracker tracker;
    private boolean reportEnabled = true;

    public void startTracking(Media media, String from, PostDataBean post) {
        try {
            if (!enabled) return;
            boolean create = false;
            // A new session starts when nothing is tracked or the media id differs. In the second
            // case onFinish must run before the fields are replaced, because it reads this.media
            // and this.postData to build the record for the old session.
            if (this.media != null) {
                if (this.media.mediaId != media.mediaId) {
                    create = true;
                    onFinish();
                }
            } else {
                create = true;
            }

            if (create) {
                this.media = media;
                this.postData = post;
                tracker = new PlayStatsTracker();
            }

            // Every call records its from value, including repeated calls for the same media. Only
            // a newly created session goes on to set the video info.
            tracker.addFrom(from);
            if (!create) {
                return;
            }

            // Example: a comment id of 42 sets the type to "review" with 42 as the comment id. No
            // comment with post id 7 gives "post". No comment with post id 0 skips the video info
            // entirely.
            long commentId = this.media.comment == null ? 0 : this.media.comment.commentId;
            if (commentId <= 0 && this.postData._id <= 0) {
                return;
            }

            tracker.setVideoInfo(this.postData._id, commentId, this.media.mediaId, commentId > 0L ? "review" : "post");
            if (tracker != null) {
                tracker.setVideoFirstBufferingStartTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onPlayStarted(PlayerSession session) {
        try {
            if (!enabled) return;
            if (tracker == null) return;

            // The duration is read from the player when playback starts. syncDuration can refresh
            // it later, without the enabled check.
            tracker.setDuration(VideoPlayerManager.getInstance().getDuration());
            tracker.onStartPlaying(!session.isReplay(), session.getPlayUrl());
            tracker.markPlayStart();
            tracker.beginCalcPlayDuration();
            tracker.setVideoFirstBufferingEndTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void syncDuration() {
            if (tracker != null) {
                tracker.setDuration(VideoPlayerManager.getInstance().getDuration());
            }
    }

    public void onFinish() {
        try {
            if (!enabled) return;
            if (media == null) {
                return;
            }

            // The clock is stopped before uploadRecord reads the total play duration, so the
            // interval still running is counted.
            pauseTracking();
            uploadRecord();
            reportFirstBuffering(VideoPlayerManager.getInstance().getCurrentSource());
            tracker.setEndState(3);
            tracker.finish();

            // Clearing both fields makes later callbacks do nothing until startTracking opens a
            // new session.
            tracker = null;
            media = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPlayPaused(PlayerSession session) {
        try {
            if (tracker == null) return;

            long duration = VideoPlayerManager.getInstance().getDuration();
            // Example: progressPercent 50 and a duration of 120000 give position 60000, in the
            // player's duration units. This method skips the enabled check.
            float position = progressPercent * duration / 100f;
            // The play-duration clock is closed on pause and reopened by onPlayResumed,
            // onPlayRestarted or resumeTracking.
            tracker.endCalcPlayDuration();
            tracker.reportPlayPosition(session.getPlayUrl(), 1, position, null);
            tracker.reportBuffering(session.getPlayUrl(), 1, tracker.calcFirstBufferingTime(), duration, position, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadRecord() {
        try {
            PlayStatsRecord record = new PlayStatsRecord(this.media.tag);
            long commentId = this.media.comment == null ? 0 : this.media.comment.commentId;
            record.playDuration = tracker.getTotalPlayDuration();
            // A tracker duration of 0 counts as unknown, and the player's current duration is used
            // instead.
            record.videoDuration = tracker.getDuration() == 0 ? VideoPlayerManager.getInstance().getDuration() : tracker.getDuration();
            record.mediaId = this.media.mediaId;
            // ownerId is the comment id when a comment with a non-zero id exists; otherwise it is
            // the post id.
            record.ownerId = this.media.comment != null && this.media.comment.commentId != 0 ? this.media.comment.commentId : this.postData._id;
            record.source = this.media.source;
            record.tid = this.postData.topicInfo.topicID;
            record.firstBufferingTime = tracker.calcFirstBufferingTime();
            record.stallCount = tracker.getStallCount();
            record.videoUrl = this.media.video.getUrl();
            record.pid = this.postData._id;
            record.rid = commentId;
            record.sourceId = this.media.sourceId;
            List<String> reports = tracker.getFromList();
            // When the tracker has no from entries, fromList keeps the record's default.
            if (reports != null && !reports.isEmpty()) {
                record.fromList = reports;
            }
            record.status = getCommentStatus(this.media.comment);
            // The record is queued and an upload is triggered at once.
            PlayStatsUploader.getInstance().add(record);
            PlayStatsUploader.getInstance().upload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing comment maps to status 0.
     */
    private int getCommentStatus(CommentInfo commentInfo) {
        if (commentInfo == null) return 0;
        return commentInfo.status;
    }

    public void onPlayResumed(PlayerSession playerSession) {
        try {
            if (!enabled) return;
            if (tracker == null) return;

            // On a replay the play start is marked again before the clock restarts.
            if (playerSession.isReplay()) {
                tracker.markPlayStart();
            }

            // Ending before beginning closes any interval still open, so a new one does not start
            // on top of it.
            tracker.endCalcPlayDuration();
            tracker.beginCalcPlayDuration();
            tracker.markResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPlayRestarted(PlayerSession session) {
        if (!enabled) return;
        if (tracker == null) return;

        try {
            float duration = VideoPlayerManager.getInstance().getDuration();
            float position = progressPercent * duration / 100f;
            // The position is reported before the clock restarts, using the same
            // percentage-of-duration formula as onPlayPaused.
            tracker.reportPlayPosition(session.getPlayUrl(), 1, position, null);

            tracker.endCalcPlayDuration();
            tracker.beginCalcPlayDuration();
            tracker.setVideoFirstBufferingEndTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onError() {
        if (!enabled) return;
        try {
            // Sets end state code 2 on the current tracker.
            tracker.setEndState(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgressPercent(int progressPercent) {
        if (!enabled) return;
        if (tracker == null) return;

        float precent;
        // Values of 100 or more are clamped to 100, and smaller values pass unchanged. For
        // example, 130 becomes 100 and 45 stays 45. Calls are ignored while no tracker exists.
        if (progressPercent >= 100) {
            precent = 100;
        } else {
            precent = progressPercent;
        }
        try {
            this.progressPercent = precent;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportPlayError(String session, String url, String cache, int tracker_error, int error_id, Exception exception) {
        try {
            if (!enabled) return;
            if (tracker == null) return;
            if (VideoPlayerManager.getInstance().isReleased()) return;

            // Example: progressPercent 25 with duration 10000 gives position 2500, truncated to an
            // int. Errors are dropped once the player has been released.
            int position = (int) (1f * progressPercent / 100f * VideoPlayerManager.getInstance().getDuration());
            tracker.reportPlayError(session, tracker_error, url, cache, error_id, position, exception);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportLoadError(String url, String session, long errorTime, int tracker_error, Exception exception, boolean isCachCompleted) {
        try {
            if (!enabled) return;
            if (tracker == null) return;

            // A null or empty url is ignored; otherwise the error is both reported and recorded
            // with its time.
            if (!TextUtils.isEmpty(url)) {
                tracker.reportLoadError(url, session, errorTime, "", tracker_error, exception, isCachCompleted);
                tracker.recordLoadError(url, errorTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportFirstBuffering(PlayerSession session) {
        if (!enabled) return;
        if (tracker == null) return;

        try {
            long duration = VideoPlayerManager.getInstance().getDuration();
            float position = progressPercent * duration / 100f;
            long bufferTime = tracker.calcFirstBufferingTime();
            // Uses the session's source url, whereas the pause and restart reports use its play
            // url.
            tracker.reportBuffering(session.getSourceUrl(), 1, bufferTime, VideoPlayerManager.getInstance().getDuration(), position, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 报告耗时事件.
     *
     * @param event    事件名.
     * @param ext      扩展.
     * @param costTime 耗时事件.
     */
    public void reportTimedEvent(String event, double ext, long costTime) {
        try {
            if (!enabled) return;
            if (tracker == null) return;

            // Passed through unchanged, and ignored while no session is open.
            tracker.reportTimedEvent(event, ext, costTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseTracking() {
        // Unlike most methods, pauseTracking and resumeTracking skip the enabled check and act
        // whenever a tracker exists.
        if (tracker != null) {
            tracker.endCalcPlayDuration();
        }
    }

    public void resumeTracking() {
        if (tracker != null) {
            tracker.beginCalcPlayDuration();
        }
    }

    public void finishTracking() {
        // Same as finishOnSwitch(false), so a session whose first from value is "auto" stays open.
        finishOnSwitch(false);
    }

    public void finishOnSwitch(boolean ignore) {
        if (!enabled) return;
        try {
            if (tracker == null) return;
            if (media == null) return;

            // When ignore is true the session always closes. Otherwise it closes only if the first
            // recorded from value is not "auto". For example, a session started from "auto"
            // survives, while one started from "click" is finished.
            if (ignore) {
                onFinish();
                return;
            }

            if (!TextUtils.equals("auto", tracker.getFromList().get(0))) {
                onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReportEnabled() {
        // This class only stores and returns this flag.
        return reportEnabled;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }
}
