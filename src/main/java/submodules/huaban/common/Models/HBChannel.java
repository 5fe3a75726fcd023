/*
 * Models a channel with its title, icon, counts, timestamps, follow state, badge and sequence
 * number, and lets it travel between Android components as a Parcelable. Serialization is
 * positional: writeToParcel and the Parcel constructor walk the fields in one shared order.
 * CREATOR, which getCREATOR also returns, is what rebuilds an instance. The icon is itself a
 * parcelable and is written with the same flags as the outer object.
 */
package submodules.huaban.common.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class HBChannel implements Parcelable {
    private int channelID;
    private String title;
    private HBFile icon;
    private int createdAt;
    private int itemCount;
    private int userCount;
    private int updatedAt;
    private String channelDescription;
    private boolean isFollowing;
    private int badge;
    private long seq;

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HBFile getIcon() {
        return icon;
    }

    public void setIcon(HBFile icon) {
        this.icon = icon;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    /**
     * Returns the same CREATOR instance that the framework reads from the static field.
     */
    public static Parcelable.Creator<HBChannel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the parcel layout, and the Parcel constructor reads in exactly this
     * order. Inserting a field in one place without the other shifts every later read onto the
     * wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.channelID);
        dest.writeString(this.title);
        dest.writeParcelable(this.icon, flags);
        dest.writeInt(this.createdAt);
        dest.writeInt(this.itemCount);
        dest.writeInt(this.userCount);
        dest.writeInt(this.updatedAt);
        dest.writeString(this.channelDescription);
        // The flag is written as one byte, 1 for true and 0 for false, which matches the != 0 test
        // on read.
        dest.writeByte(this.isFollowing ? (byte) 1 : (byte) 0);
        dest.writeInt(this.badge);
        dest.writeLong(this.seq);
    }

    public HBChannel() {
    }

    protected HBChannel(Parcel in) {
        this.channelID = in.readInt();
        this.title = in.readString();
        // Uses the icon type's class loader so the nested parcelable can be resolved; an icon
        // written as null comes back null.
        this.icon = in.readParcelable(HBFile.class.getClassLoader());
        this.createdAt = in.readInt();
        this.itemCount = in.readInt();
        this.userCount = in.readInt();
        this.updatedAt = in.readInt();
        this.channelDescription = in.readString();
        // Any non-zero byte reads as true, so the 1 or 0 written above round-trips.
        this.isFollowing = in.readByte() != 0;
        this.badge = in.readInt();
        this.seq = in.readLong();
    }

    public static final Parcelable.Creator<HBChannel> CREATOR = new Parcelable.Creator<HBChannel>() {
        @Override
        public HBChannel createFromParcel(Parcel source) {
            return new HBChannel(source);
        }

        @Override
        public HBChannel[] newArray(int size) {
            return new HBChannel[size];
        }
    };
}
