/*
 * Parcelable record of one wave line: type, a flag, size, start, duration and offset, plus its
 * list of WaveValue points. writeToParcel and the Parcel constructor handle the fields in the same
 * order, which must stay matched.
 */
package cn.galbelor.zyspeed.ui.goddubbing.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WaveLine implements Parcelable {
    public int type;

    public boolean flag;

    public float height;
    public float width;
    public long start;
    public long duration;
    public float offset;

    public ArrayList<WaveValue> points = new ArrayList<>();

    public WaveLine() {
    }

    protected WaveLine(Parcel in) {
        type = in.readInt();
        // The boolean travels as a byte, 1 or 0.
        flag = in.readByte() != 0;
        height = in.readFloat();
        width = in.readFloat();
        start = in.readLong();
        duration = in.readLong();
        offset = in.readFloat();
        // Replaces the default empty list. If a null list was written, this yields null.
        points = in.createTypedArrayList(WaveValue.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeFloat(height);
        dest.writeFloat(width);
        dest.writeLong(start);
        dest.writeLong(duration);
        dest.writeFloat(offset);
        dest.writeTypedList(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WaveLine> CREATOR = new Parcelable.Creator<WaveLine>() {

        @Override
        public WaveLine createFromParcel(Parcel source) {
            return new WaveLine(source);
        }

        @Override
        public WaveLine[] newArray(int size) {
            return new WaveLine[size];
        }
    };
}
