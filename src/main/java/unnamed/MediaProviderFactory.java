/*
 * Creates a LoadResult for a context and string, given a callback that can report an int status
 * and an int version for a context and string.
 */
package unnamed;

import android.content.Context;

public interface MediaProviderFactory {

    public interface StatusCallback {
        int checkStatus(Context context, String str, boolean z);

        int getVersion(Context context, String str);
    }

    LoadResult createProvider(Context context, String str, StatusCallback statusCallback);
}
