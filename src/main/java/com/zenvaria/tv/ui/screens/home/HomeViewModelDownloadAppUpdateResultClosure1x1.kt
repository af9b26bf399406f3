/*
 * Downloads the update's asset to dest through the view model's APK downloader and returns the
 * downloader's Result. It publishes a Downloading status on each progress callback.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.updater.AppUpdate
import com.zenvaria.tv.updater.UpdateStatus
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class HomeViewModelDownloadAppUpdateResultClosure1x1(private val viewModel: HomeViewModel, private val update: AppUpdate, private val dest: File) : suspend (CoroutineScope) -> Result<File> {
    override suspend fun invoke(scope: CoroutineScope): Result<File> {
        return viewModel.apkDownloader.download(
            url = update.assetUrl,
            dest = dest,
            onProgress = { downloaded, total ->
                viewModel.updateStatusManager.updateStatus(
                    UpdateStatus.Downloading(
                        progress = if (total != null && total > 0) (downloaded.toFloat() / total).coerceIn(0f, 1f) else null,
                        update = update,
                    )
                )
            },
        )
    }
}
