/*
 * Marker type for a Binder callback that adds nothing to IInterface beyond asBinder.
 */
package unnamed;

import android.os.IInterface;

public interface BinderCallbackInterface extends IInterface {
}
