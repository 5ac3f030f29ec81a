/*
 * Parcelable waveform description: total duration, sample rate, number of sample segments, a left
 * offset in pixels and the list of WaveLine entries to draw. DubbingCutPanel.setData reads
 * mDuration and offset from it and hands the object to DubbingWaveView. copy produces a second
 * instance that still shares the line list.
 */
package cn.galbelor.zyspeed.ui.goddubbing.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DubWaveData implements Parcelable {

    public long mDuration;
    public int sampleRate;
    public int sampleCount; // 采样分段数
    public float offset;  // WaveView 最左端偏移量

    public ArrayList<WaveLine> lines;

    public DubWaveData(long duration, int rate, int count, float offset, ArrayList<WaveLine> list) {
        mDuration = duration;
        sampleRate = rate;
        sampleCount = count;
        lines = list;
        this.offset = offset;
    }

    public DubWaveData() {

    }

    /**
     * Shallow copy: scalar fields are duplicated, but lines refers to the same list, so adding or
     * removing lines through either object affects both.
     */
    public static DubWaveData copy(DubWaveData dubWaveData) {
        DubWaveData copy = new DubWaveData();
        copy.mDuration = dubWaveData.mDuration;
        copy.sampleRate = dubWaveData.sampleRate;
        copy.offset = dubWaveData.offset;
        copy.lines = dubWaveData.lines;
        copy.sampleCount = dubWaveData.sampleCount;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // offset is written first, unlike the constructor argument order; the Parcel constructor
        // reads offset first to match, and both must change together.
        dest.writeFloat(this.offset);
        dest.writeLong(this.mDuration);
        dest.writeInt(this.sampleRate);
        dest.writeInt(this.sampleCount);
        dest.writeTypedList(this.lines);
    }

    protected DubWaveData(Parcel in) {
        this.offset = in.readFloat();
        this.mDuration = in.readLong();
        this.sampleRate = in.readInt();
        this.sampleCount = in.readInt();
        this.lines = in.createTypedArrayList(WaveLine.CREATOR);
    }

    public static final Parcelable.Creator<DubWaveData> CREATOR = new Parcelable.Creator<DubWaveData>() {
        @Override
        public DubWaveData createFromParcel(Parcel source) {
            return new DubWaveData(source);
        }

        @Override
        public DubWaveData[] newArray(int size) {
            return new DubWaveData[size];
        }
    };
}
