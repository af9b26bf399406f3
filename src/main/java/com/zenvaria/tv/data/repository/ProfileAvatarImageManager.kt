/*
 * Copies a picked image into the app's files under profile_avatars as <profileId>.img, and each
 * import overwrites that profile's earlier file. Clearing deletes the same file.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Profile avatars imported from an image the user picks: one file per profile in the app's
 * files, replaced on each import.
 */
@Singleton
class ProfileAvatarImageManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /** Copies the image at [uri] as [profileId]'s avatar; each import is a new version. */
    suspend fun importAvatar(profileId: String, uri: String): ImportedProfileAvatar = withContext(Dispatchers.IO) {
        val target = avatarFile(profileId)
        target.parentFile?.mkdirs()
        // A null stream fails the import with IllegalStateException after the folder is made but
        // before the file is touched.
        val input = context.contentResolver.openInputStream(Uri.parse(uri))
            ?: throw IllegalStateException("Avatar image unavailable")
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        // The version is the import time in milliseconds, and the path is relative to filesDir,
        // e.g. profile_avatars/p1.img.
        ImportedProfileAvatar(version = System.currentTimeMillis(), storagePath = "$AVATAR_DIR/${target.name}")
    }

    /** Deletes [profileId]'s imported avatar file, if any. */
    fun clearLocalAvatar(profileId: String) {
        // File.delete returns false when there is no file; the result is ignored, so clearing
        // twice does nothing more.
        avatarFile(profileId).delete()
    }

    /** Where [profileId]'s imported avatar is kept. */
    fun avatarFile(profileId: String): File = File(File(context.filesDir, AVATAR_DIR), "$profileId.img")

    private companion object {
        const val AVATAR_DIR = "profile_avatars"
    }
}
