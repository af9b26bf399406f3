/*
 * Looks up the provider entry stored for a key in a MapComposerLookup and resolves it with ww1.i.
 * It returns the result only when that is a qn3; a missing key or any other result gives null.
 */
package unnamed;

public abstract class ComposerLookup {
    public static qn3 resolveProvider(ComposerLookup composerLookup, TypeKey clazz) {
        ProviderEntry entry = (ProviderEntry) ((MapComposerLookup) composerLookup).providers.get(clazz);
        Object provider = entry != null ? entry.resolve(ww1.i) : null;
        if (provider instanceof qn3) {
            return (qn3) provider;
        }
        return null;
    }
}
