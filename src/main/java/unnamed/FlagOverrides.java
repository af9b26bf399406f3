/*
 * Parcelable wrapper around a list of FlagOverride entries. equals compares only the lists, and
 * toString renders each entry through its own appendTo. writeToParcel stores the list as field 2
 * inside an object header. Reading is handled by the shared ParcelCreator built with selector 11.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public final class FlagOverrides extends AbstractParcelable {
    public static final Parcelable.Creator<FlagOverrides> CREATOR = new ParcelCreator((byte) 11);
    public final ArrayList overrides;

    public FlagOverrides(ArrayList overrides) {
        this.overrides = overrides;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlagOverrides)) {
            return false;
        }
        // Equality is delegated to the ArrayList, so the same entries in the same order are
        // required.
        return this.overrides.equals(((FlagOverrides) other).overrides);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("FlagOverrides");
        sb.append("(");
        Iterator it = this.overrides.iterator();
        boolean first = true;
        while (it.hasNext()) {
            FlagOverride flagOverride = (FlagOverride) it.next();
            // The separator goes only between entries, so an empty list prints as FlagOverrides()
            // and a single entry has no comma.
            if (!first) {
                sb.append(", ");
            }
            flagOverride.appendTo(sb);
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value returned by beginObjectHeader must be handed to finishObjectHeader after the
        // fields are written, so field 2 sits between the two calls.
        int header = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeTypedList(parcel, 2, this.overrides, false);
        ParcelWriter.finishObjectHeader(header, parcel);
    }
}
