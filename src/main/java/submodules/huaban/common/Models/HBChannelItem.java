/*
 * Models one item posted in a channel. It holds the owning channel and author, an optional file,
 * text, like and comment counts, the viewer's like state, a sequence number, a list of comments
 * and a kind from the nested enum. The item is parcelled for passing between Android components,
 * and writeToParcel and the Parcel constructor share one positional field order. The channel, user
 * and file are parcelables in their own right. The comments travel as a typed list rebuilt through
 * the comment type's CREATOR.
 */
package submodules.huaban.common.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HBChannelItem implements Parcelable {
    /**
     * Only a constant's ordinal crosses a parcel, so reordering or inserting constants changes how
     * a written value decodes; for example, ChannelItemTypeText is written as 1 and read back as
     * values()[1].
     */
    enum ChannelItemType {
        ChannelItemTypeImageWithText,
        ChannelItemTypeText,
        ChannelItemTypeImage,
    }

    private int channelItemID;
    private int channelID;
    private HBChannel channel;
    private HBUser user;
    private int createdAt;
    private HBFile file;
    private boolean hasLiked;
    private int likeCount;
    private int commentCount;
    private String text;
    private long seq;
    private List<HBComment> comments;
    /**
     * This field is nullable, and a null value is carried through a parcel as -1.
     */
    private ChannelItemType type;

    public int getChannelItemID() {
        return channelItemID;
    }

    public void setChannelItemID(int channelItemID) {
        this.channelItemID = channelItemID;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public HBChannel getChannel() {
        return channel;
    }

    public void setChannel(HBChannel channel) {
        this.channel = channel;
    }

    public HBUser getUser() {
        return user;
    }

    public void setUser(HBUser user) {
        this.user = user;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public HBFile getFile() {
        return file;
    }

    public void setFile(HBFile file) {
        this.file = file;
    }

    public boolean isHasLiked() {
        return hasLiked;
    }

    public void setHasLiked(boolean hasLiked) {
        this.hasLiked = hasLiked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public List<HBComment> getComments() {
        return comments;
    }

    public void setComments(List<HBComment> comments) {
        this.comments = comments;
    }

    public ChannelItemType getType() {
        return type;
    }

    public void setType(ChannelItemType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.channelItemID);
        dest.writeInt(this.channelID);
        dest.writeParcelable(this.channel, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.createdAt);
        dest.writeParcelable(this.file, flags);
        dest.writeByte(this.hasLiked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeString(this.text);
        dest.writeLong(this.seq);
        // writeTypedList also handles a null list, and createTypedArrayList on the read side gives
        // null back in that case.
        dest.writeTypedList(this.comments);
        // The enum is sent as its ordinal, with -1 standing for null; for example,
        // ChannelItemTypeImage goes out as 2.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    public HBChannelItem() {
    }

    protected HBChannelItem(Parcel in) {
        this.channelItemID = in.readInt();
        this.channelID = in.readInt();
        this.channel = in.readParcelable(HBChannel.class.getClassLoader());
        this.user = in.readParcelable(HBUser.class.getClassLoader());
        this.createdAt = in.readInt();
        this.file = in.readParcelable(HBFile.class.getClassLoader());
        this.hasLiked = in.readByte() != 0;
        this.likeCount = in.readInt();
        this.commentCount = in.readInt();
        this.text = in.readString();
        this.seq = in.readLong();
        // This must read at the same position as writeTypedList above, just before the type int,
        // and the comment type's CREATOR builds each element.
        this.comments = in.createTypedArrayList(HBComment.CREATOR);
        // A value of -1 restores null. Any other value indexes values(), so a number outside 0 to
        // 2 would throw ArrayIndexOutOfBoundsException.
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ChannelItemType.values()[tmpType];
    }

    public static final Parcelable.Creator<HBChannelItem> CREATOR = new Parcelable.Creator<HBChannelItem>() {
        @Override
        public HBChannelItem createFromParcel(Parcel source) {
            return new HBChannelItem(source);
        }

        @Override
        public HBChannelItem[] newArray(int size) {
            return new HBChannelItem[size];
        }
    };
}
