/*
 * Models a comment on a channel item. It carries ids for the comment, the item and the author, the
 * raw text, a creation time, the author as a nested user and a sequence number. It is parcelled
 * between Android components, with fields written and read positionally in one shared order.
 * CREATOR rebuilds instances from a parcel.
 */
package submodules.huaban.common.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class HBChannelItemComment implements Parcelable {
    private int commentID;
    private int channelItemID;
    private int userID;
    private String rawText;
    private int createdAt;
    private HBUser user;
    private long seq;

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public int getChannelItemID() {
        return channelItemID;
    }

    public void setChannelItemID(int channelItemID) {
        this.channelItemID = channelItemID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public HBUser getUser() {
        return user;
    }

    public void setUser(HBUser user) {
        this.user = user;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the parcel layout: three ints, the text, another int, the nested user,
     * then the long. The Parcel constructor must mirror it exactly, or later values are read from
     * the wrong offsets.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.commentID);
        dest.writeInt(this.channelItemID);
        dest.writeInt(this.userID);
        dest.writeString(this.rawText);
        dest.writeInt(this.createdAt);
        dest.writeParcelable(this.user, flags);
        dest.writeLong(this.seq);
    }

    public HBChannelItemComment() {
    }

    protected HBChannelItemComment(Parcel in) {
        this.commentID = in.readInt();
        this.channelItemID = in.readInt();
        this.userID = in.readInt();
        this.rawText = in.readString();
        this.createdAt = in.readInt();
        // The user type's class loader resolves the nested parcelable, and a user written as null
        // comes back null even though userID above still arrives as a plain int.
        this.user = in.readParcelable(HBUser.class.getClassLoader());
        this.seq = in.readLong();
    }

    public static final Parcelable.Creator<HBChannelItemComment> CREATOR = new Parcelable.Creator<HBChannelItemComment>() {
        @Override
        public HBChannelItemComment createFromParcel(Parcel source) {
            return new HBChannelItemComment(source);
        }

        @Override
        public HBChannelItemComment[] newArray(int size) {
            return new HBChannelItemComment[size];
        }
    };
}
