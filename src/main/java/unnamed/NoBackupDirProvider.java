/*
 * Exposes, through one shared instance, the Android directory for an app's files that are excluded
 * from automatic backup.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class NoBackupDirProvider {
    public static final NoBackupDirProvider INSTANCE = new NoBackupDirProvider();

    public final File getNoBackupDir(Context context) {
        // Each call asks the given Context again instead of caching the directory.
        return context.getNoBackupFilesDir();
    }
}
