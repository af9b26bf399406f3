package com.zenvaria.tv.ui.screens.player.preview

import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes only regular files ending in jpg or tmp; a missing directory yields null from listFiles
 * and nothing happens.
 */
internal class SeekPreviewFrameProviderClosure2(
    private val provider: SeekPreviewFrameProvider
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Removes leftover preview frames and partial writes from the disk cache.
        File(provider.appContext.cacheDir, "seek_previews").listFiles { file ->
            file.isFile && setOf("jpg", "tmp").contains(file.extension)
        }?.forEach { it.delete() }
    }
}
