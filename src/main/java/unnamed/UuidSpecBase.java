/*
 * Abstract base that stores an identifier, a status and a tag set, all assigned at construction.
 */
package unnamed;

import java.util.Set;
import java.util.UUID;

public abstract class UuidSpecBase {
    public final UUID id;
    public final Set tags;
    public final ProfileStatus state;

    public UuidSpecBase(UUID id, ProfileStatus state, Set tags) {
        this.id = id;
        this.state = state;
        this.tags = tags;
    }
}
