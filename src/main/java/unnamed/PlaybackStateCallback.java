/*
 * Binder interface with one callback that receives a new PlaybackStateCompat.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;
import android.support.v4.media.session.PlaybackStateCompat;

public interface PlaybackStateCallback extends IInterface {
	void onPlaybackStateChanged(final PlaybackStateCompat p0) throws RemoteException;
}
