/*
 * Storage contract for persisted records identified by RecordContext values, covering size limits,
 * counts, lookups, listings and deletions; as a Closeable, it is released through close.
 */
package unnamed;

import java.io.Closeable;
import java.util.List;

public interface WorkItemDao extends Closeable {

    void setLimit(RecordContext persistenceId, long maxSizeInBytes);

    int count();

    PersistedRecord loadRecordFor(RecordContext persistenceId, RecordEvent followRedirects);

    boolean exists(RecordContext persistenceId);

    List getAll();

    Iterable queryAll(RecordContext persistenceId);

    void deleteRecords(Iterable requestRefs);

    void deleteAll(Iterable requestRefs);

    long getTotalBytes(RecordContext persistenceId);
}
