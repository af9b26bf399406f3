/*
 * Exposes one boolean flag, created once at class load with a default of false. Each call reads
 * the flag's current value.
 */
package unnamed;

public final class RemoveConflictingApiFlag implements FlagProvider {
    public static final BooleanFlag CONFLICTING_API_FLAG;

    static {
        BooleanFlag flag = FlagFactory.BUILDER.createFlag("measurement.remove_conflicting_first_party_apis.dev", false);
        CONFLICTING_API_FLAG = flag;
    }

    @Override // unnamed.FlagProvider
    public final boolean removeConflictingFirstPartyApis() {
        return ((Boolean) CONFLICTING_API_FLAG.get()).booleanValue();
    }
}
