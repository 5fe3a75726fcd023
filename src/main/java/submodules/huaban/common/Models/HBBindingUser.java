package submodules.huaban.common.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account on a social platform behind a binding (HBBinding.userInfo), or a platform friend not
 * bound to any user (HBFriend). Nothing reads its fields, so it carries none.
 */
public class HBBindingUser implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
