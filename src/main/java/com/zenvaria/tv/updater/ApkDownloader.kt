/*
 * Streams a file over HTTP on the IO dispatcher into a temporary file, reporting progress for each
 * chunk, and moves it into place once the body is fully read. Every failure except cancellation is
 * returned as a Result whose message comes from string resources.
 */
package com.zenvaria.tv.updater

import android.content.Context

import com.zenvaria.tv.R

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads an update APK. The bytes go to a ".part" file beside the destination, which takes
 * its place only once complete, so a cut download never leaves a file that looks installable.
 */
@Singleton
class ApkDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient,
) {
    /**
     * Downloads [url] to [dest]. [onProgress] gets the bytes written so far and the total size,
     * null when the server does not send one.
     */
    suspend fun download(
        url: String,
        dest: File,
        onProgress: (downloaded: Long, total: Long?) -> Unit,
    ): Result<File> = withContext(Dispatchers.IO) {
        // For dest "update.apk" the bytes go to "update.apk.part" in the same folder.
        val partial = File(dest.path + ".part")
        runCatching {
            dest.parentFile?.mkdirs()
            okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    error(context.getString(R.string.update_error_download_http, response.code))
                }
                val body = response.body ?: error(context.getString(R.string.update_error_empty_download_body))
                // contentLength gives -1 when the size is unknown; takeIf turns that and 0 into
                // null.
                val total = body.contentLength().takeIf { it > 0 }
                var downloaded = 0L
                body.byteStream().use { input ->
                    partial.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            // Cancellation is checked before each 64 KiB read; the exception
                            // reaches onFailure, which removes the part file.
                            ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            downloaded += read
                            // Runs on the IO thread, once per chunk.
                            onProgress(downloaded, total)
                        }
                    }
                }
                // A successful response that sent no bytes counts as an empty body.
                if (downloaded == 0L) error(context.getString(R.string.update_error_empty_download_body))
                // Any older file at dest is removed first, and a failed rename becomes a failure.
                dest.delete()
                if (!partial.renameTo(dest)) error(context.getString(R.string.update_download_failed))
                dest
            }
        }.onFailure {
            partial.delete()
            // Other errors stay inside the returned Result; cancellation is rethrown so the
            // caller's coroutine stops.
            if (it is CancellationException) throw it
        }
    }
}
