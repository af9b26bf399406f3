/*
 * Parcelable holding a single list. It is written as field 1 inside an object header, and read
 * back through the shared creator built with selector 22.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ItemListParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<ItemListParcelable> CREATOR = new ParcelCreator((byte) 22);
    public final ArrayList items;

    public ItemListParcelable(ArrayList arrayList) {
        this.items = arrayList;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here must be handed to finishObjectHeader after the fields are
        // written, so the header brackets exactly the list field.
        int headerStart = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeList(parcel, 1, this.items, false);
        ParcelWriter.finishObjectHeader(headerStart, parcel);
    }
}
