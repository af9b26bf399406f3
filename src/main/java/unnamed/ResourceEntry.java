/*
 * Holds a URL together with its LogBatch and a label, all set once at construction.
 */
package unnamed;

import java.net.URL;

public final class ResourceEntry {
    public final String label;
    public final LogBatch source;
    public final URL url;

    /**
     * The parameter order (URL, batch, label) differs from the field declaration order.
     */
    public ResourceEntry(URL url, LogBatch batch, String str) {
        this.url = url;
        this.source = batch;
        this.label = str;
    }
}
