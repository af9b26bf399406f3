/*
 * Combines many unrelated callbacks in one class: a kind byte and one target object, both set at
 * construction, decide what each interface method does. accept writes a request taken from target
 * into a Parcel and sends it through the connected client's service binder. Depending on the kind,
 * the TaskCompletion is either completed right away or handed to a callback binder. Other methods
 * read a content provider into a map, track a deque of scope values, store a screen URI with its
 * timestamp, react to cast session transfer events and display a loaded bitmap. Each method casts
 * target to the type it needs, so a handler must only be used through the methods that fit its
 * kind and target, or a ClassCastException results.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.android.gms.auth.AccountChangeEventsRequest;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.cast.SessionState;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.SessionTransferCallback;
import com.google.android.gms.cast.framework.devicesuggestions.DeviceSuggestionResult;
import com.google.android.gms.cast.framework.devicesuggestions.DeviceSuggestionsCallback;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.internal.zza;
import com.google.android.gms.cast.internal.Logger;
import com.google.android.gms.internal.measurement.zzaeh;

import j$.util.Objects;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public final class MultiModeHandler implements PairConsumer, ConnectionCallbacks, ResultSink, Marker, SessionManagerListener, Tag, FailureCallback2, zza, BitmapCallback {
    /**
     * Picks the branch in accept, notifyListener, onNotifyFailed and readMetadata; methods with no
     * switch ignore it.
     */
    public final byte kind;
    /**
     * Its type depends on use: a request for accept, a deque for the scope methods, a runtime for
     * the screen-URI methods, a transfer manager for the session callbacks.
     */
    public final Object target;

    /**
     * Kind 12 gets an empty ArrayDeque with initial capacity 16, which currentScope, checkScope
     * and checkStackEmpty read; every other kind gets a new RecordBuffer.
     */
    public MultiModeHandler(final byte kind) {
        this.kind = kind;
        switch (kind) {
            default: {
                this.target = new RecordBuffer();
                break;
            }
            case 12: {
                this.target = new ArrayDeque(16);
                break;
            }
        }
    }

    private final void reset() {
    }

    @Override
    public final void accept(final Object o, final Object o2) {
        // o is the connected client whose service is called, and o2 is the completion that
        // receives the result.
        try {
            byte kind = this.kind;
            final Object o3 = this.target;
            switch (kind) {
                case 1: {
                    TaskCompletion completion = (TaskCompletion)o2;
                    ConnectionClient connectionClient = (OneWayClient)o;
                    ClientApi api = OneWayApi.API;
                    RemoteBinderProxy service = (OneWayService)connectionClient.getService();
                    OneWayRequest request = (OneWayRequest)o3;
                    // Parcel.obtain takes a parcel from a pool, so the finally block returns it
                    // even when transact throws.
                    Parcel obtain = Parcel.obtain();
                    obtain.writeInterfaceToken(service.descriptor);
                    int init = OneWayParcels.INIT;
                    // A leading 0 marks a null request, and a 1 is followed by the request's
                    // parcel form, so the receiver can tell the two cases apart.
                    if (request == null) {
                        obtain.writeInt(0);
                    }
                    else {
                        obtain.writeInt(1);
                        request.writeToParcel(obtain, 0);
                    }
                    try {
                        // Flag 1 is IBinder.FLAG_ONEWAY: no reply parcel is given and the call
                        // does not wait for the remote side, which is why the completion is set to
                        // null straight after.
                        service.remote.transact(1, obtain, (Parcel)null, 1);
                    }
                    finally {
                        obtain.recycle();
                    }
                    completion.setResult((Object)null);
                    return;
                }
                case 2: {
                    final NamedRequest namedRequest = (NamedRequest)o3;
                    final ConnectionClient connectionClient = (NamedRequestClient)o;
                    final TaskCompletion completion = (TaskCompletion)o2;
                    // The completion goes into the callback binder, so the result arrives when the
                    // remote side calls back and is not set by this method.
                    final IInterface callback = new NamedResultCallback(completion, (byte) 0);
                    final ServiceBinderProxy service = (NamedRequestService)connectionClient.getService();
                    final String name = namedRequest.name;
                    final Parcel data = service.obtainData();
                    int init = IdentityParcels.INIT;
                    // The callback binder is written before the name; the receiver reads the
                    // fields in the order they were written.
                    data.writeStrongBinder(callback.asBinder());
                    data.writeString(name);
                    service.callRemote(2, data);
                    return;
                }
                case 3: {
                    final ConnectionClient connectionClient = (AuthorizationClient)o;
                    final TaskCompletion completion = (TaskCompletion)o2;
                    final IInterface callback = new AuthorizationResultCallback(completion);
                    final ServiceBinderProxy serviceBinderProxy = (AuthorizationService)connectionClient.getService();
                    final AuthorizationRequest authorizationRequest = (AuthorizationRequest)o3;
                    // Stops on a null request before anything is written to the parcel.
                    Checks.checkNotNull(authorizationRequest);
                    final Parcel zba = serviceBinderProxy.obtainData();
                    int n2 = IdentityParcels.INIT;
                    zba.writeStrongBinder(callback.asBinder());
                    IdentityParcels.writeParcelable(zba, authorizationRequest);
                    serviceBinderProxy.callRemote(1, zba);
                    return;
                }
                case 11: {
                    final RegistrationListener listener = (RegistrationListener)o3;
                    final TaskCompletion completion = (TaskCompletion)o2;
                    final ConnectionClient connectionClient = (RegistrationClient)o;
                    final RegistrationCallback callback = new RegistrationCallback(listener, completion);
                    final ServiceProxy service = (RegistrationService)connectionClient.getService();
                    final Parcel data = service.obtainData();
                    RegistrationParcels.writeInterface(data, callback);
                    service.callRemote(2, data);
                    return;
                }
                case 14: {
                    final TaskCompletion completion = (TaskCompletion)o2;
                    final ConnectionClient connectionClient = (ProtoClient)o;
                    final int n3 = ProtoCallbacks.INIT;
                    final ProtoResultCallback callback = new ProtoResultCallback(completion);
                    final RemoteBinderProxy service = (ProtoService)connectionClient.getService();
                    // The message is sent as its serialized bytes, not as a parcelable.
                    final byte[] bytes = ((ProtoMessage3)o3).toByteArray();
                    final Parcel data = service.obtainData();
                    ParcelUtils.writeInterface(data, callback);
                    data.writeByteArray(bytes);
                    service.callRemote(31, data);
                    return;
                }
                default: {
                    // Handles kind 0 and every other kind not listed above, so target must be an
                    // account change events request.
                    final AccountChangeEventsRequest accountChangeEventsRequest = (AccountChangeEventsRequest)o3;
                    final ConnectionClient connectionClient2 = (AccountClient)o;
                    final TaskCompletion completion = (TaskCompletion)o2;
                    final AccountEventsCallback callback = new AccountEventsCallback(completion);
                    final AccountServiceProxy service = (AccountService)connectionClient2.getService();
                    final Parcel data = service.obtainData();
                    AccountParcels.writeInterface(data, callback);
                    AccountParcels.writeParcelable(data, accountChangeEventsRequest);
                    service.callRemote(4, data);
                    return;
                }
            }
        }
        catch (Throwable thrown) {
            // Every failure in the switch, including the RemoteException a binder call can throw,
            // leaves accept as the same throwable without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Forwards the suspension cause to the ConnectionDelegate held in target.
     */
    @Override
    public final void onConnectionSuspended(final int n) {
        ((ConnectionDelegate)this.target).onConnectionSuspended(n);
    }

    @Override
    public final void notifyListener(final Object o) {
        // Kind 4 delivers the stored suggestion result. Every other kind treats target as
        // serialized message bytes.
        switch (this.kind) {
            case 4: {
                ((DeviceSuggestionsCallback)o).onDeviceSuggestionReceived((DeviceSuggestionResult)this.target);
                return;
            }
            default: {
                final PreviewProgramsListener listener = (PreviewProgramsListener)o;
                final PreviewProgramsMessage message;
                try {
                    final byte[] array = (byte[])this.target;
                    final ParseRegistry registry = ParseRegistry.INSTANCE;
                    final int init = ProtoRuntime.INIT;
                    message = PreviewProgramsMessage.parseFrom(array, ParseRegistry.EMPTY);
                }
                catch (zzaeh zzaeh) {
                    // Bytes that cannot be parsed are dropped without calling the listener and
                    // without logging.
                    return;
                }
                listener.onMessage(message);
                return;
            }
        }
    }

    /**
     * The Bundle is not passed on, because the delegate's onConnected takes no arguments.
     */
    @Override
    public final void onConnected(final Bundle bundle) {
        ((ConnectionDelegate)this.target).onConnected();
    }

    @Override
    public final void onNotifyFailed() {
        // Only kind 4 logs the failure; every other kind ignores it.
        switch (this.kind) {
            case 4: {
                DeviceSuggestionsLog.LOGGER.w("Failed to notify listener for onDeviceSuggestionReceived");
                return;
            }
            default: {
                return;
            }
        }
    }

    public final Object readMetadata() {
        switch (this.kind) {
            case 5: {
                if (Preconditions3.contextHolder == null) {
                    Preconditions3.contextHolder = new ContextHolder();
                }
                synchronized (Preconditions3.LOCK) {
                }
                throw new IllegalStateException("Must call PhenotypeContext.setContext() first");
            }
            default: {
                // Queries the loader's content URI and takes column 0 of each row as the key and
                // column 1 as the value.
                final ConfigLoader loader = (ConfigLoader)this.target;
                final Cursor query = loader.resolver.query(loader.uri, ConfigLoader.PROJECTION, (String)null, (String[])null, (String)null);
                // A null cursor and a zero-row cursor both return the shared immutable empty map,
                // not a new mutable map.
                if (query == null) {
                    return Collections.emptyMap();
                }
                Map<String, String> map;
                try {
                    final int count = query.getCount();
                    if (count == 0) {
                        return Collections.emptyMap();
                    }
                    // Example: 40 rows go into a CompactMap sized 40. 300 rows go into a HashMap
                    // whose capacity rounds up to 512 with load factor 1.0, so all 300 fit without
                    // a rehash.
                    if (count <= 256) {
                        map = (Map<String, String>)new CompactMap(count);
                    }
                    else {
                        map = new HashMap<String, String>(count, 1.0f);
                    }
                    // When two rows share a key, the value from the later row replaces the earlier
                    // one.
                    while (query.moveToNext()) {
                        map.put(query.getString(0), query.getString(1));
                    }
                }
                finally {
                    // Closes the cursor on every path once it is open, including the zero-count
                    // return and any exception.
                    query.close();
                }
                return map;
            }
        }
    }
    
    /**
     * Example: a deque holding the single entry 5 throws an IOException with the message data item
     * not completed, stackSize: 1 scope: 5.
     */
    public final void checkStackEmpty() throws IOException {
        final ArrayDeque arrayDeque = (ArrayDeque)this.target;
        if (arrayDeque.isEmpty()) {
            return;
        }
        final StringBuilder sb = new StringBuilder("data item not completed, stackSize: ");
        sb.append(arrayDeque.size());
        sb.append(" scope: ");
        sb.append(this.currentScope());
        throw new IOException(sb.toString());
    }

    /**
     * s becomes the URI path, and each bundle key becomes a query parameter whose value comes from
     * getString.
     */
    public final void recordScreen(final Bundle bundle, final String s) {
        final MeasurementRuntime runtime = (MeasurementRuntime)this.target;
        final Scheduler scheduler = runtime.scheduler;
        final MeasurementPreferences preferences = runtime.preferences;
        // These checks run before the disabled test, so they apply even when the runtime is
        // disabled.
        MeasurementRuntime.checkActive(scheduler);
        scheduler.checkOnWorkerThread();
        if (runtime.isDisabled()) {
            return;
        }
        String string;
        // An empty bundle gives no URI, so nothing is stored and the earlier URI and time stay as
        // they were.
        if (bundle.isEmpty()) {
            string = null;
        }
        else {
            final Uri.Builder builder = new Uri.Builder();
            builder.path(s);
            for (final String key : bundle.keySet()) {
                builder.appendQueryParameter(key, bundle.getString(key));
            }
            string = builder.build().toString();
        }
        // The URI and the current time are stored together; hasPending and shouldRefresh later
        // read that time.
        if (!TextUtils.isEmpty((CharSequence)string)) {
            MeasurementRuntime.checkInitialized(preferences);
            preferences.storedUri.set(string);
            final LongPreference storedUriTime = preferences.storedUriTime;
            storedUriTime.set(System.currentTimeMillis());
        }
    }
    
    /**
     * Example: stored time 1000, current time 5000 and a configured TTL of 3000 give 4000 > 3000,
     * so the result is true. With nothing pending it returns false without reading the clock.
     */
    public final boolean shouldRefresh() {
        if (this.hasPending()) {
            final MeasurementRuntime runtime = (MeasurementRuntime)this.target;
            final long currentTimeMillis = System.currentTimeMillis();
            final MeasurementPreferences preferences = runtime.preferences;
            MeasurementRuntime.checkInitialized(preferences);
            if (currentTimeMillis - preferences.storedUriTime.get() > runtime.config.getLong((String)null, ConfigKeys.STORED_URI_TTL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with n 3 and head 7 it returns quietly; with head -1 it throws expected non-string
     * scope or scope 3 but found -1.
     */
    public final void checkScope(final long n) throws IOException {
        long currentScope = this.currentScope();
        if (currentScope == n) {
            return;
        }
        // Only the string scope markers -1 and -2 count as a mismatch.
        if (currentScope != -1L) {
            if (currentScope != -2L) {
                return;
            }
            currentScope = -2L;
        }
        final StringBuilder sb = new StringBuilder("expected non-string scope or scope ");
        sb.append(n);
        sb.append(" but found ");
        sb.append(currentScope);
        throw new IOException(sb.toString());
    }
    
    /**
     * Counts as pending once recordScreen has stored a URI time above zero.
     */
    public final boolean hasPending() {
        final MeasurementPreferences preferences = ((MeasurementRuntime)this.target).preferences;
        MeasurementRuntime.checkInitialized(preferences);
        return preferences.storedUriTime.get() > 0L;
    }
    
    /**
     * An empty deque reads as scope 0; otherwise the head is unboxed, so it must be a Long.
     */
    public final long currentScope() {
        final ArrayDeque arrayDeque = (ArrayDeque)this.target;
        if (arrayDeque.isEmpty()) {
            return 0L;
        }
        return (long)arrayDeque.peek();
    }

    /**
     * Any failure is logged and turned into a false result instead of an exception.
     */
    @Override
    public final void onFailure(final Exception ex) {
        final TaskCompletion completion = (TaskCompletion)target;
        ConsentLog.LOGGER.d(ex, "get checkbox consent failed");
        completion.trySetResult(false);
    }

    /**
     * Transfer callbacks are notified before finishTransfer runs.
     */
    @Override
    public final void onSessionEnded(final Session session, final int n) {
        final CastSession s = (CastSession)session;
        Logger j = SessionTransferManager.LOG;
        final Object[] array = {n};
        j.d("onSessionEnded with error = %d", array);
        final SessionTransferManager manager = (SessionTransferManager)this.target;
        final byte e = manager.transferType;
        if (e == 0) {
            j.d("No need to notify transferred if the transfer type is unknown", new Object[0]);
        }
        else {
            final SessionState i = manager.sessionState;
            if (i == null) {
                j.d("No need to notify with null sessionState", new Object[0]);
            }
            else {
                j.d("notify transferred with type = %d, sessionState = %s", Integer.valueOf(e), manager.sessionState);
                // Loops over a copy, so callbacks can add or remove listeners while being notified
                // without breaking the loop, and a callback listed twice is notified once.
                final Iterator iterator = new HashSet(manager.transferCallbacks).iterator();
                while (iterator.hasNext()) {
                    ((SessionTransferCallback)iterator.next()).onTransferred(manager.transferType, i);
                }
            }
        }
        // Type 2 leaves the transfer open, so onSessionStarted can restore the saved state onto
        // the new session and finish the transfer there.
        if (manager.transferType == 2) {
            return;
        }
        manager.finishTransfer();
    }

    /**
     * The other session events need no action for a transfer.
     */
    @Override
    public final void onSessionEnding(final Session session) {
    }

    @Override
    public final void onSessionResumeFailed(final Session session, final int n) {
    }

    @Override
    public final void onSessionResumed(final Session session, final boolean b) {
    }

    @Override
    public final void onSessionResuming(final Session session, final String s) {
    }

    @Override
    public final void onSessionStartFailed(final Session session, final int n) {
    }

    @Override
    public final void onSessionStarted(final Session session, final String s) {
        final SessionTransferManager manager = (SessionTransferManager)this.target;
        final int e = manager.transferType;
        final Object[] array = { e };
        final Logger j = SessionTransferManager.LOG;
        j.d("onSessionStarted with transferType = %d", array);
        // State is restored only when restore is enabled, the session check passes and the
        // transfer type is 2; finishTransfer runs below in every case.
        if (manager.restoreEnabled && manager.session.zzh() && manager.transferType == 2) {
            if (manager.sessionState == null) {
                j.d("skip restoring session state due to null SessionState", new Object[0]);
            }
            else {
                final RemoteMediaClient client = manager.getRemoteMediaClient();
                if (client == null) {
                    j.d("skip restoring session state due to null RemoteMediaClient", new Object[0]);
                }
                else {
                    j.d("resume SessionState to current session", new Object[0]);
                    client.zzg(manager.sessionState);
                }
            }
        }
        manager.finishTransfer();
    }

    @Override
    public final void onSessionStarting(final Session session) {
    }

    @Override
    public final void onSessionSuspended(final Session session, final int n) {
    }
    
    @Override
    public final void zza(final Bitmap imageBitmap) {
        // A null bitmap leaves the current image in place.
        if (imageBitmap != null) {
            ((CastMediaImageController)this.target).imageView.setImageBitmap(imageBitmap);
        }
    }

    /**
     * General constructor for kinds whose target the caller supplies directly.
     */
    public MultiModeHandler(final byte kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    // The first argument is not kept.
    public MultiModeHandler(final Object source, final Object target, final byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 7; a null manager throws NullPointerException here instead of in a later session
     * callback.
     */
    public MultiModeHandler(final SessionTransferManager manager) {
        this.kind = 7;
        Objects.requireNonNull(manager);
        this.target = manager;
    }

    // Rethrows checked exceptions from the binder calls without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original throwable is thrown as it is;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
