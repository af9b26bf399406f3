/*
 * Gzip output stream whose deflater runs at best-speed level, trading compression ratio for faster
 * writes.
 */
package com.zenvaria.tv.data.repository

import java.io.FileOutputStream
import java.util.zip.Deflater
import java.util.zip.GZIPOutputStream

internal class FastGzipOutputStream(stream: FileOutputStream) : GZIPOutputStream(stream) {
    init {
        def.setLevel(Deflater.BEST_SPEED)
    }
}
