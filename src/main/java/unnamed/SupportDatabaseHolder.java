/*
 * Opens an Android database through a delegate that is created lazily on first use, while keeping
 * the configuration values passed in. getWritableDatabase forces the delegate into existence,
 * while close and the write-ahead-logging setter act on it only if it already exists. The
 * write-ahead-logging value is also kept in a field whether or not the delegate exists.
 */
package unnamed;

import android.content.Context;

public final class SupportDatabaseHolder implements SupportOpenHelper {
    public boolean writeAheadLogging;
    public final boolean configFlag;
    public final Context context;
    public final boolean inMemory;
    public final String name;
    public final SerializerDescriptor delegate;
    public final OpenCallback callback;

    public SupportDatabaseHolder(Context context, String str, OpenCallback openCallback, boolean z, boolean z2) {
        this.context = context;
        this.name = str;
        this.callback = openCallback;
        this.configFlag = z;
        this.inMemory = z2;
        // The delegate is created by the lambda on first getValue call and is given this holder,
        // so it can read the name, callback and flags.
        this.delegate = new SerializerDescriptor(new DispatchLambda((byte) 11, this));
    }

    @Override
    public final void close() {
        // Without this check, closing a holder that was never used would create the delegate just
        // to close it.
        if (this.delegate.isInitialized()) {
            ((OpenHelperDelegate) this.delegate.getValue()).close();
        }
    }

    @Override
    public final SupportDatabase getWritableDatabase() {
        // The first call here is what creates the delegate; true is passed to ask the delegate for
        // its database.
        return ((OpenHelperDelegate) this.delegate.getValue()).getDatabase(true);
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean z) {
        SerializerDescriptor lazyDelegate = this.delegate;
        // An uncreated delegate is not forced into existence just to change this setting; the
        // value is remembered in the field either way.
        if (lazyDelegate.isInitialized()) {
            ((OpenHelperDelegate) lazyDelegate.getValue()).setWriteAheadLoggingEnabled(z);
        }
        this.writeAheadLogging = z;
    }
}
