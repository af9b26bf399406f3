/*
 * Wraps one boolean so it can travel in a Parcel, comparing and hashing by that value alone.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<BooleanParcelable> CREATOR = new BooleanCreator((byte) 15);
    public final boolean value;

    public BooleanParcelable(boolean value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BooleanParcelable)) {
            return false;
        }
        return this.value == ((BooleanParcelable) obj).value;
    }

    @Override
    public final int hashCode() {
        // Hashing the single Boolean gives 31 + 1231 = 1262 for true and 31 + 1237 = 1268 for
        // false, so equal wrappers hash alike.
        return Arrays.hashCode(new Object[]{Boolean.valueOf(value)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(20293, parcel);
        // Field 1 is declared with a size of 4 bytes, which matches the single int written next: 1
        // for true, 0 for false.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.value ? 1 : 0);
        ParcelWriter.finishObjectHeader(start, parcel);
    }
}
