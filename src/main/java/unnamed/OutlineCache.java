/*
 * Object with two separate uses that share its untyped fields. Built from a shape, size, layout
 * direction and draw scope, it memoizes the Outline that createOutline builds. Built from a
 * ConfigProvider, it collects entries for shouldRecord. In that use, drawScope holds the entries,
 * layoutDirection their ids, size the running serialized total, shape an optional KeyedRecord and
 * outline the provider.
 */
package unnamed;

import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.Outline;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.unit.LayoutDirection;

import java.io.Serializable;
import java.util.ArrayList;

public final class OutlineCache {

    public Object outline;
    public Serializable layoutDirection;
    public Object drawScope;
    public Object shape;
    public long size;

    public OutlineCache(Shape shape, long size, LayoutDirection layoutDirection, ContentDrawScope contentDrawScope) {
        this.shape = shape;
        this.size = size;
        this.layoutDirection = layoutDirection;
        this.drawScope = contentDrawScope;
    }

    public OutlineCache(ConfigProvider provider) {
        this.outline = provider;
    }


    /**
     * The first constructor leaves outline null, so the first call always builds one. Later calls
     * rebuild only when the shape or draw scope is unequal, the size differs or the direction is
     * another constant; otherwise they return the cached object.
     */
    public final Outline createOutline(Shape shape, long size, LayoutDirection layoutDirection, ContentDrawScope contentDrawScope) {
        boolean stale = this.outline == null ||
                !Equality.areEqual(shape, (Shape) this.shape) ||
                !Size.equals_impl0(size, this.size) ||
                layoutDirection != ((LayoutDirection) this.layoutDirection) ||
                !contentDrawScope.equals((ContentDrawScope) this.drawScope);

        if (stale) {
            this.shape = shape;
            this.size = size;
            this.layoutDirection = layoutDirection;
            this.drawScope = contentDrawScope;
            this.outline = shape.createOutline_Pq9zytI(size, layoutDirection, contentDrawScope);
        }
        return (Outline) this.outline;
    }

    // Collects entries of the same hour until the configured size or count limit is reached.
    public final boolean shouldRecord(long entryId, BundleEntry entry) {
        if ((ArrayList) this.drawScope == null) {
            this.drawScope = new ArrayList();
        }
        if ((ArrayList) this.layoutDirection == null) {
            this.layoutDirection = new ArrayList();
        }
        // Hour buckets come from integer division of epoch milliseconds by 3,600,000, compared
        // with the first stored entry. 7,200,000 and 10,799,999 both give 2, while 10,800,000
        // gives 3 and is refused.
        if (((ArrayList) this.drawScope).isEmpty() || ((BundleEntry) ((ArrayList) this.drawScope).get(0)).timestampMillis() / 1000 / 60 / 60 == entry.timestampMillis() / 1000 / 60 / 60) {
            long newSize = this.size + entry.serializedSize();
            ConfigProvider provider = (ConfigProvider) this.outline;
            ConfigFlag limitFlag = ConfigFlags.LIMIT_AFTER_FIRST_ENTRY;
            String key = null;
            // With LIMIT_AFTER_FIRST_ENTRY on, the size cap is skipped for the first entry, so one
            // oversized entry is still accepted. Otherwise, an entry that would bring the total to
            // MAX_BATCH_SIZE or beyond is refused without being stored.
            if (provider.config().isEnabled(null, limitFlag)) {
                if (!((ArrayList) this.drawScope).isEmpty()) {
                    provider.config();
                    if (newSize >= Math.max(0, ((Integer) ConfigFlags.MAX_BATCH_SIZE.get(null)).intValue())) {
                        return false;
                    }
                }
            } else {
                provider.config();
                if (newSize >= Math.max(0, ((Integer) ConfigFlags.MAX_BATCH_SIZE.get(null)).intValue())) {
                    return false;
                }
            }
            this.size = newSize;
            ((ArrayList) this.drawScope).add(entry);
            ((ArrayList) this.layoutDirection).add(Long.valueOf(entryId));
            KeyedRecord record = (KeyedRecord) this.shape;
            if (record != null) {
                key = record.getKey();
            }
            int size = ((ArrayList) this.drawScope).size();
            // True means room remains. With MAX_BATCH_COUNT at 3, the third entry is stored but
            // the call returns false. A configured count below 1 is treated as 1, and the key
            // stays null unless shape holds a KeyedRecord.
            return size < Math.max(1, provider.config().getInt(key, ConfigFlags.MAX_BATCH_COUNT));
        }
        return false;
    }
}
