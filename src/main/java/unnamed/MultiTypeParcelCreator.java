/*
 * Recreates many unrelated parcelable types from a Parcel with one creator class, choosing the
 * type by the byte passed to the constructor. createFromParcel reads in one of two styles. Some
 * branches make sequential reads that must follow the writer's order exactly. Others run a bounded
 * loop over tagged fields that dispatches on a field number and skips unknown ones. newArray uses
 * the same byte to pick the array element type, so both switches must map each value to the same
 * class. Any value above 28 or below 0 falls to the default branch, which builds a
 * ParcelStringHolder.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat$QueueItem;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.versionedparcelable.ParcelImpl;

import java.util.ArrayList;

public final class MultiTypeParcelCreator implements Parcelable.Creator {
    /**
     * Shared instance for type 0, which reads ScreenConfigState.
     */
    public static final MultiTypeParcelCreator CREATOR = new MultiTypeParcelCreator((byte)0);
    /**
     * Selects the target class in both createFromParcel and newArray, and is fixed at
     * construction.
     */
    public final byte type;

    public MultiTypeParcelCreator(byte type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The tagged-field branches below share these locals. A field missing from the parcel
        // leaves its default of null or 0 in the built object.
        String text = null;
        ParcelListWithFlags listWithFlags = null;
        ScreenConfig config = null;
        ArrayList list = null;
        Intent intent = null;
        int value = 0;
        switch (this.type) {
            case 0: {
                // Type 0 first checks a leading marker int. When it differs, the read position is
                // moved back and the shared EMPTY state is returned without reading any fields.
                int dataPosition = parcel.dataPosition();
                if (parcel.readInt() != -204102970) {
                    parcel.setDataPosition(dataPosition - 4);
                    return ScreenConfigState.EMPTY;
                }
                boolean flag = false;
                // Bits.readHeaderEnd gives the offset where this object's fields stop. The loop
                // below reads tagged fields until the position reaches that offset.
                int end = Bits.readHeaderEnd(parcel);

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Casting to char keeps only the low 16 bits of the header as the field
                    // number; for example, a header of 0x00040002 selects field 2. Unknown numbers
                    // are skipped, so extra fields do not break reading.
                    switch ((char) header) {
                        case 1:
                            config = (ScreenConfig) Bits.readParcelable(parcel, header, ScreenConfig.CREATOR);
                            break;
                        case 2:
                            flag = Bits.readBoolean(header, parcel);
                            break;
                        default:
                            Bits.skipUnknownField(header, parcel);
                    }
                }

                Bits.ensureAtEnd(end, parcel);
                return new ScreenConfigState(config, flag);
            }
            case 1: {
                // Type 1 reads the code first, then an int flag. Only a nonzero flag means an
                // Intent follows; otherwise intent stays null.
                int code = parcel.readInt();
                if (parcel.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(parcel);
                }

                return new IntentWithCode(intent, code);
            }
            case 2: {
                FlagParcel flagParcel = new FlagParcel(parcel);
                // The flag byte follows whatever the FlagParcel constructor consumed, so it must
                // be read after construction.
                flagParcel.flag = parcel.readByte() != 0;
                return flagParcel;
            }
            case 3:
                // Types 3, 4, 7, 11, 13, 14, 16, 18, 20 and 22 hand the whole parcel to the target
                // class's constructor.
                return new androidx.fragment.app.b(parcel);
            case 4:
                return new ParcelItem(parcel);
            case 5: {
                NameCount nameCount = new NameCount();
                // Reads the name, then the count. The writer must use the same order.
                nameCount.name = parcel.readString();
                nameCount.count = parcel.readInt();
                return nameCount;
            }
            case 6: {
                ParcelCollection collection = new ParcelCollection();
                // label, extraNames and parcelItems get defaults first. The sequential reads below
                // then overwrite every field in the writer's order.
                collection.label = null;
                collection.extraNames = new ArrayList<>();
                collection.parcelItems = new ArrayList<>();
                collection.firstNames = parcel.createStringArrayList();
                collection.secondNames = parcel.createStringArrayList();
                // Items are read as a typed array of androidx.fragment.app.b through that class's
                // CREATOR.
                collection.items = parcel.createTypedArray(androidx.fragment.app.b.CREATOR);
                collection.index = parcel.readInt();
                collection.label = parcel.readString();
                collection.extraNames = parcel.createStringArrayList();
                collection.parcelItems = parcel.createTypedArrayList(ParcelItem.CREATOR);
                collection.nameCounts = parcel.createTypedArrayList(NameCount.CREATOR);
                return collection;
            }
            case 7:
                return new androidx.fragment.app.z(parcel);
            case 8: {
                ParcelBundle parcelBundle = new ParcelBundle();
                // Bundle.EMPTY is only a starting value. readBundle replaces it, using
                // BundleHost's class loader to resolve the bundle's contents.
                parcelBundle.bundle = Bundle.EMPTY;
                parcelBundle.code = parcel.readInt();
                parcelBundle.bundle = parcel.readBundle(BundleHost.class.getClassLoader());
                return parcelBundle;
            }
            case 9: {
                IntentSender sender = (IntentSender) parcel.readParcelable(IntentSender.class.getClassLoader());
                // Java evaluates arguments left to right, so the parcel is read as sender, then
                // Intent, then two ints. This must match how the holder was written.
                return new PendingIntentHolder(sender, (Intent) parcel.readParcelable(Intent.class.getClassLoader()), parcel.readInt(), parcel.readInt());
            }
            case 10: {
                ParcelFlags parcelFlags = new ParcelFlags();
                parcelFlags.first = parcel.readInt();
                parcelFlags.second = parcel.readInt();
                // Only an int equal to 1 counts as enabled; any other value, including 2, reads as
                // false.
                parcelFlags.enabled = parcel.readInt() == 1;
                return parcelFlags;
            }
            case 11:
                return new MediaBrowserCompat$MediaItem(parcel);
            case 12: {
                // Type 12 converts a platform MediaDescription into MediaDescriptionCompat. It
                // returns null if the platform creator yields null.
                Object source = MediaDescription.CREATOR.createFromParcel(parcel);
                if (source == null) {
                    return null;
                }
                MediaDescription description = (MediaDescription) source;
                String mediaId = MediaDescriptionHelper.getMediaId(description);
                CharSequence title = MediaDescriptionHelper.getTitle(description);
                CharSequence subtitle = MediaDescriptionHelper.getSubtitle(description);
                CharSequence descriptionText = MediaDescriptionHelper.getDescription(description);
                Bitmap bitmap = MediaDescriptionHelper.getIconBitmap(description);
                Uri iconUri = MediaDescriptionHelper.getIconUri(description);
                Bundle extras = MediaDescriptionHelper.getExtras(description);
                if (extras != null) {
                    extras = BundleHelper.prepare(extras);
                }

                Uri mediaUri = null;
                if (extras != null) {
                    mediaUri = (Uri) extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                }

                // A media URI stored in the extras is pulled out. If the bundle held only that key
                // and the null-bundle marker (size 2), the extras become null; otherwise both keys
                // are removed. For example, extras {MEDIA_URI, NULL_BUNDLE_FLAG} give null extras,
                // while {MEDIA_URI, other} keep just other. When no URI is found, the extras are
                // left as they are.
                if (mediaUri != null) {
                    if (extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
                        extras = null;
                    } else {
                        extras.remove("android.support.v4.media.description.MEDIA_URI");
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                    }
                }

                Uri resolvedUri = mediaUri;
                // Without a URI in the extras, the URI comes from the description itself through
                // UriHelper.
                if (mediaUri == null) {
                    resolvedUri = UriHelper.getMediaUri(description);
                }

                MediaDescriptionCompat compat = new MediaDescriptionCompat(mediaId, title, subtitle, descriptionText, bitmap, iconUri, extras, resolvedUri);
                // The source platform description is kept on the compat object in its H field.
                compat.H = description;
                return compat;
            }
            case 13:
                return new MediaMetadataCompat(parcel);
            case 14:
                return new MediaSessionCompat$QueueItem(parcel);
            case 15:
                // Reads the inner parcelable with a null class loader and passes null as the
                // second constructor argument.
                return new MediaSessionCompat$Token(parcel.readParcelable((ClassLoader)null), null);
            case 16:
                return new ParcelWrapper(parcel);
            case 17: {
                ParcelCounter counter = new ParcelCounter(parcel);
                counter.count = parcel.readInt();
                return counter;
            }
            case 18:
                return new ParcelImpl(parcel);
            case 19: {
                // Reads five ints into fields i, x, y, D and n in that order. The writer must emit
                // them in the same order.
                ParcelableVolumeInfo info = new ParcelableVolumeInfo();
                info.i = parcel.readInt();
                info.x = parcel.readInt();
                info.y = parcel.readInt();
                info.D = parcel.readInt();
                info.n = parcel.readInt();
                return info;
            }
            case 20:
                return new PlaybackStateCompat(parcel);
            case 21:
                return new RatingCompat(parcel.readInt(), parcel.readFloat());
            case 22:
                return new ParcelState(parcel);
            case 23: {
                ArrayParcel arrayParcel = new ArrayParcel();
                arrayParcel.first = parcel.readInt();
                arrayParcel.second = parcel.readInt();
                arrayParcel.flag = parcel.readInt() == 1;
                // A count of 0 or less leaves values unallocated. Otherwise an array of count ints
                // is allocated and filled by readIntArray.
                int count = parcel.readInt();
                if (count > 0) {
                    arrayParcel.values = new int[count];
                    parcel.readIntArray(arrayParcel.values);
                }

                return arrayParcel;
            }
            case 24: {
                ExtendedArrayParcel extended = new ExtendedArrayParcel();
                extended.first = parcel.readInt();
                extended.second = parcel.readInt();
                int count = parcel.readInt();
                // Each count is stored even when it is not positive. The arrays stay unallocated
                // for counts of 0 or less.
                extended.firstCount = count;
                if (count > 0) {
                    extended.firstValues = new int[count];
                    parcel.readIntArray(extended.firstValues);
                }

                count = parcel.readInt();
                extended.secondCount = count;
                if (count > 0) {
                    extended.secondValues = new int[count];
                    parcel.readIntArray(extended.secondValues);
                }

                // Three flags follow the arrays; each is true only for the int 1.
                extended.firstFlag = parcel.readInt() == 1;
                extended.secondFlag = parcel.readInt() == 1;
                extended.thirdFlag = parcel.readInt() == 1;
                // entries is read as a generic list, using ArrayParcel's class loader to resolve
                // its elements.
                extended.entries = parcel.readArrayList(ArrayParcel.class.getClassLoader());
                return extended;
            }
            case 25: {
                // Types 25 to 28 and the default branch all use the tagged-field loop. They differ
                // only in which field numbers they accept and which object they build.
                int end = Bits.readHeaderEnd(parcel);

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = Bits.readInt(header, parcel);
                            break;
                        case 2:
                            list = Bits.readTypedList(parcel, header, ParcelEntry.CREATOR);
                            break;
                        default:
                            Bits.skipUnknownField(header, parcel);
                    }
                }

                Bits.ensureAtEnd(end, parcel);
                return new ParcelListHolder(value, list);
            }
            case 26: {
                int end = Bits.readHeaderEnd(parcel);

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = Bits.readInt(header, parcel);
                            break;
                        case 2:
                            listWithFlags = (ParcelListWithFlags) Bits.readParcelable(parcel, header, ParcelListWithFlags.CREATOR);
                            break;
                        default:
                            Bits.skipUnknownField(header, parcel);
                    }
                }

                Bits.ensureAtEnd(end, parcel);
                return new ParcelSingleHolder(value, listWithFlags);
            }
            case 27: {
                int end = Bits.readHeaderEnd(parcel);
                // secondValue is local to this branch and stays 0 when field 2 is absent.
                int secondValue = 0;

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = Bits.readInt(header, parcel);
                            break;
                        case 2:
                            secondValue = Bits.readInt(header, parcel);
                            break;
                        case 3:
                            intent = (Intent) Bits.readParcelable(parcel, header, Intent.CREATOR);
                            break;
                        default:
                            Bits.skipUnknownField(header, parcel);
                    }
                }

                Bits.ensureAtEnd(end, parcel);
                return new ParcelTripleIntent(value, secondValue, intent);
            }
            case 28: {
                int end = Bits.readHeaderEnd(parcel);

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = Bits.readInt(header, parcel);
                            break;
                        case 2:
                            list = Bits.readTypedList(parcel, header, ParcelStringHolder.CREATOR);
                            break;
                        default:
                            Bits.skipUnknownField(header, parcel);
                    }
                }

                Bits.ensureAtEnd(end, parcel);
                // The list comes first and the int second here, unlike the holders above.
                return new ParcelListWithFlags(list, value);
            }
            // Reached for every type byte not matched above. Field 2 is a string; fields 1 and 3
            // are ints.
            default: {
                int end = Bits.readHeaderEnd(parcel);
                int secondValue = 0;

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = Bits.readInt(header, parcel);
                            break;
                        case 2:
                            text = Bits.readString(header, parcel);
                            break;
                        case 3:
                            secondValue = Bits.readInt(header, parcel);
                            break;
                        default:
                            Bits.skipUnknownField(header, parcel);
                    }
                }

                Bits.ensureAtEnd(end, parcel);
                return new ParcelStringHolder(value, text, secondValue);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Must pick the same class as createFromParcel for each type, because arrays built here
        // hold the objects it creates; for example, type 12 creates MediaDescriptionCompat objects
        // and MediaDescriptionCompat arrays.
        switch (this.type) {
            case 0: return new ScreenConfigState[size];
            case 1: return new IntentWithCode[size];
            case 2: return new FlagParcel[size];
            case 3: return new androidx.fragment.app.b[size];
            case 4: return new ParcelItem[size];
            case 5: return new NameCount[size];
            case 6: return new ParcelCollection[size];
            case 7: return new androidx.fragment.app.z[size];
            case 8: return new ParcelBundle[size];
            case 9: return new PendingIntentHolder[size];
            case 10: return new ParcelFlags[size];
            case 11: return new MediaBrowserCompat$MediaItem[size];
            case 12: return new MediaDescriptionCompat[size];
            case 13: return new MediaMetadataCompat[size];
            case 14: return new MediaSessionCompat$QueueItem[size];
            case 15: return new MediaSessionCompat$Token[size];
            case 16: return new ParcelWrapper[size];
            case 17: return new ParcelCounter[size];
            case 18: return new ParcelImpl[size];
            case 19: return new ParcelableVolumeInfo[size];
            case 20: return new PlaybackStateCompat[size];
            case 21: return new RatingCompat[size];
            case 22: return new ParcelState[size];
            case 23: return new ArrayParcel[size];
            case 24: return new ExtendedArrayParcel[size];
            case 25: return new ParcelListHolder[size];
            case 26: return new ParcelSingleHolder[size];
            case 27: return new ParcelTripleIntent[size];
            case 28: return new ParcelListWithFlags[size];
            default: return new ParcelStringHolder[size];
        }
    }
}
