/*
 * Shared singleton ContributionBase whose three name-set getters all return the same
 * EmptyCollections.INSTANCE object, so no call allocates a new set.
 */
package unnamed;

import java.util.Set;

public final class EmptyContributions extends ContributionBase {
    public static final EmptyContributions INSTANCE = new EmptyContributions();

    @Override
    public final Set getFunctionNames() {
        return EmptyCollections.INSTANCE;
    }

    @Override
    public final Set getVariableNames() {
        return EmptyCollections.INSTANCE;
    }

    @Override
    public final Set getClassifierNames() {
        return EmptyCollections.INSTANCE;
    }
}
