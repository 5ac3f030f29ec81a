/*
 * Mutable ShareContent for a link share, holding a title, a description, a thumbnail path and
 * three separate URL fields. Every field starts null and changes only through its setter. The
 * receiving platform handler decides which fields it reads, so a caller should fill the ones its
 * target handler uses.
 */
package unnamed;

public class ShareLinkContent implements ShareContent {

    private String webUrl;
    private String mTitle;
    private String mDescription;
    private String mThumbPath;
    private String imageUrl;
    private String linkUrl;

    public String getWebUrl(){
        return webUrl;
    }
    public void setWebUrl(String webUrl){
        this.webUrl = webUrl;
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

    public String getImageUrl(){
        return imageUrl;
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String mThumbPath) {
        this.mThumbPath = mThumbPath;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
