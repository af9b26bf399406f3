/*
 * A Closeable resource that also offers a separate release method.
 */
package unnamed;

import java.io.Closeable;

public interface ReleasableResource extends Closeable
{
    public void release();
}
