/*
 * Holds a board's creation flag and a string map for its cover, and parcels them so they can pass
 * between Android components. The flag is a nullable Boolean, so it goes through writeValue and
 * readValue, which keep null. The map goes through Java serialization.
 */
package submodules.huaban.common.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class HBBoardExtra implements Parcelable {
    private Boolean isCreation;
    private HashMap<String, String> cover;

    public Boolean getCreation() {
        return isCreation;
    }

    public void setCreation(Boolean creation) {
        isCreation = creation;
    }

    public HashMap<String, String> getCover() {
        return cover;
    }

    public void setCover(HashMap<String, String> cover) {
        this.cover = cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.isCreation);
        dest.writeSerializable(this.cover);
    }

    public HBBoardExtra() {
    }

    protected HBBoardExtra(Parcel in) {
        this.isCreation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readSerializable returns Object, so the cast to HashMap is unchecked; it holds because
        // writeToParcel writes this same HashMap-typed field or null.
        this.cover = (HashMap<String, String>) in.readSerializable();
    }

    public static final Parcelable.Creator<HBBoardExtra> CREATOR = new Parcelable.Creator<HBBoardExtra>() {
        @Override
        public HBBoardExtra createFromParcel(Parcel source) {
            return new HBBoardExtra(source);
        }

        @Override
        public HBBoardExtra[] newArray(int size) {
            return new HBBoardExtra[size];
        }
    };
}
