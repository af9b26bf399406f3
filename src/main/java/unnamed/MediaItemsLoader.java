/*
 * Async step that combines a resolved media item list with a fixed start index and start position
 * into a MediaSession.MediaItemsWithStartPosition and returns it as an already-completed future.
 */
package unnamed;

import androidx.media3.session.MediaSession;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public final class MediaItemsLoader implements AsyncFunction {

    public final int startIndex;

    public final long startPositionMs;

    public MediaItemsLoader(int startIndex, long startPositionMs) {
        this.startIndex = startIndex;
        this.startPositionMs = startPositionMs;
    }

    @Override
    public final ListenableFuture apply(Object list) {
        MediaSession.MediaItemsWithStartPosition itemWithStartPosition = new MediaSession.MediaItemsWithStartPosition((List) list, this.startIndex, this.startPositionMs);
        return ParcelWriter.immediateFuture(itemWithStartPosition);
    }
}
