/*
 * Stores two untyped slots, primary and secondary, and a mode byte fixed at construction, so one
 * class can fill many unrelated roles. The roles include inserts and queries on the WorkManager
 * database, a per-view-holder table of pre and post layout callbacks, a script operator
 * dispatcher, lazily created flag slots, Play services binder calls, pending-result bookkeeping,
 * retry callbacks for measurement triggers, erasure of type-parameter bounds, and a temp-file
 * writer. Each constructor fills the slots for one role, and each interface method casts them back
 * to that role's types. An instance built for one role and called through another role's method
 * fails with ClassCastException. Only the constructors and accept look at mode.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.UnsupportedApiCallException;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.internal.measurement.zzsk;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import j$.util.DesugarCollections;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Implements the interfaces of every role at once. Which methods work depends on how the
 * constructor filled the slots, so callers must hold an instance only through the interface that
 * matches its role.
 */
public final class MultiModeHolder implements HandlerRegistrar, ItemSource, ServiceRegistrar, TaskCallbacks, ExceptionMapper, EventSink, WorkSpecTagger, com.google.common.util.concurrent.d, FileSink, StreamSetter, StreamSink, PairConsumer {
    /**
     * First slot. Depending on the role it holds, for example, the WorkDatabase_Impl, a ModeMap of
     * view holders, the operator HashMap, an AtomicReferenceArray of flags or the outermost output
     * stream.
     */
    public Object primary;
    /**
     * Role selector, set by every constructor. Only the byte constructor, the WorkDatabase_Impl
     * constructor and accept branch on it; every other method assumes the caller picked the right
     * role.
     */
    public final byte mode;
    /**
     * Second slot, paired with primary. For example it holds the HandlerDao, the ListenerChain,
     * the fallback OperatorSet, the StreamSink array or the FileStreamHolder.
     */
    public Object secondary;

    /**
     * Builds a role's containers from the mode alone. Mode 5 gives two synchronized weak maps, 9
     * the operator dispatcher, 21 leaves both slots null, 23 two TreeMaps and any other value the
     * view-holder table.
     */
    public MultiModeHolder(byte mode) {
        this.mode = mode;
        switch (mode) {
            case 5:
                // Keys are weakly held, so entries go away once nothing else references the result
                // or callback. failPending also locks on each map object itself while it copies
                // the map.
                this.primary = DesugarCollections.synchronizedMap(new WeakHashMap<>());
                this.secondary = DesugarCollections.synchronizedMap(new WeakHashMap<>());
                return;
            case 9:
                {
                    this.primary = new HashMap<>();
                    // Fallback group of kind 6 with no operators of its own. evaluate sends it
                    // every call name that is not registered below.
                    this.secondary = new OperatorSet((byte) 6);
                    // Each group is filled with its operator kinds and then passed to register,
                    // which keys the map by each kind's code. A code that appeared in two groups
                    // would end up pointing to the group registered later.
                    OperatorSet bitwise = new OperatorSet((byte) 1);
                    ArrayList bitwiseOps = bitwise.operators;
                    bitwiseOps.add(OperatorKind.BITWISE_AND);
                    bitwiseOps.add(OperatorKind.BITWISE_LEFT_SHIFT);
                    bitwiseOps.add(OperatorKind.BITWISE_NOT);
                    bitwiseOps.add(OperatorKind.BITWISE_OR);
                    bitwiseOps.add(OperatorKind.BITWISE_RIGHT_SHIFT);
                    bitwiseOps.add(OperatorKind.BITWISE_UNSIGNED_RIGHT_SHIFT);
                    bitwiseOps.add(OperatorKind.BITWISE_XOR);
                    register(bitwise);
                    OperatorSet comparison = new OperatorSet((byte) 2);
                    ArrayList comparisonOps = comparison.operators;
                    comparisonOps.add(OperatorKind.EQUALS);
                    comparisonOps.add(OperatorKind.GREATER_THAN);
                    comparisonOps.add(OperatorKind.GREATER_THAN_EQUALS);
                    comparisonOps.add(OperatorKind.IDENTITY_EQUALS);
                    comparisonOps.add(OperatorKind.IDENTITY_NOT_EQUALS);
                    comparisonOps.add(OperatorKind.LESS_THAN);
                    comparisonOps.add(OperatorKind.LESS_THAN_EQUALS);
                    comparisonOps.add(OperatorKind.NOT_EQUALS);
                    register(comparison);
                    OperatorSet control = new OperatorSet((byte) 3);
                    ArrayList controlOps = control.operators;
                    controlOps.add(OperatorKind.APPLY);
                    controlOps.add(OperatorKind.BLOCK);
                    controlOps.add(OperatorKind.BREAK);
                    controlOps.add(OperatorKind.CASE);
                    controlOps.add(OperatorKind.DEFAULT);
                    controlOps.add(OperatorKind.CONTINUE);
                    controlOps.add(OperatorKind.DEFINE_FUNCTION);
                    controlOps.add(OperatorKind.FN);
                    controlOps.add(OperatorKind.IF);
                    controlOps.add(OperatorKind.QUOTE);
                    controlOps.add(OperatorKind.RETURN);
                    controlOps.add(OperatorKind.SWITCH);
                    controlOps.add(OperatorKind.TERNARY);
                    register(control);
                    OperatorSet logical = new OperatorSet((byte) 4);
                    ArrayList logicalOps = logical.operators;
                    logicalOps.add(OperatorKind.AND);
                    logicalOps.add(OperatorKind.NOT);
                    logicalOps.add(OperatorKind.OR);
                    register(logical);
                    // Loop operators form group kind 0. The kind bytes 0 to 7 tell the groups
                    // apart, and 6 is left to the fallback set above.
                    OperatorSet loops = new OperatorSet((byte) 0);
                    ArrayList loopOps = loops.operators;
                    loopOps.add(OperatorKind.FOR_IN);
                    loopOps.add(OperatorKind.FOR_IN_CONST);
                    loopOps.add(OperatorKind.FOR_IN_LET);
                    loopOps.add(OperatorKind.FOR_LET);
                    loopOps.add(OperatorKind.FOR_OF);
                    loopOps.add(OperatorKind.FOR_OF_CONST);
                    loopOps.add(OperatorKind.FOR_OF_LET);
                    loopOps.add(OperatorKind.WHILE);
                    register(loops);
                    OperatorSet arithmetic = new OperatorSet((byte) 5);
                    ArrayList arithmeticOps = arithmetic.operators;
                    arithmeticOps.add(OperatorKind.ADD);
                    arithmeticOps.add(OperatorKind.DIVIDE);
                    arithmeticOps.add(OperatorKind.MODULUS);
                    arithmeticOps.add(OperatorKind.MULTIPLY);
                    arithmeticOps.add(OperatorKind.NEGATE);
                    arithmeticOps.add(OperatorKind.POST_DECREMENT);
                    arithmeticOps.add(OperatorKind.POST_INCREMENT);
                    arithmeticOps.add(OperatorKind.PRE_DECREMENT);
                    arithmeticOps.add(OperatorKind.PRE_INCREMENT);
                    arithmeticOps.add(OperatorKind.SUBTRACT);
                    register(arithmetic);
                    OperatorSet values = new OperatorSet((byte) 7);
                    ArrayList valueOps = values.operators;
                    valueOps.add(OperatorKind.ASSIGN);
                    valueOps.add(OperatorKind.CONST);
                    valueOps.add(OperatorKind.CREATE_ARRAY);
                    valueOps.add(OperatorKind.CREATE_OBJECT);
                    valueOps.add(OperatorKind.EXPRESSION_LIST);
                    valueOps.add(OperatorKind.GET);
                    valueOps.add(OperatorKind.GET_INDEX);
                    valueOps.add(OperatorKind.GET_PROPERTY);
                    valueOps.add(OperatorKind.NULL);
                    valueOps.add(OperatorKind.SET_PROPERTY);
                    valueOps.add(OperatorKind.TYPEOF);
                    valueOps.add(OperatorKind.UNDEFINED);
                    valueOps.add(OperatorKind.VAR);
                    // Value and variable operators are registered last. With this the map covers
                    // every kind listed in this constructor.
                    register(values);
                    return;
                }
            case 21:
                // Mode 21 leaves both slots null, so any method that casts a slot would fail on
                // them.
                return;
            case 23:
                // TreeMaps keep the callbacks ordered by integer key, so runCallbacks calls the
                // before and after callbacks in ascending key order.
                this.primary = new TreeMap<>();
                this.secondary = new TreeMap<>();
                return;
            default:
                // View-holder role. primary maps each holder to a pooled ModeEntry of flags and
                // callbacks, and secondary is the ListenerChain that removeViewHolder scans.
                this.primary = new ModeMap(0);
                this.secondary = new ListenerChain(null);
                return;
        }
    }

    /**
     * General role constructor. It stores both slots as given and does not check that their types
     * suit the mode.
     */
    public MultiModeHolder(Object first, Object second, byte mode) {
        this.mode = mode;
        this.primary = first;
        this.secondary = second;
    }

    /**
     * The boolean only tells this overload apart from the others. primary stays null.
     */
    public MultiModeHolder(Object obj, boolean overload, byte mode) {
        this.mode = mode;
        this.secondary = obj;
    }

    /**
     * Arguments arrive as second and then first, and the boolean again only marks the overload.
     */
    public MultiModeHolder(Object second, boolean overload, Object first, byte mode) {
        this.mode = mode;
        this.primary = first;
        this.secondary = second;
    }

    /**
     * Mode 7 link used by onComplete. primary is the callback to forget, and secondary is the
     * holder whose secondary map tracks that callback.
     */
    public MultiModeHolder(MultiModeHolder owner, ResultCallback resultCallback) {
        this.mode = 7;
        this.primary = resultCallback;
        this.secondary = owner;
    }

    /**
     * Mode 20 flag registry with one AtomicReferenceArray slot per flag index, all starting null.
     * The flag methods fill the slots, and the handler provides the store. An index at or beyond
     * size makes those methods throw IndexOutOfBoundsException.
     */
    public MultiModeHolder(CastCallbackHandler handler, int size) {
        this.mode = 20;
        this.secondary = handler;
        this.primary = new AtomicReferenceArray<>(size);
    }

    /**
     * Mode 0 erasure role. primary provides the fallback type that supertypes returns, and
     * secondary is the function getErasedUpperBound calls with an ErasureKey.
     */
    public MultiModeHolder(ByteValue byteValue) {
        this.mode = 0;
        // Named context whose create call builds the function stored in secondary.
        DefaultContext defaultContext = new DefaultContext("Type parameter upper bound erasure results");
        // The supplier and the function both capture this, so the work they run can call back into
        // this holder's own methods.
        SwitchingSupplier supplier = new SwitchingSupplier((byte) 5, this);
        this.primary = new SerializerDescriptor(supplier);
        this.secondary = defaultContext.create(new SwitchingFunction((byte) 2, this));
    }

    /**
     * Database role. primary keeps the database that brackets each insert, and secondary is the
     * HandlerDao that performs it. Mode 4 builds DAO variant 6, and any other mode builds variant
     * 3.
     */
    public MultiModeHolder(WorkDatabase_Impl workDatabase_Impl, byte mode) {
        this.mode = mode;
        switch (mode) {
            case 4:
                this.primary = workDatabase_Impl;
                this.secondary = new HandlerDao(workDatabase_Impl, (byte) 6);
                // Constructed for its side effects only. The instance is not kept in either slot.
                new ExtraHolder(workDatabase_Impl, (byte) 20);
                return;
            default:
                this.primary = workDatabase_Impl;
                this.secondary = new HandlerDao(workDatabase_Impl, (byte) 3);
                return;
        }
    }

    /**
     * Stores only primary. secondary stays null, which writeToFile treats as having no stream sink
     * and which makes sync throw.
     */
    public MultiModeHolder(byte mode, Object first) {
        this.mode = mode;
        this.primary = first;
    }

    /**
     * Receives the stream chain that writeToFile built, ordered outermost first. It keeps state
     * only when the innermost stream is a FileStreamHolder; otherwise both slots stay as they
     * were.
     */
    @Override
    public final void setStreams(ArrayList arrayList) {
        // Takes the last element of the list, which after writeToFile reverses it is the stream
        // opened on the temporary file.
        OutputStream outputStream = (OutputStream) RegexFactory.last(arrayList);
        if (outputStream instanceof FileStreamHolder) {
            this.secondary = (FileStreamHolder) outputStream;
            // Index 0 is the outermost wrapper. Flushing it in sync pushes buffered bytes through
            // every transform and filter before the file descriptor is synced.
            this.primary = (OutputStream) arrayList.get(0);
        }
    }

    /**
     * Makes one binder call to a Play services remote. It wraps the result callback in a stub,
     * writes the stub's binder and then the request fields in a fixed order, and transacts. The
     * order of the writes is the wire layout, so reordering them breaks the call.
     */
    @Override
    public final void accept(Object clientObject, Object callbackObject) {
        try {
            switch (this.mode) {
                case 8:
                    {
                        // Mode 8 is the phone-number hint request. primary holds the options that
                        // carry the session id, and secondary holds the parcelable request.
                        HintRequestOptions options = (HintRequestOptions) this.primary;
                        GetPhoneNumberHintIntentRequest request = (GetPhoneNumberHintIntentRequest) this.secondary;
                        ConnectionClient client = (IdentityClient) clientObject;
                        ResultCallback resultCallback = (ResultCallback) callbackObject;
                        IInterface resultStub = new ResultStub(resultCallback);
                        IdentityServiceProxy service = (IdentityService) client.getService();
                        String sessionId = options.sessionId;
                        Parcel parcel = service.obtainData();
                        int version = ResultMapper.version;
                        parcel.writeStrongBinder(resultStub.asBinder());
                        ResultMapper.writeParcelable(parcel, request);
                        parcel.writeString(sessionId);
                        // Identity service transaction code 4. The parcel layout is callback
                        // binder, then request, then session id.
                        service.transact(4, parcel);
                        return;
                    }
                default:
                    {
                        // Default branch: primary is a name and secondary a string array. The
                        // layout is callback interface, name, int 0, string array and a null byte
                        // array, sent as transaction code 1.
                        ResultCallback resultCallback = (ResultCallback) callbackObject;
                        ConnectionClient client = (RemoteClient) clientObject;
                        int version = PhoneHintCodec.version;
                        CallbackStub callbackStub = new CallbackStub(resultCallback);
                        AidlProxyBase service = (RemoteService) client.getService();
                        String[] values = (String[]) this.secondary;
                        String name = (String) this.primary;
                        Parcel parcel = service.obtainData();
                        ParcelUtil.writeStrongInterface(parcel, callbackStub);
                        parcel.writeString(name);
                        parcel.writeInt(0);
                        parcel.writeStringArray(values);
                        parcel.writeByteArray(null);
                        service.transact(1, parcel);
                        return;
                    }
            }
        } catch (Throwable th) {
            // transact can throw the checked RemoteException, which this interface method does not
            // declare. rethrowUnchecked rethrows it unchanged instead of wrapping it.
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Inserts one handler record. The DAO insert runs between c and o. k runs in finally, so it is
     * reached even when the insert throws, and in that case o is skipped.
     */
    @Override
    public final void addHandler(HandlerRecord handlerRecord) {
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.primary;
        workDatabase_Impl.b();
        workDatabase_Impl.c();
        try {
            ((HandlerDao) this.secondary).insert(handlerRecord);
            workDatabase_Impl.o();
        } finally {
            workDatabase_Impl.k();
        }
    }

    /**
     * Runs a parameterised query for the distinct tags of one work spec and copies column 0 of
     * each row into a list. A NULL in the column becomes a null element.
     */
    @Override
    public final ArrayList getTagsForWorkSpecId(String workSpecId) {
        WorkDatabase database = (WorkDatabase_Impl) this.primary;
        SqlQuery query = SqlQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        // A null id is bound as SQL NULL. work_spec_id = NULL never matches a row, so the result
        // is an empty list, not an error.
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workSpecId);
        }
        database.b();
        Cursor cursor = database.m(query);
        ArrayList list;
        try {
            // The list is sized to the row count so it never has to grow while rows are copied.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        } finally {
            // The cursor is closed and the query released even when reading a row throws. The list
            // is returned only after both have happened.
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Same steps as the tag query but on workname and without DISTINCT, so a name stored twice for
     * one spec appears twice.
     */
    @Override
    public final ArrayList getNamesForWorkSpecId(String workSpecId) {
        WorkDatabase database = (WorkDatabase_Impl) this.primary;
        SqlQuery query = SqlQuery.acquire(1, "SELECT name FROM workname WHERE work_spec_id=?");
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workSpecId);
        }
        database.b();
        Cursor cursor = database.m(query);
        ArrayList list;
        try {
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Continuation that retries when an API is unavailable. On UnsupportedApiCallException, or on
     * an ApiException with status 29514, it builds a fresh call and returns the codec's new task
     * for it. Any other failure, and also success where getException is null, passes the original
     * result through.
     */
    @Override
    public final Object onTaskException(TaskResult taskResult) {
        boolean unsupported = taskResult.getException() instanceof UnsupportedApiCallException;
        CallBuilder callBuilder = (CallBuilder) this.secondary;
        PhoneHintCodec codec = (PhoneHintCodec) this.primary;
        if (unsupported) {
            return codec.execute(callBuilder.build());
        }
        if (taskResult.getException() instanceof ApiException) {
            ApiException e = (ApiException) taskResult.getException();
            // Status code for an API that is not available on this device
            if (e.getStatusCode() == 29514) {
                return codec.execute(callBuilder.build());
            }
        }
        return taskResult;
    }

    /**
     * Forwards one measurement event to the listener in primary. If the listener throws
     * RemoteException, the error is logged through the service behind secondary when that service
     * exists. The exception never reaches the caller.
     */
    @Override
    public final void onEvent(String str, String str2, Bundle bundle, long j) {
        try {
            if (false) {
                throw ((RemoteException) null);
            }
            ((MeasurementEventListener) this.primary).dispatchEvent(str, str2, bundle, j);
            return;
        } catch (RemoteException e) {
            MeasurementService measurementService = ((AppMeasurementDynamiteService) this.secondary).c;
            if (measurementService != null) {
                ServiceLogger logger = measurementService.logger;
                MeasurementService.requireInitialized(logger);
                logger.errorLog.logThrown(e, "Event interceptor threw exception");
            }
            return;
        }
    }

    /**
     * Inserts one WorkTag for each tag name, with the tag first and the spec id second. Each
     * insert has its own c, o and k bracket, so an exception on one tag stops the loop after the
     * earlier brackets have already finished. An empty set inserts nothing.
     */
    @Override
    public final void addWorkSpecTags(String str, Set set) {
        for (String str2 : (Set<String>) set) {
            WorkTag workTag = new WorkTag(str2, str);
            WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.primary;
            workDatabase_Impl.b();
            workDatabase_Impl.c();
            try {
                ((HandlerDao) this.secondary).insert(workTag);
                workDatabase_Impl.o();
            } finally {
                workDatabase_Impl.k();
            }
        }
    }

    /**
     * Records a holder's post-layout callback and sets bit 8, the POST flag that popFromLayoutStep
     * later clears. A holder seen for the first time gets an entry from the pool. A second call
     * replaces the earlier post callback.
     */
    public final void setTag(androidx.recyclerview.widget.i holder, PrePostCallback prePostCallback) {
        ModeMap entries = (ModeMap) this.primary;
        ModeEntry modeEntry = (ModeEntry) entries.get(holder);
        if (modeEntry == null) {
            modeEntry = ModeEntry.obtain();
            entries.put(holder, modeEntry);
        }
        modeEntry.post = prePostCallback;
        modeEntry.flags |= 8;
    }

    /**
     * Prefers the context's annotated type, converted to a Kotlin type. If there is none, or the
     * conversion returns null, it falls back to the default type that primary provides.
     */
    public final AbstractKotlinType supertypes(TypeContext typeContext) {
        AbstractAnnotatedType annotatedType = typeContext.annotatedType;
        if (annotatedType != null) {
            AbstractKotlinType kotlinType = KotlinTypes.asKotlinType(annotatedType);
            if (kotlinType != null) {
                return kotlinType;
            }
        }
        return (DefaultType) ((SerializerDescriptor) this.primary).getValue();
    }

    /**
     * Looks up the erasure through the function in secondary, keyed by an ErasureKey that pairs
     * the parameter with the context.
     */
    public final TypeReference getErasedUpperBound(TypeParameter typeParameter, TypeContext typeContext) {
        return (TypeReference) ((MemoizedFunction) this.secondary).invoke(new ErasureKey(typeParameter, typeContext));
    }

    /**
     * Clears one layout bit and returns the callback that bit guarded: flag 4 yields pre and flag
     * 8 yields post. Example: with flags 12 and flag 4, the flags become 8, pre is returned and
     * the entry stays. A later call with 8 leaves 0, returns post and recycles the entry.
     */
    public final PrePostCallback popFromLayoutStep(androidx.recyclerview.widget.i holder, int flag) {
        ModeMap entries = (ModeMap) this.primary;
        int index = entries.indexOfKey(holder);
        if (index >= 0) {
            ModeEntry modeEntry = (ModeEntry) entries.valueAt(index);
            if (modeEntry != null) {
                int flags = modeEntry.flags;
                // If the holder has no entry or the bit is already clear, nothing changes and null
                // is returned.
                if ((flags & flag) != 0) {
                    int remaining = modeEntry.flags = flags & ~flag;
                    PrePostCallback callback;
                    if (flag == 4) {
                        callback = modeEntry.pre;
                    } else {
                        // Any flag other than 4 or 8 reaches Checks.fail only after its bits have
                        // been cleared from the entry above.
                        if (flag != 8) {
                            Checks.fail("Must provide flag PRE or POST");
                            return null;
                        }
                        callback = modeEntry.post;
                    }
                    // 0xc is the PRE and POST bits together. Once neither is set, the entry is
                    // removed, wiped and returned to the pool, and bit 1 alone does not keep it in
                    // the map.
                    if ((remaining & 0xc) == 0) {
                        entries.removeAt(index);
                        modeEntry.flags = 0;
                        modeEntry.pre = null;
                        modeEntry.post = null;
                        ModeEntry.pool.release(modeEntry);
                    }
                    return callback;
                }
            }
        }
        return null;
    }

    /**
     * Clears bit 1 only and leaves the PRE and POST bits and both callbacks as they are. A holder
     * without an entry is ignored.
     */
    public final void clearFlag(androidx.recyclerview.widget.i holder) {
        ModeEntry modeEntry = (ModeEntry) ((ModeMap) this.primary).get(holder);
        if (modeEntry == null) {
            return;
        }
        modeEntry.flags &= ~1;
    }

    /**
     * Forgets a holder completely: it removes the holder from the chain and recycles its entry.
     */
    public final void removeViewHolder(androidx.recyclerview.widget.i holder) {
        ListenerChain chain = (ListenerChain) this.secondary;
        // Scans from the end, so when the holder appears more than once only its last occurrence
        // is removed.
        int index = chain.size() - 1;
        while (index >= 0) {
            if (holder != chain.valueAt(index)) {
                index--;
                continue;
            }
            Object[] values = chain.values;
            Object value = values[index];
            // The slot is not compacted; it is overwritten with the DELETED marker and garbage is
            // set. A slot that already holds the marker is left as it is.
            Object deleted = ArrayMarkers.DELETED;
            if (value != deleted) {
                values[index] = deleted;
                chain.garbage = true;
            }
            break;
        }
        // The entry is wiped before it goes back to the pool, so a reused entry starts with no
        // flags and no callbacks.
        ModeEntry modeEntry = (ModeEntry) ((ModeMap) this.primary).remove(holder);
        if (modeEntry != null) {
            modeEntry.flags = 0;
            modeEntry.pre = null;
            modeEntry.post = null;
            ModeEntry.pool.release(modeEntry);
        }
    }

    /**
     * Does not start the work here. It adds an EnqueueAction for the scheduler in primary to the
     * task queue in secondary.
     */
    public final void enqueue(Request request) {
        ((TaskQueue) this.secondary).add(new EnqueueAction((WorkScheduler) this.primary, request, null, (byte) 2));
    }

    /**
     * Delegates to the two-argument stopWork with reason -512.
     */
    public final void stopWork(Request request) {
        stopWork(request, -512);
    }

    /**
     * Mode 7 cleanup. When the task finishes, this callback is removed from the owner's secondary
     * map, so a later failPending on that owner no longer reaches it.
     */
    @Override
    public final void onComplete(TaskResult taskResult) {
        ((Map) ((MultiModeHolder) this.secondary).secondary).remove((ResultCallback) this.primary);
    }

    /**
     * Handles a failed trigger registration. It puts the trigger back on the pending list and
     * clears registering. It then either schedules a retry after the current delay and doubles the
     * delay, or, once the delay exceeds the configured limit, resets the delay to 1 and only logs.
     */
    @Override
    public final void onFailure(Throwable th) {
        TriggerHelper triggerHelper = (TriggerHelper) this.secondary;
        triggerHelper.prepare();
        MeasurementService measurementService = (MeasurementService) triggerHelper.service;
        triggerHelper.registering = false;
        triggerHelper.getPendingTriggers().add((PendingTrigger) this.primary);
        long intValue = ((Integer) ConfigFlags.retryLimit.get(null)).intValue();
        // Example with limit 8: retries are scheduled after 1, 2, 4 and 8 seconds. The delay then
        // becomes 16, which exceeds 8, so it is reset to 1 and the failure is only logged.
        if (triggerHelper.retryDelaySeconds > intValue) {
            triggerHelper.retryDelaySeconds = 1;
            ServiceLogger logger = measurementService.logger;
            MeasurementService.requireInitialized(logger);
            logger.errorLog.logWithDetails(ServiceLogger.sanitize(measurementService.getAppInfo().getAppId()), "registerTriggerAsync failed. May try later. App ID, throwable", ServiceLogger.sanitize(th.toString()));
            return;
        }
        ServiceLogger logger2 = measurementService.logger;
        MeasurementService.requireInitialized(logger2);
        logger2.errorLog.logFormatted("registerTriggerAsync failed. App ID, delay in seconds, throwable", ServiceLogger.sanitize(measurementService.getAppInfo().getAppId()), ServiceLogger.sanitize(String.valueOf(triggerHelper.retryDelaySeconds)), ServiceLogger.sanitize(th.toString()));
        int i2 = triggerHelper.retryDelaySeconds;
        if (triggerHelper.retryTask == null) {
            triggerHelper.retryTask = new RetryTask(triggerHelper, measurementService, (byte) 1, false);
        }
        // The delay is in seconds. Multiplying by 1000L makes the product a long, so large delays
        // do not overflow int.
        triggerHelper.retryTask.schedule(i2 * 1000L);
        // Doubling happens after scheduling, so the next failure waits twice as long as this one.
        triggerHelper.retryDelaySeconds <<= 1;
    }

    /**
     * Handles a successful trigger registration. It records the trigger's timestamp under its
     * source, writes the whole map back to prefs, resets the backoff and moves on to the next
     * pending trigger.
     */
    @Override
    public final void onSuccess(Object result) {
        TriggerHelper triggerHelper = (TriggerHelper) this.secondary;
        triggerHelper.prepare();
        MeasurementService measurementService = (MeasurementService) triggerHelper.service;
        MeasurementPrefs prefs = measurementService.prefs;
        MeasurementService.requireCreated(prefs);
        SparseArray timestamps = prefs.getTriggerUriTimestamps();
        PendingTrigger trigger = (PendingTrigger) this.primary;
        // put replaces any earlier timestamp for the same source, so each source keeps only its
        // latest time.
        timestamps.put(trigger.source, trigger.timestamp);
        MeasurementPrefs storedPrefs = measurementService.prefs;
        MeasurementService.requireCreated(storedPrefs);
        // The map is split into two arrays of equal length paired by index. For example, sources
        // [1, 3] go with times [t1, t3], in the SparseArray's key order.
        int[] sources = new int[timestamps.size()];
        long[] times = new long[timestamps.size()];
        for (int index = 0; index < timestamps.size(); index++) {
            sources[index] = timestamps.keyAt(index);
            times[index] = (Long) timestamps.valueAt(index);
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("uriSources", sources);
        bundle.putLongArray("uriTimestamps", times);
        storedPrefs.triggerUriTimestamps.set(bundle);
        triggerHelper.registering = false;
        triggerHelper.retryDelaySeconds = 1;
        ServiceLogger logger = measurementService.logger;
        MeasurementService.requireInitialized(logger);
        logger.debugLog.logThrown(trigger.uri, "Successfully registered trigger URI");
        // Called last, after registering has been cleared and the delay reset to 1, so the next
        // trigger starts with a fresh backoff.
        triggerHelper.registerNextTrigger();
    }

    /**
     * Queues a StopAction with the caller's reason instead of stopping the work synchronously.
     */
    public final void stopWork(Request request, int reason) {
        ((TaskQueue) this.secondary).add(new StopAction((WorkScheduler) this.primary, request, false, reason));
    }

    /**
     * Erases a type parameter's bounds using the first bound in the list; an empty list gives an
     * empty set. For a class bound, each argument is kept only if it exists, its parameter is not
     * being visited and the substitutor maps its type; otherwise it becomes a star projection. A
     * type-parameter bound either recurses into that parameter's bounds or, if the parameter is
     * already being visited, uses supertypes.
     */
    public final TypeSet eraseUpperBounds(TypeSubstitutor substitutor, List upperBounds, TypeContext typeContext) {
        TypeSet result = new TypeSet();
        Iterator iterator = upperBounds.iterator();
        if (iterator.hasNext()) {
            TypeReference bound = (TypeReference) iterator.next();
            Classifier classifier = bound.getConstructor().getClassifier();
            if (classifier instanceof ClassDescriptor) {
                Set visited = typeContext.visitedTypeParameters;
                AbstractKotlinType unwrapped = bound.unwrap();
                AbstractKotlinType erased;
                // A flexible type has separate lower and upper bounds. Each is rewritten with the
                // same argument rule, and the two are then combined again.
                if (unwrapped instanceof FlexibleType) {
                    FlexibleType flexibleType = (FlexibleType) unwrapped;
                    AbstractAnnotatedType lower = flexibleType.lowerBound;
                    if (!lower.getConstructor().getParameters().isEmpty() && lower.getConstructor().getClassifier() != null) {
                        Iterable parameters = lower.getConstructor().getParameters();
                        // Capacity is the parameter count, or 10 when the parameters are not a
                        // sized collection.
                        ArrayList arguments = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(parameters, 10));
                        for (TypeParameter parameter : (Iterable<TypeParameter>) parameters) {
                            List boundArguments = bound.getArguments();
                            // Arguments are matched by parameter index. getOrNull returns null
                            // past the end of the bound's argument list, and that null forces a
                            // star projection.
                            TypeProjection projection = (TypeProjection) ListUtils.getOrNull(parameter.getIndex(), boundArguments);
                            int isVisited = visited != null && visited.contains(parameter) ? 1 : 0;
                            // Example: for a bound Map<K, String> where K is being visited, K
                            // becomes a star, and String stays only if the substitutor maps it to
                            // a non-null value.
                            if (projection == null || isVisited != 0 || substitutor.getSubstitution().get(projection.getType()) == null) {
                                projection = new StarProjection(parameter);
                            }
                            arguments.add(projection);
                        }
                        lower = TypeReplacer.replaceArguments(lower, arguments, null, 2);
                    }
                    AbstractAnnotatedType upper = flexibleType.upperBound;
                    if (!upper.getConstructor().getParameters().isEmpty() && upper.getConstructor().getClassifier() != null) {
                        Iterable parameters = upper.getConstructor().getParameters();
                        ArrayList arguments = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(parameters, 10));
                        for (TypeParameter parameter : (Iterable<TypeParameter>) parameters) {
                            List boundArguments = bound.getArguments();
                            TypeProjection projection = (TypeProjection) ListUtils.getOrNull(parameter.getIndex(), boundArguments);
                            int isVisited = visited != null && visited.contains(parameter) ? 1 : 0;
                            if (projection == null || isVisited != 0 || substitutor.getSubstitution().get(projection.getType()) == null) {
                                projection = new StarProjection(parameter);
                            }
                            arguments.add(projection);
                        }
                        upper = TypeReplacer.replaceArguments(upper, arguments, null, 2);
                    }
                    erased = FlexibleTypes.flexibleType(lower, upper);
                } else {
                    if (!(unwrapped instanceof AbstractAnnotatedType)) {
                        // A type that is neither flexible nor simple reaches noMatch, and null is
                        // returned.
                        WhenBranches.noMatch();
                        return null;
                    }
                    AbstractAnnotatedType simpleType = (AbstractAnnotatedType) unwrapped;
                    if (!simpleType.getConstructor().getParameters().isEmpty() && simpleType.getConstructor().getClassifier() != null) {
                        Iterable parameters = simpleType.getConstructor().getParameters();
                        ArrayList arguments = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(parameters, 10));
                        for (TypeParameter parameter : (Iterable<TypeParameter>) parameters) {
                            List boundArguments = bound.getArguments();
                            TypeProjection projection = (TypeProjection) ListUtils.getOrNull(parameter.getIndex(), boundArguments);
                            int isVisited = visited != null && visited.contains(parameter) ? 1 : 0;
                            if (projection == null || isVisited != 0 || substitutor.getSubstitution().get(projection.getType()) == null) {
                                projection = new StarProjection(parameter);
                            }
                            arguments.add(projection);
                        }
                        erased = TypeReplacer.replaceArguments(simpleType, arguments, null, 2);
                    } else {
                        // A type without parameters, or without a classifier, needs no rewriting.
                        erased = simpleType;
                    }
                }
                // Copies the unwrapped type's enhancement onto the erased type before substituting
                // with argument 3, so the enhancement survives the erasure.
                result.add(substitutor.safeSubstitute(3, Enhancements.inheritEnhancement(erased, Enhancements.getEnhancement(unwrapped))));
            } else if (classifier instanceof TypeParameter) {
                Set visited = typeContext.visitedTypeParameters;
                // A parameter that is already being visited resolves to supertypes instead of
                // recursing. Without this, parameters bounded by each other, such as T : U and U :
                // T, would recurse without end.
                if (visited != null && visited.contains(classifier)) {
                    result.add(supertypes(typeContext));
                } else {
                    result.addAll(eraseUpperBounds(substitutor, ((TypeParameter) classifier).getUpperBounds(), typeContext));
                }
            }
        }
        return SetUtils.build(result);
    }

    /**
     * Fails outstanding pending results and callbacks with one status. When failAll is set every
     * entry fails; otherwise only entries whose Boolean value is true fail.
     */
    public final void failPending(boolean failAll, Status status) {
        Map pendingResults = (Map) this.primary;
        HashMap resultsCopy;
        // Each map is copied under its own lock and the entries are failed outside that lock. This
        // way completion handlers, such as onComplete removing itself, can change the maps without
        // a ConcurrentModificationException.
        synchronized (pendingResults) {
            resultsCopy = new HashMap<>(pendingResults);
        }
        Map pendingTasks = (Map) this.secondary;
        HashMap tasksCopy;
        synchronized (pendingTasks) {
            tasksCopy = new HashMap<>(pendingTasks);
        }
        for (Map.Entry entry : (Set<Map.Entry>) resultsCopy.entrySet()) {
            // Example: with failAll false, an entry mapped to false is skipped and one mapped to
            // true is forced to fail.
            if (!failAll && !(Boolean) entry.getValue()) {
                continue;
            }
            ((BasePendingResult) entry.getKey()).forceFailureUnlessReady(status);
        }
        for (Map.Entry entry : (Set<Map.Entry>) tasksCopy.entrySet()) {
            // Each callback gets its own ApiException wrapping the same status.
            if (!failAll && !(Boolean) entry.getValue()) {
                continue;
            }
            ((ResultCallback) entry.getKey()).trySetException(new ApiException(status));
        }
    }

    /**
     * Reads one string setting through a process-wide cache. Under the SettingsCache lock it
     * creates the cache and registers an observer on first use, or clears every typed cache after
     * an invalidation, and returns the cached value when the key is known. On a miss it queries
     * the provider outside the lock and caches the answer together with the token it read earlier.
     */
    public final Object readValue() {
        ContextHolder holder = (ContextHolder) this.primary;
        String key = (String) this.secondary;
        ContentResolver contentResolver = ((Context) holder.context).getContentResolver();
        Uri contentUri = SettingsCache.CONTENT_URI;
        Object token;
        synchronized (SettingsCache.class) {
            HashMap strings = SettingsCache.strings;
            AtomicBoolean invalidated = SettingsCache.invalidated;
            String value = null;
            if (strings == null) {
                invalidated.set(false);
                SettingsCache.strings = new HashMap<>(16, 1.0F);
                // A new token object marks a new cache generation each time the cache is created
                // or cleared.
                SettingsCache.versionToken = new Object();
                contentResolver.registerContentObserver(SettingsCache.CONTENT_URI, true, new CacheObserver(null, (byte) 0));
            } else if (invalidated.getAndSet(false)) {
                SettingsCache.strings.clear();
                SettingsCache.booleans.clear();
                SettingsCache.ints.clear();
                SettingsCache.longs.clear();
                SettingsCache.floats.clear();
                SettingsCache.versionToken = new Object();
            }
            token = SettingsCache.versionToken;
            // containsKey tells an unknown key apart from one cached as null. A key already known
            // to be missing returns null without another provider query.
            if (SettingsCache.strings.containsKey(key)) {
                String cached = (String) SettingsCache.strings.get(key);
                if (cached != null) {
                    value = cached;
                }
                return value;
            }
            int length = SettingsCache.keyPrefixes.length;
        }
        // The key is passed as the only selection argument, and projection, selection and sort
        // order are null.
        Cursor cursor = contentResolver.query(SettingsCache.CONTENT_URI, null, null, new String[]{key}, null);
        if (cursor != null) {
            String string;
            found: {
                try {
                    // With a first row, column 1 holds the value. With no row, null is cached for
                    // the key, the cursor is closed and null is returned.
                    if (cursor.moveToFirst()) {
                        string = cursor.getString(1);
                        break found;
                    }
                    SettingsCache.putString(key, token, null);
                } finally {
                    cursor.close();
                }
                return null;
            }
            if (string != null && string.equals(null)) {
                string = null;
            }
            // The value is cached for the key whether or not it is null.
            SettingsCache.putString(key, token, string);
            if (string != null) {
                return string;
            }
        }
        // A null cursor caches nothing, so the next call queries the provider again.
        return null;
    }

    /**
     * Returns the flag at index and creates it on first use. Several threads may create candidates
     * at once; compareAndSet lets exactly one stored flag win, and every caller returns that one.
     */
    public final Flag booleanFlag(int index, String name, boolean defaultValue) {
        AtomicReferenceArray flags = (AtomicReferenceArray) this.primary;
        Flag flag = (Flag) flags.get(index);
        if (flag == null) {
            BooleanFlag created = ((CastCallbackHandler) this.secondary).createBooleanFlag(name, defaultValue);
            // The loop repeats only while the slot still reads null. As soon as any thread's flag
            // is stored, that stored flag is returned and the local candidate is dropped.
            do {
                if (flags.compareAndSet(index, null, created)) {
                    return created;
                }
            } while (flags.get(index) == null);
            Flag existing = (Flag) flags.get(index);
            return existing;
        }
        return flag;
    }

    /**
     * Keys the map by each operator's code written as a decimal string, which is the form that
     * evaluate compares with a call's name. A code already present is overwritten.
     */
    public final void register(OperatorSet operatorSet) {
        for (OperatorKind kind : (ArrayList<OperatorKind>) operatorSet.operators) {
            String code = Integer.valueOf(kind.code).toString();
            ((HashMap) this.primary).put(code, operatorSet);
        }
    }

    /**
     * Sends a FunctionCall to the group registered for its name, or to the fallback set in
     * secondary for any other name, and returns that group's result. Any value that is not a call
     * is returned unchanged, so constants evaluate to themselves.
     */
    public final ScriptValue evaluate(ViewModelScope scope, ScriptValue value) {
        ScriptUtils.requireScope(scope);
        if (value instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) value;
            ArrayList arguments = call.arguments;
            String name = call.name;
            HashMap operators = (HashMap) this.primary;
            return (operators.containsKey(name) ? (OperatorSet) operators.get(name) : (OperatorSet) this.secondary).evaluate(name, scope, arguments);
        }
        return value;
    }

    /**
     * Uses the same lazy compare-and-set slot as booleanFlag, but builds the LongFlag directly
     * over the handler's store instead of asking the handler to create it.
     */
    public final Flag longFlag(int index, String name, long defaultValue) {
        AtomicReferenceArray flags = (AtomicReferenceArray) this.primary;
        Flag flag = (Flag) flags.get(index);
        if (flag == null) {
            FlagStore store = (FlagStore) ((CastCallbackHandler) this.secondary).store;
            LongFlag created = new LongFlag(name, store, defaultValue);
            do {
                if (flags.compareAndSet(index, null, created)) {
                    return created;
                }
            } while (flags.get(index) == null);
            Flag existing = (Flag) flags.get(index);
            return existing;
        }
        return flag;
    }

    /**
     * Writes through a temporary sibling file. The serializer writes into a chain of transform and
     * filter streams over that file, the chain is synced and closed, and only then is the file
     * renamed over the target. On any failure the temporary file is deleted and the error surfaces
     * as IOException.
     */
    @Override
    public final Object writeToFile(ViewModelScope viewModelScope) throws IOException {
        Uri uri = (Uri) viewModelScope.uri;
        AtomicLong counter = TempNames.counter;
        int myPid = android.os.Process.myPid();
        long threadId = Thread.currentThread().getId();
        long currentTimeMillis = System.currentTimeMillis();
        // Process id, thread id, time and a process-wide counter together keep concurrent writers
        // in one process from choosing the same name.
        long sequence = TempNames.counter.getAndIncrement();
        int pidLength = String.valueOf(myPid).length();
        int threadIdLength = String.valueOf(threadId).length();
        int timeLength = String.valueOf(currentTimeMillis).length();
        int sequenceLength = String.valueOf(sequence).length();
        // Capacity is the sum of the parts: 15 covers the 14-character prefix plus the dash after
        // the pid, and 1 each covers the later two dashes. Example: pid 1234, thread 5, time 42
        // and sequence 0 give 4+15+1+1+2+1+1 = 25, the exact length of the name.
        StringBuilder builder = new StringBuilder(pidLength + 15 + threadIdLength + 1 + timeLength + 1 + sequenceLength);
        IntAppender.append(builder, ".mobstore_tmp-", myPid, "-");
        builder.append(threadId);
        LongAppender.append(builder, "-", currentTimeMillis, "-");
        String suffix = builder.append(sequence).toString();
        // The suffix is appended to the target's own path, so the temporary file sits in the same
        // directory as the target.
        Uri build = uri.buildUpon().path(String.valueOf(uri.getPath()).concat(suffix)).build();
        FileSystem fileSystem = (FileSystem) viewModelScope.writer;
        OutputStream outputStream2 = fileSystem.openOutput(build);
        // The list grows from the inside out: first the file stream, then an optional composite
        // transform stream, then each filter wrapping the element added before it.
        ArrayList arrayList = new ArrayList<>();
        arrayList.add(outputStream2);
        ArrayList transforms = (ArrayList) viewModelScope.transforms;
        // Transform sources that return null are skipped. If none remain, no composite stream is
        // added.
        if (!transforms.isEmpty()) {
            int version = CompositeStream.version;
            ArrayList arrayList2 = new ArrayList<>();
            for (TransformSource transformSource : (ArrayList<TransformSource>) transforms) {
                Transform transform = transformSource.getTransform();
                if (transform != null) {
                    arrayList2.add(transform);
                }
            }
            CompositeStream compositeStream;
            if (!arrayList2.isEmpty()) {
                compositeStream = new CompositeStream(outputStream2, arrayList2);
            } else {
                compositeStream = null;
            }
            if (compositeStream != null) {
                arrayList.add(compositeStream);
            }
        }
        for (FilterSource filterSource : (Iterable<FilterSource>) (com.google.common.collect.i) viewModelScope.filters) {
            OutputStream outputStream3 = (OutputStream) RegexFactory.last(arrayList);
            arrayList.add(filterSource.getFilter(outputStream3));
        }
        // After reversal, index 0 is the outermost stream, which the serializer writes to, and the
        // last element is the file stream. This is the order setStreams relies on.
        Collections.reverse(arrayList);
        StreamSink[] streamSinks = (StreamSink[]) this.secondary;
        if (streamSinks != null) {
            // Only the first sink is given the chain, and it is the one synced after the write.
            streamSinks[0].setStreams(arrayList);
        }
        try {
            OutputStream outputStream4 = (OutputStream) arrayList.get(0);
            try {
                ((Serializer) this.primary).write(outputStream4);
                StreamSink[] syncSinks = (StreamSink[]) this.secondary;
                if (syncSinks != null) {
                    syncSinks[0].sync();
                }
            } catch (Throwable th) {
                // If the write or the sync fails, the outermost stream is closed, any error from
                // closing is attached as suppressed, and the original error is rethrown.
                if (outputStream4 != null) {
                    try {
                        outputStream4.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            // The close is inside the outer try, so a failing close also deletes the temporary
            // file.
            outputStream4.close();
        } catch (Exception e) {
            try {
                // A temporary file that is already gone is not treated as an error.
                fileSystem.delete(build);
            } catch (FileNotFoundException unused) {
            }
            if (e instanceof IOException) {
                throw ((IOException) e);
            }
            // Exceptions that are not IOException are wrapped, so callers see only IOException.
            throw new IOException(e);
        }
        // The rename is reached only after the write, the sync and the close have all succeeded.
        fileSystem.rename(build, uri);
        return null;
    }

    /**
     * Runs the before callbacks in key order, all sharing one EventValue. A callback that returns
     * 2, returns -1 or returns a non-number has its changes undone from a snapshot; any other
     * number keeps them. The after callbacks then run in key order.
     */
    public final void runCallbacks(ViewModelScope scope, EventContext eventContext) {
        EventValue eventValue = new EventValue(eventContext);
        TreeMap beforeCallbacks = (TreeMap) this.primary;
        for (Integer key : (Set<Integer>) beforeCallbacks.keySet()) {
            // A new snapshot is taken before each callback, so a restore undoes only that
            // callback's changes. Example: callbacks at keys 1 and 2 returning 0 and then 2 keep
            // the first one's changes and drop the second one's.
            Event snapshot = ((Event) eventContext.event).clone();
            ScriptValue value = ((ScriptCallable) beforeCallbacks.get(key)).call(scope, Collections.singletonList(eventValue));
            int code;
            if (value instanceof NumberValue) {
                code = ScriptUtils.toInt(((NumberValue) value).value);
            } else {
                code = -1;
            }
            if (code != 2 && code != -1) {
                continue;
            }
            // Restore the event unless the callback returned another code
            eventContext.event = snapshot;
        }
        TreeMap afterCallbacks = (TreeMap) this.secondary;
        for (Integer key : (Set<Integer>) afterCallbacks.keySet()) {
            ScriptValue value = ((ScriptCallable) afterCallbacks.get(key)).call(scope, Collections.singletonList(eventValue));
            if (value instanceof NumberValue) {
                ScriptUtils.toInt(((NumberValue) value).value);
            }
        }
    }

    public final Flag stringFlag(int index, String name, String defaultValue) {
        AtomicReferenceArray flags = (AtomicReferenceArray) this.primary;
        Flag flag = (Flag) flags.get(index);
        if (flag == null) {
            FlagStore store = (FlagStore) ((CastCallbackHandler) this.secondary).store;
            StringFlag created = new StringFlag(name, store, defaultValue);
            do {
                if (flags.compareAndSet(index, null, created)) {
                    return created;
                }
            } while (flags.get(index) == null);
            Flag existing = (Flag) flags.get(index);
            return existing;
        }
        return flag;
    }

    /**
     * Flushes the outermost stream and then syncs the file's descriptor, so bytes buffered in
     * every wrapper are written before the sync. If setStreams never stored a FileStreamHolder, it
     * throws instead.
     */
    @Override
    public final void sync() throws IOException {
        if (((FileStreamHolder) this.secondary) == null) {
            throw new zzsk("Cannot sync underlying stream");
        }
        ((OutputStream) this.primary).flush();
        ((FileStreamHolder) this.secondary).file.getFD().sync();
    }

    /**
     * Generic inference lets a checked Throwable be thrown without declaring it. The return type
     * exists only so callers can write throw rethrowUnchecked(th); the method itself never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
