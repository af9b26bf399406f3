/*
 * Parcelable value holding a ScreenConfig and an enabled flag, with a shared EMPTY instance built
 * from null and false. Parcelling depends on the mutable written flag. When it is clear,
 * writeToParcel writes a leading int and then a framed object with the config as field 1 and the
 * flag as field 2. When it is set, nothing is written and the last four bytes already in the
 * parcel are trimmed. Equality and hashing use the config, written and enabled together.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ApiMetadata extends AbstractParcelable {

    public static final Parcelable.Creator<ApiMetadata> CREATOR = MultiTypeParcelCreator.CREATOR;

    public static final ApiMetadata EMPTY;

    public final ScreenConfig complianceOptions;

    public final boolean enabled;

    /**
     * This field is public, mutable and part of equals and hashCode, so changing it changes how an
     * instance already held in a hash-based collection compares.
     */
    public boolean written;

    static {
        ApiMetadata metadata = new ApiMetadata(null, false);
        // written is cleared here, so EMPTY takes the full write path when parcelled.
        metadata.written = false;
        EMPTY = metadata;
    }

    public ApiMetadata(ScreenConfig screenConfig, boolean isEnabled) {
        this.complianceOptions = screenConfig;
        this.enabled = isEnabled;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof ApiMetadata)) return false;
        ApiMetadata response = (ApiMetadata) object;
        return Preconditions3.equal(complianceOptions, response.complianceOptions) &&
                written == response.written &&
                enabled == response.enabled;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{complianceOptions, written, enabled});
    }

    @Override
    public final String toString() {
        // Only the config is printed, so two instances that differ in enabled or written print the
        // same.
        return "ApiMetadata(complianceOptions=" + complianceOptions + ")";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        if (written)
        {
            // Take back the last four bytes written to the parcel and write nothing else
            parcel.setDataPosition(parcel.dataPosition() - 4);
            parcel.setDataSize(parcel.dataSize() - 4);
        }
        else
        {
            parcel.writeInt(-204102970);
            int start = ParcelWriter.beginObject(20293, parcel);
            ParcelWriter.writeParcelable(parcel, 1, complianceOptions, i, false);
            // Field 2's header declares four bytes, matched by the single int that follows: 1 for
            // true, 0 for false.
            ParcelWriter.writeHeader(parcel, 2, 4);
            parcel.writeInt(enabled ? 1 : 0);
            ParcelWriter.finishObject(start, parcel);
        }
    }
}
