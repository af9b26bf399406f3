/*
 * Sits between the player and an upstream source. open() opens the upstream first; only for the
 * root URL at offset 0 does it check Content-Type and then read up to 16 bytes to look for the
 * playlist tag. read() hands those buffered bytes back before reading the upstream any further.
 * prefix and prefixPosition are the shared state: open fills them, read drains them, and each open
 * and close clears them.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.io.IOException
import java.util.Collections

/**
 * Wraps an upstream source and peeks at the first bytes of the root URL. If the
 * response is an HLS playlist (by Content-Type or a leading `#EXTM3U`), it throws
 * [IptvHlsFormatDetected]; otherwise the peeked bytes are replayed to readers.
 */
@UnstableApi
internal class IptvHlsDetectingDataSource(
    private val upstream: DataSource,
    private val rootUrl: String,
) : DataSource {
    private var prefix = ByteArray(0)
    private var prefixPosition = 0

    override fun open(dataSpec: DataSpec): Long {
        // Cleared before anything else, so that a reopened source never replays bytes peeked
        // during an earlier open.
        prefix = ByteArray(0)
        prefixPosition = 0
        val opened = upstream.open(dataSpec)
        // Any other URL, or a seek into the root URL, passes straight through with an empty
        // prefix, so read goes directly to the upstream.
        if (dataSpec.uri.toString() != rootUrl || dataSpec.position != 0L) return opened

        try {
            val headerContentType = upstream.responseHeaders.entries
                .firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }
                ?.value
                ?.firstOrNull()
                .orEmpty()
            // A header match throws before any body byte is read, so the body check below never
            // runs.
            if (headerContentType.contains("mpegurl", ignoreCase = true)) {
                throw IptvHlsFormatDetected(rootUrl)
            }

            // With a known length, the peek never reads past the end: a length of 5 peeks 5 bytes,
            // while 1000 peeks 16.
            val sniffLength = if (opened == C.LENGTH_UNSET.toLong()) {
                HLS_SNIFF_BYTES
            } else {
                opened.coerceIn(0L, HLS_SNIFF_BYTES.toLong()).toInt()
            }
            val buffer = ByteArray(sniffLength)
            var count = 0
            while (count < sniffLength) {
                val read = upstream.read(buffer, count, sniffLength - count)
                // Stops early on end of input or on a zero-byte read, so prefix may be shorter
                // than sniffLength.
                if (read == C.RESULT_END_OF_INPUT || read == 0) break
                count += read
            }
            prefix = buffer.copyOf(count)
            val text = prefix
                .toString(Charsets.UTF_8)
                .trim('\uFEFF', ' ', '\t', '\r', '\n')
            if (text.startsWith("#EXTM3U")) throw IptvHlsFormatDetected(rootUrl)
            return opened
        } catch (e: IOException) {
            runCatching { upstream.close() }
            throw e
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        // A call returns only prefix bytes until the prefix is used up, and never mixes them with
        // upstream bytes. With a 16-byte prefix and length 10, calls return 10, then 6, then
        // upstream data.
        if (prefixPosition < prefix.size) {
            val copied = minOf(length, prefix.size - prefixPosition)
            prefix.copyInto(buffer, offset, prefixPosition, prefixPosition + copied)
            prefixPosition += copied
            return copied
        }
        return upstream.read(buffer, offset, length)
    }

    override fun getUri(): Uri? = upstream.uri

    /**
     * Callers see none of the upstream headers, including the Content-Type read in open.
     */
    override fun getResponseHeaders(): Map<String, List<String>> = Collections.emptyMap()

    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    override fun close() {
        prefix = ByteArray(0)
        prefixPosition = 0
        upstream.close()
    }

    private companion object {
        const val HLS_SNIFF_BYTES = 16
    }
}
