/*
 * Holds the android version record behind one getter and setter pair.
 */
package submodules.huaban.common.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class HBBinding implements Parcelable {
    private String authType;
    private String bindId;
    private long userId;
    private String serviceName;
    private long createdAt;
    private HBBindingUser userInfo;

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * The int argument widens into the long field, and getUserId returns it as a long.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * As with setUserId, the int argument widens into the long createdAt.
     */
    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public HBBindingUser getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(HBBindingUser userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one, so
     * adding or moving a field here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.authType);
        dest.writeString(this.bindId);
        dest.writeLong(this.userId);
        dest.writeString(this.serviceName);
        dest.writeLong(this.createdAt);
        dest.writeParcelable(this.userInfo, flags);
    }

    public HBBinding() {
    }

    protected HBBinding(Parcel in) {
        this.authType = in.readString();
        this.bindId = in.readString();
        this.userId = in.readLong();
        this.serviceName = in.readString();
        this.createdAt = in.readLong();
        // The class loader of the bound-user type lets the nested parcelable be rebuilt, and a
        // userInfo written as null comes back null.
        this.userInfo = in.readParcelable(HBBindingUser.class.getClassLoader());
    }

    public static final Parcelable.Creator<HBBinding> CREATOR = new Parcelable.Creator<HBBinding>() {
        @Override
        public HBBinding createFromParcel(Parcel source) {
            return new HBBinding(source);
        }

        @Override
        public HBBinding[] newArray(int size) {
            return new HBBinding[size];
        }
    };
}
