/*
 * Holds one post's fields and publishing state as public mutable fields that DraftPublisher fills,
 * reads and updates; a failed draft keeps its content so it can be sent again.
 */
package unnamed;

import cn.galbelor.zyspeed.json.WebPage;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.media.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * A post handed to {@link DraftPublisher}: what it holds and how far its publishing went. It stays
 * a draft until the server has it.
 */
public class DraftData {
    /** 0 waiting, 1 publishing, 16 published, -1 failed. */
    public int status;
    /**
     * The failure: the server's error code (negative) with its message, or one of
     * DraftPublisher's own codes (1 upload failed, 2 network, 4 a media file is gone).
     */
    public int error;
    public String errorMessage;

    /**
     * Taken from DraftPublisher's counter, which starts at 1 and counts up within the process.
     */
    public long localId;
    public String page;
    public String content;
    public TopicInfoBean topic;
    public ArrayList<String> voteOptions;
    /**
     * DraftPublisher treats a media whose id is below 1 as not yet uploaded.
     */
    public List<LocalMedia> medias;
    /** 0 while the medias are local files, 2 once they all have the server's ids. */
    public int mediaType;
    public String link;
    /**
     * create sends this under the body's "link" key with its type, url and title.
     */
    public WebPage vote;
    /** The kind of post the server is told (1 a plain post). */
    public int postType;
    /** A voice post's clip: its url and length in seconds. */
    public String audioUrl;
    public int audioDuration;
}
