/*
 * Marker type for a Binder listener that adds nothing to IInterface beyond asBinder.
 */
package unnamed;

import android.os.IInterface;

public interface BinderListenerInterface extends IInterface {
}
