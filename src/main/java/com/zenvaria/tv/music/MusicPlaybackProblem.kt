package com.zenvaria.tv.music

import androidx.media3.common.PlaybackException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException

/**
 * Why a music track failed to start, carried as a compact structured marker inside an
 * exception message: a kind, an optional HTTP code and an optional short detail.
 */
data class MusicPlaybackProblem(
    val kind: Kind,
    val code: Int? = null,
    val detail: String? = null
) {
    enum class Kind {
        ADDON_TIMEOUT,      // an I/O call was interrupted or timed out
        ADDON_ERROR,        // any other resolve failure, with the HTTP code when one was found
        STREAM_ERROR,       // the stream could not be loaded (player I/O error)
        NO_CONNECTION,      // DNS / connect-level failure
        NOT_IN_SOURCES,     // no source had a match for the track
        FORMAT,             // the stream could not be parsed or decoded
        OTHER
    }

    /**
     * Produces "arvio-music:KIND:code:detail" with empty fields for nulls, e.g.
     * "arvio-music:ADDON_ERROR:404:".
     */
    fun encode(): String = buildString {
        append(PREFIX)
        append(kind.name)
        append(':').append(code?.toString().orEmpty())
        append(':').append(detail.orEmpty())
    }

    companion object {
        private const val PREFIX = "arvio-music:"
        private val HTTP_CODE = Regex("HTTP (\\d{3})")

        /**
         * Classify a start failure by walking the cause chain to the most specific signal.
         */
        fun classify(error: Throwable): MusicPlaybackProblem {
            val chain = generateSequence(error) { it.cause }.toList()

            // A missing match is checked first so it is reported as NOT_IN_SOURCES even when a
            // network exception also sits in the chain.
            chain.firstNotNullOfOrNull { it as? MusicMatchMissingException }?.let {
                return MusicPlaybackProblem(Kind.NOT_IN_SOURCES, detail = it.title)
            }

            if (chain.any {
                it is UnknownHostException || it is ConnectException || it is NoRouteToHostException
            }) return MusicPlaybackProblem(Kind.NO_CONNECTION)

            // Connection failures are tested before timeouts, so a chain holding both reports
            // NO_CONNECTION.
            if (chain.any { it is InterruptedIOException }) {
                return MusicPlaybackProblem(Kind.ADDON_TIMEOUT)
            }

            // Takes the first three-digit code found in any message, outermost first; "HTTP 503
            // from addon" gives 503.
            val httpCode = chain.firstNotNullOfOrNull { t ->
                t.message?.let { HTTP_CODE.find(it)?.groupValues?.get(1)?.toIntOrNull() }
            }

            // Anything else is reported as an addon error.
            return MusicPlaybackProblem(Kind.ADDON_ERROR, code = httpCode)
        }

        /** Recover a problem from a (possibly nested) playback exception. */
        fun of(error: PlaybackException): MusicPlaybackProblem {
            // A marker encoded anywhere in the cause chain wins over the player's own error code,
            // so a resolve failure wrapped by the player keeps its original kind.
            generateSequence<Throwable>(error) { it.cause }.firstNotNullOfOrNull { decode(it.message) }?.let {
                return it
            }
            // Media3 error codes: 2xxx I/O, 3xxx parsing, 4xxx decoding, 5001 audio track init.
            return when (error.errorCode) {
                2001 -> MusicPlaybackProblem(Kind.NO_CONNECTION)
                2002, 2004, 2005, 2003 ->
                    MusicPlaybackProblem(Kind.STREAM_ERROR)
                in 3001..3004, in 4001..4006, 5001 ->
                    MusicPlaybackProblem(Kind.FORMAT)
                else -> MusicPlaybackProblem(Kind.OTHER)
            }
        }

        internal fun decode(message: String?): MusicPlaybackProblem? {
            // The marker may sit anywhere in the message; text before the prefix is ignored.
            if (message == null || !message.contains(PREFIX)) return null
            val body = message.substringAfter(PREFIX)
            if (body.isEmpty()) return null
            // limit = 3 keeps any ':' inside the detail, so "ADDON_ERROR:404:a:b" decodes with
            // detail "a:b".
            val parts = body.split(":", limit = 3)
            // An unknown kind name yields null rather than throwing.
            val kind = runCatching { Kind.valueOf(parts[0]) }.getOrNull() ?: return null
            return MusicPlaybackProblem(
                kind = kind,
                code = parts.getOrNull(1)?.toIntOrNull(),
                detail = parts.getOrNull(2)?.ifEmpty { null }
            )
        }
    }
}
