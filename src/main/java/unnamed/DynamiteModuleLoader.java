/*
 * Picks a module source by version: a nonzero local version wins with selection 1, otherwise a
 * nonzero remote version gives selection -1.
 */
package unnamed;

import android.content.Context;

public final class DynamiteModuleLoader implements MediaProviderFactory {
    @Override
    public final LoadResult createProvider(Context context, String name, MediaProviderFactory.StatusCallback statusCallback) {
        LoadResult loadResult = new LoadResult();

        loadResult.localVersion = statusCallback.checkStatus(context, name, true);
        if (loadResult.localVersion != 0) {
            loadResult.selection = 1;
            return loadResult;
        }

        loadResult.remoteVersion = statusCallback.getVersion(context, name);
        // If both versions are 0, selection keeps whatever value LoadResult starts with.
        if (loadResult.remoteVersion != 0) {
            loadResult.selection = -1;
        }
        return loadResult;
    }
}
