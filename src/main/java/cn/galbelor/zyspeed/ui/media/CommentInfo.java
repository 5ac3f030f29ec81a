/*
 * Copies the fields of a Comment into a Parcelable snapshot, so the comment can travel inside a
 * Media between components. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order and with the same types, or every field after a mismatch reads wrong values.
 */
package cn.galbelor.zyspeed.ui.media;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galbelor.zyspeed.background.data.Comment;

public class CommentInfo implements Parcelable {

    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    public long commentId; //_id
    public long parentId; //_pid
    public long mid; //_writerID
    public long xid;//xid
    public int status;//_status
    public long sourceId;//_sourceID
    public boolean flagged;
    public int anonymous;//匿名
    public int liked; //点赞状态
    public int likeCount; //_likeCount
    public String content;
    public String writerName;

    /**
     * The comment must be non-null. Media calls this only when it has a comment.
     */
    public CommentInfo(Comment comment) {
        this.commentId = comment._id;
        this.parentId = comment._pid;
        this.mid = comment._writerID;
        this.xid = comment.xid;
        this.status = comment._status;
        this.sourceId = comment._sourceID;
        this.flagged = comment.flagged;
        this.anonymous = comment.anonymous;
        this.liked = comment.liked;
        this.likeCount = comment._likeCount;
        this.content = comment._commentContent;
        this.writerName = comment._writerName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.commentId);
        dest.writeLong(this.parentId);
        dest.writeLong(this.mid);
        dest.writeLong(this.xid);
        dest.writeInt(this.status);
        dest.writeLong(this.sourceId);
        // The boolean is sent as a byte. The reader treats any nonzero byte as true.
        dest.writeByte(this.flagged ? (byte) 1 : (byte) 0);
        dest.writeInt(this.anonymous);
        dest.writeInt(this.liked);
        dest.writeInt(this.likeCount);
        // Parcel strings may be null, so content and writerName can be null on both sides.
        dest.writeString(this.content);
        dest.writeString(this.writerName);
    }

    /**
     * Mirrors writeToParcel: a new field needs a read and a write at the same position.
     */
    protected CommentInfo(Parcel in) {
        this.commentId = in.readLong();
        this.parentId = in.readLong();
        this.mid = in.readLong();
        this.xid = in.readLong();
        this.status = in.readInt();
        this.sourceId = in.readLong();
        this.flagged = in.readByte() != 0;
        this.anonymous = in.readInt();
        this.liked = in.readInt();
        this.likeCount = in.readInt();
        this.content = in.readString();
        this.writerName = in.readString();
    }
}
