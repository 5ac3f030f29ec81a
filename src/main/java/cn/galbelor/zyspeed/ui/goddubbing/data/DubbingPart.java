/*
 * Parcelable time segment with start, end, duration, a file path and an order value, used as an
 * element of DubElement.parts. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package cn.galbelor.zyspeed.ui.goddubbing.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DubbingPart implements Parcelable {
    public long start;//开始时间
    public long end;//结束时间
    public String path;//路径
    public long duration;//时长
    public long order;

    /**
     * Only order is set; start, end and duration stay 0 and path stays null until assigned.
     */
    public DubbingPart(long order) {
        this.order = order;
    }

    public DubbingPart() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeLong(this.order);
    }

    /**
     * Reads in write order: start, end, path, duration, order.
     */
    protected DubbingPart(Parcel in) {
        this.start = in.readLong();
        this.end = in.readLong();
        this.path = in.readString();
        this.duration = in.readLong();
        this.order = in.readLong();
    }

    public static final Parcelable.Creator<DubbingPart> CREATOR = new Parcelable.Creator<DubbingPart>() {
        @Override
        public DubbingPart createFromParcel(Parcel source) {
            return new DubbingPart(source);
        }

        @Override
        public DubbingPart[] newArray(int size) {
            return new DubbingPart[size];
        }
    };
}
