/*
 * Serves a file's bytes over Ktor and honors an HTTP Range header. It checks the fileId path
 * parameter, then wraps the work between beginStreamRequest and endStreamRequest on the proxy. The
 * proxy's getFileInfo supplies the size and local path, and the range is clamped to that size.
 * Chunks from downloadChunk are written to the response until the range is covered or a chunk
 * comes back null or empty.
 */
package com.zenvaria.tv.data.telegram

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytesWriter
import io.ktor.util.pipeline.PipelineContext
import io.ktor.utils.io.writeFully
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/** Streaming endpoint: parse Range, fetch chunks, and respond. */
internal suspend fun PipelineContext<Unit, ApplicationCall>.streamFile(
    proxy: TelegramStreamingProxy,
) {
    val call = context
    val fileId = call.parameters["fileId"]?.toIntOrNull()
    val rangeHeader = call.request.headers[HttpHeaders.Range]
    if (fileId == null) {
        call.respond(HttpStatusCode.BadRequest)
        return
    }

    // Begin runs only after fileId is valid, and the finally block pairs it with endStreamRequest
    // on every exit after it.
    proxy.beginStreamRequest(fileId)
    try {
        val (reqStart, reqEnd) = proxy.parseRange(rangeHeader)
        val fileInfo = proxy.getFileInfo(fileId)
        val localPath = fileInfo?.first
        val fileSize = fileInfo?.second ?: 0L
        // A null fileInfo also ends here, because the size then defaults to 0.
        if (fileSize <= 0L) {
            call.respond(HttpStatusCode.NotFound)
            return
        }

        val rangeStart = reqStart ?: 0L
        // For a 1000-byte file, a request for 900-2000 gives rangeEnd 999, and an open end also
        // gives 999.
        val rangeEnd = minOf(reqEnd ?: (fileSize - 1), fileSize - 1)
        if (rangeStart < 0L || rangeStart >= fileSize || rangeEnd < rangeStart) {
            call.response.header(HttpHeaders.ContentRange, "bytes */$fileSize")
            call.respond(HttpStatusCode.RequestedRangeNotSatisfiable)
            return
        }
        val rangeLength = (rangeEnd - rangeStart + 1)
        call.response.header(HttpHeaders.ContentLength, rangeLength.toString())
        call.response.header(HttpHeaders.AcceptRanges, "bytes")
        call.response.header(HttpHeaders.ContentRange, "bytes $rangeStart-$rangeEnd/$fileSize")
        // A request without a Range header gets 200, but still carries the Content-Range header
        // set above.
        val statusCode = if (rangeHeader == null) HttpStatusCode.OK else HttpStatusCode.PartialContent

        call.respondBytesWriter(
            contentType = ContentType.Video.Any,
            status = statusCode,
        ) {
            var offset = rangeStart
            while (offset <= rangeEnd) {
                // Chunks of at most 2 MiB
                val chunkSize = minOf(2_097_152L, rangeEnd - offset + 1).toInt()
                val chunkData = proxy.downloadChunk(fileId, localPath, offset, chunkSize, fileSize)
                // A null or empty chunk ends the body early, so fewer bytes than Content-Length
                // can be sent.
                if (chunkData == null) break
                if (chunkData.isEmpty()) break
                writeFully(chunkData)
                // The offset advances by the bytes actually returned, so a short chunk is followed
                // by a request for the rest.
                offset += chunkData.size.toLong()
            }
        }
    } finally {
        // Runs on the IO dispatcher, outside cancellation, so the end call happens even when the
        // stream fails or the client disconnects.
        withContext(NonCancellable + Dispatchers.IO) {
            proxy.endStreamRequest(fileId)
        }
    }
}
