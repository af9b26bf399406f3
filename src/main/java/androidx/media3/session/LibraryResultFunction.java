/*
 * AsyncFunction that casts its input to LibraryResult and returns the future produced by one of
 * two MediaLibraryServiceLegacyStub helpers, so it can be chained after another future. Kind 0
 * selects l and any other kind n. Input that is not a LibraryResult throws ClassCastException.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

public final class LibraryResultFunction implements AsyncFunction {
    public final byte kind;
    public final MediaLibraryServiceLegacyStub stub;

    public LibraryResultFunction(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, byte kind) {
        this.kind = kind;
        this.stub = mediaLibraryServiceLegacyStub;
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object obj) {
        MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub = this.stub;
        LibraryResult libraryResult = (LibraryResult) obj;
        switch (this.kind) {
            case 0:
                return MediaLibraryServiceLegacyStub.l(mediaLibraryServiceLegacyStub, libraryResult);
            default:
                return MediaLibraryServiceLegacyStub.n(mediaLibraryServiceLegacyStub, libraryResult);
        }
    }
}
