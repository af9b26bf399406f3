/*
 * Source that can be cleared and opened as a reader, which may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ResettableSource {
    void clear();

    NanoTempFile openReader() throws IOException;
}
