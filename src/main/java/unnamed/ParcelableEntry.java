/*
 * Carries two identifiers, a payload, three long values, a flag, a label and three SyncRecord
 * references. writeToParcel writes them to a Parcel as numbered fields inside one object header.
 * Instances are built field by field or copied from another entry, and CREATOR supplies the
 * reading side through an indexed creator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableEntry extends ParcelableBase {

    public static final Parcelable.Creator<ParcelableEntry> CREATOR = new IndexedParcelCreator((byte) 19);
    public String primaryId;
    public String secondaryId;
    public PayloadParcel payload;
    public long timestamp;
    public boolean enabled;
    public String label;

    public final SyncRecord startTime;
    public long duration;
    public SyncRecord extras;
    public final long sizeBytes;
    public final SyncRecord attachment;

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        // beginObjectHeader returns the header's start position, which finishObjectHeader needs at
        // the end, so every field write must sit between the two calls.
        final int headerStart = ParcelWriter.beginObjectHeader(20293, parcel);
        // Field ids 2 to 12 label each value in the parcel; changing an id, its order or its type
        // changes the written layout.
        ParcelWriter.writeString(parcel, 2, this.primaryId, false);
        ParcelWriter.writeString(parcel, 3, this.secondaryId, false);
        ParcelWriter.writeParcelable(parcel, 4, this.payload, n, false);
        final long timestamp = this.timestamp;
        // A primitive value gets a header with its id and byte size, 8 for a long and 4 for an
        // int, before the raw value.
        ParcelWriter.writeHeader(parcel, 5, 8);
        parcel.writeLong(timestamp);
        // The boolean is written as an int, 1 for true and 0 for false.
        final int n2 = (this.enabled) ? 1 : 0;
        ParcelWriter.writeHeader(parcel, 6, 4);
        parcel.writeInt(n2);
        ParcelWriter.writeString(parcel, 7, this.label, false);
        ParcelWriter.writeParcelable(parcel, 8, this.startTime, n, false);
        final long duration = this.duration;
        ParcelWriter.writeHeader(parcel, 9, 8);
        parcel.writeLong(duration);
        ParcelWriter.writeParcelable(parcel, 10, this.extras, n, false);
        final long sizeBytes = this.sizeBytes;
        ParcelWriter.writeHeader(parcel, 11, 8);
        parcel.writeLong(sizeBytes);
        ParcelWriter.writeParcelable(parcel, 12, this.attachment, n, false);
        ParcelWriter.finishObjectHeader(headerStart, parcel);
    }

    public ParcelableEntry(final ParcelableEntry parcelableEntry) {
        // Every field is copied by reference, so the payload and SyncRecord objects are shared
        // with the source rather than duplicated; the source goes to checkNotNull before any field
        // is read.
        Checks.checkNotNull(parcelableEntry);
        this.primaryId = parcelableEntry.primaryId;
        this.secondaryId = parcelableEntry.secondaryId;
        this.payload = parcelableEntry.payload;
        this.timestamp = parcelableEntry.timestamp;
        this.enabled = parcelableEntry.enabled;
        this.label = parcelableEntry.label;
        this.startTime = parcelableEntry.startTime;
        this.duration = parcelableEntry.duration;
        this.extras = parcelableEntry.extras;
        this.sizeBytes = parcelableEntry.sizeBytes;
        this.attachment = parcelableEntry.attachment;
    }

    public ParcelableEntry(final String primaryId, final String secondaryId, final PayloadParcel payload, final long timestamp, final boolean enabled, final String label, final SyncRecord startTime, final long duration, final SyncRecord extras, final long sizeBytes, final SyncRecord attachment) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.payload = payload;
        this.timestamp = timestamp;
        this.enabled = enabled;
        this.label = label;
        this.startTime = startTime;
        this.duration = duration;
        this.extras = extras;
        this.sizeBytes = sizeBytes;
        this.attachment = attachment;
    }
}
