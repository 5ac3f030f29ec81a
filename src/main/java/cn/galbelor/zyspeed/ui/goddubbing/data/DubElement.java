/*
 * Parcelable record for one dubbing item: its text, media paths, remote URLs, playback settings
 * (volume, speed, pitch), duration, frame size and a list of DubbingPart segments. Objects cross
 * process or component boundaries by being written field by field in writeToParcel and read back
 * in the same order by the protected Parcel constructor, which CREATOR calls. The only behaviour
 * beyond storage is isValidType, which accepts type 1 or 2.
 */
package cn.galbelor.zyspeed.ui.goddubbing.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DubElement implements Parcelable {

    /**
     * Defaults to 1, which isValidType accepts; any value other than 1 or 2 fails that check.
     */
    public int type = 1;
    public String name;
    public String path;
    public String text;
    public String audioPath;
    public String videoPath;

    /**
     * Segments of this item; may be null, and a null list comes back as null after a parcel round
     * trip because writeTypedList and createTypedArrayList both handle it.
     */
    public ArrayList<DubbingPart> parts;

    public String coverUrl;
    public String thumbUrl;
    public String previewUrl;
    public String sourceUrl;
    public String resultUrl;

    public String cover;

    public String subtitle;

    public float volume;
    public float speed;

    public String url;
    public long duration;

    public float pitch;

    public int width;
    public int height;

    public DubElement() {
    }

    public boolean isValidType(){
        return type == 1 || type == 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence of writes is the wire format: the Parcel constructor reads the same fields in
     * the same order, so a field added, removed or moved here must change there at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.text);
        dest.writeString(this.audioPath);
        dest.writeString(this.videoPath);
        dest.writeTypedList(this.parts);
        dest.writeString(this.coverUrl);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.previewUrl);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.resultUrl);
        dest.writeString(this.cover);
        dest.writeString(this.subtitle);
        dest.writeFloat(this.volume);
        dest.writeFloat(this.speed);
        dest.writeString(this.url);
        dest.writeLong(this.duration);
        dest.writeFloat(this.pitch);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected DubElement(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.path = in.readString();
        this.text = in.readString();
        this.audioPath = in.readString();
        this.videoPath = in.readString();
        // Each part is rebuilt through DubbingPart.CREATOR, so DubbingPart's own read order
        // governs this nested block.
        this.parts = in.createTypedArrayList(DubbingPart.CREATOR);
        this.coverUrl = in.readString();
        this.thumbUrl = in.readString();
        this.previewUrl = in.readString();
        this.sourceUrl = in.readString();
        this.resultUrl = in.readString();
        this.cover = in.readString();
        this.subtitle = in.readString();
        this.volume = in.readFloat();
        this.speed = in.readFloat();
        this.url = in.readString();
        this.duration = in.readLong();
        this.pitch = in.readFloat();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<DubElement> CREATOR = new Parcelable.Creator<DubElement>() {
        @Override
        public DubElement createFromParcel(Parcel source) {
            return new DubElement(source);
        }

        @Override
        public DubElement[] newArray(int size) {
            return new DubElement[size];
        }
    };
}
