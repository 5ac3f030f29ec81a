/*
 * Mutable ShareContent for audio or video shares, holding a title, a description, a thumbnail path
 * and separate audio, video and link URLs. Each field starts null and changes only through its
 * setter. The platform handler that receives the object decides which URLs it uses, so a field
 * left unset passes through as null.
 */
package unnamed;

public class ShareMediaContent implements ShareContent {
    private String mTitle;

    private String mDescription;

    private String mThumbPath;

    private String audioUrl;
    private String videoUrl;
    private String linkUrl;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String mThumbPath) {
        this.mThumbPath = mThumbPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
