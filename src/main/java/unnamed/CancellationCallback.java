/*
 * Binder interface that adds a single cancel operation to IInterface.
 */
package unnamed;

import android.os.IInterface;

public interface CancellationCallback extends IInterface {
    void cancel();
}
