/*
 * Groups static helpers with one callback object whose behaviour in several callback interfaces
 * depends on its kind byte. The helpers make repeated and map fields writable before changes,
 * validate UTF-8 byte ranges and test for the main thread. Through accept, the object sends a
 * binder request that carries the caller's task completion. Through convertToProto, it turns a
 * finished task's flag snapshot into a FlagSnapshotProto, and other methods map numbers to
 * NumberedEnum or read the Cast receiver application id. Throwables raised in accept leave
 * unchecked through sneakyThrow.
 */
package unnamed;

import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.internal.Logger;
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import j$.util.Objects;

public final class DispatcherHolder implements BiCallback, IntCallback, ConvertCallback, CreateCallback, SupplyCallback, ValueCallback, ServiceCallback {

    /**
     * Chooses the branch in accept and getReceiverApplicationId2; fromNumber, convertToProto and
     * create ignore it.
     */
    public final byte kind;

    /**
     * Kind 5 reaches the default branch of accept, kind 8 makes getReceiverApplicationId2 throw,
     * and kind 26 matches no case in either switch.
     */
    public static final DispatcherHolder LIFECYCLE      = new DispatcherHolder((byte) 5);
    public static final DispatcherHolder CONNECTION     = new DispatcherHolder((byte) 8);
    public static final DispatcherHolder CHANNEL        = new DispatcherHolder((byte) 12);
    public static final DispatcherHolder SETTINGS_TYPE  = new DispatcherHolder((byte) 26);

    public DispatcherHolder(byte kind) {
        this.kind = kind;
    }

    /**
     * Reads the list stored at offset j in obj. A list that is not modifiable is replaced by a
     * mutable copy, which is written back to the same offset so that later adds land in obj.
     * Capacity is 10 for an empty list and twice the size otherwise, so a read-only list of 4
     * becomes a copy with room for 8.
     */
    public static final ProtoList mutableListAt(long j, Object obj) {
        ProtoList list = (ProtoList) UnsafeAccess.getObject(j, obj);
        if (!list.isModifiable()) {
            int size = list.size();
            list = list.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
            UnsafeAccess.putObject(obj, list, j);
        }
        return list;
    }

    /**
     * True only when called on the thread whose Looper is the main looper; a thread without a
     * looper gets null from myLooper and so false.
     */
    public static final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns the map the caller must keep. An empty other returns map untouched, even when it is
     * immutable; otherwise an immutable map is first swapped for its mutable copy, so the caller
     * has to store the result rather than assume the original map was changed.
     */
    public static final ProtoMapField mergeMaps(Object obj, Object obj2) {
        ProtoMapField map = (ProtoMapField) obj;
        ProtoMapField other = (ProtoMapField) obj2;
        if (!other.isEmpty()) {
            if (!map.isMutable) {
                map = map.mutableCopy();
            }
            map.ensureMutable();
            if (!other.isEmpty()) {
                map.putAll(other);
            }
        }
        return map;
    }

    // Returns true when the bytes in [index, limit) form complete, well-formed UTF-8.
    public static boolean isValidUtf8(int index, int limit, byte[] bytes) {
        // Ends as 0 when every byte checks out and as -1 on a bad lead or continuation byte. It
        // holds the lead byte itself when a two-byte lead is last, or what incompleteState returns
        // for a cut-off longer sequence; only 0 gives true.
        int state;
        scan:
        while (true) {
            // Fast path: ASCII bytes are non-negative as signed bytes and are skipped; from the
            // first byte at 0x80 or above, the inner loop handles all remaining bytes.
            if (index < limit) {
                if (bytes[index] >= 0) {
                    index++;
                    continue;
                }
                while (index < limit) {
                    int next = index + 1;
                    state = bytes[index];
                    if (state < 0) {
                        // Leads below -32 (0xE0) start two-byte sequences, and only leads from -62
                        // (0xC2) pass. Overlong leads 0xC0 and 0xC1 and stray continuation bytes
                        // 0x80 to 0xBF therefore end at -1. A continuation byte is at most -65
                        // (0xBF).
                        if (state < -32) {
                            if (next >= limit) {
                                break scan;
                            }
                            if (state >= -62) {
                                index += 2;
                                if (bytes[next] <= -65) {
                                    continue;
                                }
                            }
                        } else if (state < -16) {
                            // Fewer than three bytes are left (index + 2 >= limit), so the result
                            // comes from incompleteState; the four-byte case below does the same
                            // when fewer than four bytes are left.
                            if (next >= limit - 1) {
                                state = Utf8Util.incompleteState(next, limit, bytes);
                                break scan;
                            }
                            int third = index + 2;
                            byte second = bytes[next];
                            // After 0xE0 the second byte must be at least 0xA0 (-96), which rules
                            // out overlong forms; after 0xED it must be below 0xA0, which rules
                            // out UTF-16 surrogates.
                            if (second <= -65 && (state != -32 || second >= -96) && (state != -19 || second < -96)) {
                                index += 3;
                                if (bytes[third] <= -65) {
                                    continue;
                                }
                            }
                        } else {
                            if (next >= limit - 2) {
                                state = Utf8Util.incompleteState(next, limit, bytes);
                                break scan;
                            }
                            int third = index + 2;
                            int second = bytes[next];
                            if (second <= -65) {
                                // Shifting the lead left by 28 keeps its low nibble in the top
                                // bits. Adding the second byte plus 112 and keeping the top two
                                // bits gives 0 only for 0xF0 with a second byte of at least 0x90,
                                // for 0xF1 to 0xF3, or for 0xF4 with a second byte below 0x90. For
                                // example, 0xF4 0x90 gives 0x40000000 + 0, whose top bits are 1,
                                // so it fails; values above U+10FFFF and leads 0xF5 to 0xFF fail
                                // the same way.
                                second += 112;
                                if (second + (state << 28) >> 30 == 0) {
                                    int fourth = index + 3;
                                    if (bytes[third] <= -65) {
                                        index += 4;
                                        if (bytes[fourth] <= -65) {
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                        state = -1;
                        break scan;
                    }
                    index = next;
                }
            }
            state = 0;
            break;
        }
        return state == 0;
    }

    /**
     * Returns obj itself when it is already a CharSequence and its toString() otherwise; a null
     * obj throws NullPointerException from requireNonNull.
     */
    public static final CharSequence toCharSequence(Object obj) {
        Objects.requireNonNull(obj);
        CharSequence charSequence = obj instanceof CharSequence ? (CharSequence) obj : null;
        return charSequence != null ? charSequence : obj.toString();
    }

    /**
     * Numbers that forNumber does not recognise map to NumberedEnum.UNKNOWN, so callers never
     * receive null.
     */
    @Override
    public final NumberedEnum fromNumber(int i) {
        NumberedEnum value = NumberedEnum.forNumber(i);
        return value == null ? NumberedEnum.UNKNOWN : value;
    }

    /**
     * obj is a connected client and obj2 is the TaskCompletion to settle. The binder branches wrap
     * the completion in a callback stub, write it into a parcel from the client's service proxy
     * and send it with a transaction code chosen by kind; kind 7 sends one-way.
     */
    @Override
    public final void accept(Object obj, Object obj2) {
        try {
            switch (this.kind) {
                case 7: {
                    BaseClient client = (ServiceClient) obj;
                    TaskCompletion completion = (TaskCompletion) obj2;
                    TaskCallbackStub callback = new TaskCallbackStub((byte) 1, completion);
                    BaseProxy service = (ServiceProxy) client.getService();
                    Parcel parcel = service.obtainRequestParcel();
                    ParcelHelper.writeStrongInterface(parcel, callback);
                    service.transactOneway(3, parcel);
                    return;
                }
                case 11: {
                    BaseClient client = (ApiClient) obj;
                    TaskCompletion completion = (TaskCompletion) obj2;
                    TaskResultBinder binder = new TaskResultBinder(completion);
                    ApiServiceProxy service = (ApiServiceProxy) client.getService();
                    Parcel parcel = service.obtainParcel();
                    int unused = ParcelUtils.value;
                    parcel.writeStrongBinder(binder);
                    service.transact(4, parcel);
                    return;
                }
                case 12: {
                    TaskCompletion completion = (TaskCompletion) obj2;
                    LocalClient client = (LocalClient) obj;
                    int unused = LocalConstants.value;
                    return;
                }
                case 14: {
                    BaseClient client = (ApiClient) obj;
                    TaskCompletion completion = (TaskCompletion) obj2;
                    IInterface binder = new TaskBinderStub(completion, (byte) 5);
                    ApiServiceProxy service = (ApiServiceProxy) client.getService();
                    Parcel parcel = service.obtainParcel();
                    int unused = ParcelUtils.value;
                    parcel.writeStrongBinder(binder.asBinder());
                    service.transact(3, parcel);
                    return;
                }
                case 20: {
                    BaseClient client = (ApiClient) obj;
                    TaskCompletion completion = (TaskCompletion) obj2;
                    IInterface binder = new TaskBinderStub(completion, (byte) 6);
                    ApiServiceProxy service = (ApiServiceProxy) client.getService();
                    Parcel parcel = service.obtainParcel();
                    int unused = ParcelUtils.value;
                    parcel.writeStrongBinder(binder.asBinder());
                    service.transact(6, parcel);
                    return;
                }
                default: {
                    BaseClient client = (ApiClient) obj;
                    TaskCompletion completion = (TaskCompletion) obj2;
                    ApiServiceProxy service = (ApiServiceProxy) client.getService();
                    TaskCallbackBinder binder = new TaskCallbackBinder(completion, (byte) 1);
                    Parcel parcel = service.obtainParcel();
                    int unused = ParcelUtils.value;
                    parcel.writeStrongBinder(binder);
                    service.transact(1, parcel);
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a FlagSnapshotProto from the FlagSnapshot result of a finished task. It copies the
     * tokens, the delta flag and the config version, then for every group appends each flag as a
     * typed FlagProto, followed by that group's deleted flag names. A flag of an unrecognised type
     * aborts the whole conversion with a report and a null result.
     */
    @Override
    public final Object convertToProto(PendingTask task) {
        FlagSnapshot snapshot = (FlagSnapshot) task.getResult();
        FlagSnapshotProtoBuilder snapshotBuilder = FlagSnapshotProto.newBuilder();
        String str = snapshot.snapshotToken;
        // Every direct write to snapshotBuilder.instance in this method follows a copyOnWrite
        // call; new fields should keep the same pairing.
        snapshotBuilder.copyOnWrite();
        ((FlagSnapshotProto) snapshotBuilder.instance).setSnapshotToken(str);
        String str2 = snapshot.serverToken;
        snapshotBuilder.copyOnWrite();
        ((FlagSnapshotProto) snapshotBuilder.instance).setServerToken(str2);
        boolean z = snapshot.isDelta;
        snapshotBuilder.copyOnWrite();
        ((FlagSnapshotProto) snapshotBuilder.instance).setIsDelta(z);
        long j = snapshot.configVersion;
        snapshotBuilder.copyOnWrite();
        ((FlagSnapshotProto) snapshotBuilder.instance).setConfigVersion(j);
        byte[] bArr = snapshot.experimentToken;
        // A null experiment token leaves that field unset rather than writing empty bytes.
        if (bArr != null) {
            LiteralProtoBytes bytes = ProtoBytes.copyFrom(0, bArr.length, bArr);
            snapshotBuilder.copyOnWrite();
            ((FlagSnapshotProto) snapshotBuilder.instance).setExperimentToken(bytes);
        }
        for (FlagGroup group : snapshot.groups) {
            for (Flag flag : group.flags) {
                FlagProto flagProto;
                int type = flag.type;
                String name = flag.name;
                // Types 1 to 5 select long, boolean, double, String and bytes values in that
                // order, and only the matching value field of the flag is read.
                if (type == 1) {
                    FlagProtoBuilder flagBuilder = FlagProto.newBuilder();
                    flagBuilder.setName(name);
                    if (type != 1) {
                        Checks.report("Not a long type");
                        return null;
                    }
                    long longValue = flag.longValue;
                    flagBuilder.copyOnWrite();
                    ((FlagProto) flagBuilder.instance).setLongValue(longValue);
                    flagProto = (FlagProto) flagBuilder.build();
                } else if (type == 2) {
                    FlagProtoBuilder flagBuilder = FlagProto.newBuilder();
                    flagBuilder.setName(name);
                    if (type != 2) {
                        Checks.report("Not a boolean type");
                        return null;
                    }
                    boolean boolValue = flag.boolValue;
                    flagBuilder.copyOnWrite();
                    ((FlagProto) flagBuilder.instance).setBoolValue(boolValue);
                    flagProto = (FlagProto) flagBuilder.build();
                } else if (type == 3) {
                    FlagProtoBuilder flagBuilder = FlagProto.newBuilder();
                    flagBuilder.setName(name);
                    if (type != 3) {
                        Checks.report("Not a double type");
                        return null;
                    }
                    double doubleValue = flag.doubleValue;
                    flagBuilder.copyOnWrite();
                    ((FlagProto) flagBuilder.instance).setDoubleValue(doubleValue);
                    flagProto = (FlagProto) flagBuilder.build();
                } else if (type == 4) {
                    FlagProtoBuilder flagBuilder = FlagProto.newBuilder();
                    flagBuilder.setName(name);
                    if (type != 4) {
                        Checks.report("Not a String type");
                        return null;
                    }
                    String stringValue = flag.stringValue;
                    Guard.checkNotNull(stringValue);
                    flagBuilder.copyOnWrite();
                    ((FlagProto) flagBuilder.instance).setStringValue(stringValue);
                    flagProto = (FlagProto) flagBuilder.build();
                } else if (type == 5) {
                    FlagProtoBuilder flagBuilder = FlagProto.newBuilder();
                    flagBuilder.setName(name);
                    if (type != 5) {
                        Checks.report("Not a bytes type");
                        return null;
                    }
                    byte[] bytesValue = flag.bytesValue;
                    Guard.checkNotNull(bytesValue);
                    LiteralProtoBytes bytes = ProtoBytes.copyFrom(0, bytesValue.length, bytesValue);
                    flagBuilder.copyOnWrite();
                    ((FlagProto) flagBuilder.instance).setBytesValue(bytes);
                    flagProto = (FlagProto) flagBuilder.build();
                } else {
                    // The builder is sized for the 24-character prefix plus the digits of type, so
                    // type 17 needs a capacity of 26. The method then returns null for the whole
                    // snapshot, discarding the flags already added.
                    int length = String.valueOf(type).length();
                    Checks.report(StringHelper.concat(type, "Unrecognized flag type: ", new StringBuilder(length + 24)));
                    return null;
                }
                snapshotBuilder.copyOnWrite();
                ((FlagSnapshotProto) snapshotBuilder.instance).addFlag(flagProto);
            }
            String[] deletedFlags = group.deletedFlags;
            if (deletedFlags != null) {
                for (String str4 : deletedFlags) {
                    snapshotBuilder.copyOnWrite();
                    ((FlagSnapshotProto) snapshotBuilder.instance).addDeletedFlag(str4);
                }
            }
        }
        return (FlagSnapshotProto) snapshotBuilder.build();
    }

    @Override
    public final Object create(ComponentProvider provider) {
        return AnalyticsConnectorRegistrar.zza(provider);
    }

    /**
     * Kind 8 always throws IllegalStateException. Every other kind returns the receiver
     * application id from the CastOptions of the shared CastContext, after passing that instance
     * to Guard.checkNotNull.
     */
    @Override
    public final Object getReceiverApplicationId2() {
        switch (this.kind) {
            case 8:
                throw new IllegalStateException();
            default:
                Logger logger = CastLogging.LOGGER;
                CastContext sharedInstance = CastContext.getSharedInstance();
                Guard.checkNotNull(sharedInstance);
                return sharedInstance.getCastOptions().getReceiverApplicationId();
        }
    }

    public DispatcherHolder(byte kind, Object extra) {
        this.kind = kind;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
