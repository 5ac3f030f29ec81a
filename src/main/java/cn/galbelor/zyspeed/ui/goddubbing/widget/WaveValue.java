/*
 * Parcelable pair of an int value and a float weight. Both are written and read in that order.
 */
package cn.galbelor.zyspeed.ui.goddubbing.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class WaveValue implements Parcelable {
    public int value;

    public float weight;

    /**
     * weight stays 0 until set directly.
     */
    public WaveValue(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(value);
        out.writeFloat(weight);
    }

    protected WaveValue(Parcel in) {
        value = in.readInt();
        weight = in.readFloat();
    }

    public static final Parcelable.Creator<WaveValue> CREATOR = new Parcelable.Creator<WaveValue>() {
        public WaveValue createFromParcel(Parcel in) {
            return new WaveValue(in);
        }

        public WaveValue[] newArray(int size) {
            return new WaveValue[size];
        }
    };

}
