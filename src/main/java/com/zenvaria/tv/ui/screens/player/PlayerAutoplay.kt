/*
 * Decides which stream sources auto-play may start and reports where auto-play stands. A source
 * must have a URL, meet a quality threshold and pass the size limits; when a source has no byte
 * size, one is parsed from its size label. RecentSourceGate adds a timed hold so that a source
 * picked before can be chosen first. Callers feed it each stream batch, release it once all
 * sources have answered, and poll isHolding with the current time.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.AutoplayLimits
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.screens.details.minQualityThreshold
import com.zenvaria.tv.ui.screens.details.qualityScoreForAutoPlay
import java.util.Locale

/**
 * Matches a number with an optional . or , decimal part followed by a unit, in any case; the
 * trailing \b keeps a unit from matching the start of a longer word.
 */
private val SIZE_LABEL = Regex("([0-9]+(?:[.,][0-9]+)?)\\s*(TB|GB|MB|KB|B)\\b", RegexOption.IGNORE_CASE)

/** The bytes a size label ("1.4 GB", "900 MB") names; 0 when it names none. */
internal fun parseStreamSizeBytes(size: String): Long {
    val match = SIZE_LABEL.find(size) ?: return 0L
    // A comma decimal such as 1,4 GB becomes 1.4; an unparsable number gives 0.
    val amount = match.groupValues[1].replace(',', '.').toDoubleOrNull() ?: return 0L
    // Units are binary, so 1.4 GB traces to 1.4 × 1073741824 ≈ 1503238553 bytes after toLong drops
    // the fraction.
    val unit = when (match.groupValues[2].uppercase(Locale.ROOT)) {
        "TB" -> 1L shl 40
        "GB" -> 1L shl 30
        "MB" -> 1L shl 20
        "KB" -> 1L shl 10
        else -> 1L
    }
    return (amount * unit).toLong()
}

/**
 * The sources auto-play may start, in their order: a link to play, at least [minimumQuality]
 * ("Any" lets every resolution through) and within [limits].
 */
internal fun eligiblePlayerAutoplayStreams(
    streams: List<StreamSource>,
    minimumQuality: String,
    limits: AutoplayLimits,
): List<StreamSource> {
    val minimum = minQualityThreshold(minimumQuality)
    // A stream's known sizeBytes is used first and its label is parsed only when that is null. An
    // unparsable label hands 0 to limits.allows.
    return streams.filter { stream ->
        !stream.url.isNullOrBlank() &&
            qualityScoreForAutoPlay(stream) >= minimum &&
            limits.allows(stream, stream.sizeBytes ?: parseStreamSizeBytes(stream.size))
    }
}

/**
 * Where auto-play stands with [streams]: a source already chosen (or a retry of one under way),
 * one ready to start, still searching, sources of which none fits the settings, or none at all.
 */
internal fun playerAutoplayAvailability(
    streams: List<StreamSource>,
    minimumQuality: String,
    isLoading: Boolean,
    retryPending: Boolean,
    limits: AutoplayLimits,
): PlayerAutoplayAvailability = when {
    // Order matters: a pending retry outranks everything, eligible streams give READY even while
    // loading, and SEARCHING appears only when nothing fits yet.
    retryPending -> PlayerAutoplayAvailability.SELECTED
    eligiblePlayerAutoplayStreams(streams, minimumQuality, limits).isNotEmpty() -> PlayerAutoplayAvailability.READY
    isLoading -> PlayerAutoplayAvailability.SEARCHING
    streams.isNotEmpty() -> PlayerAutoplayAvailability.NO_MATCH
    else -> PlayerAutoplayAvailability.NO_SOURCES
}

/**
 * Holds auto-play for a short while when the player was opened for a source picked before (the
 * add-on and name of the episode before): once that source turns up it starts at once.
 */
class RecentSourceGate(
    private val addonId: String?,
    private val sourceName: String?,
    private val startedAtMs: Long,
    private val holdMs: Long,
) {
    @Volatile private var released = addonId.isNullOrBlank()
    @Volatile private var seen = false

    /**
     * An add-on match alone is enough when no source name was given.
     */
    private fun matches(stream: StreamSource): Boolean =
        !addonId.isNullOrBlank() && stream.addonId == addonId &&
            (sourceName.isNullOrBlank() || stream.source == sourceName)

    /** Notes whether the source picked before is among [streams]. */
    fun onStreams(streams: List<StreamSource>) {
        // seen only goes from false to true; later batches without the source do not clear it.
        if (streams.any { matches(it) }) seen = true
    }

    /** Stops holding: every source has answered. */
    fun release() {
        released = true
    }

    /** Whether auto-play still waits for the source picked before, at [nowMs]. */
    fun isHolding(nowMs: Long): Boolean = !released && !seen && nowMs - startedAtMs < holdMs

    /** The source picked before, when it is among [eligible]. */
    fun recentCandidate(eligible: List<StreamSource>): StreamSource? = eligible.firstOrNull { matches(it) }
}

/** A line of the player's playback log. */
internal fun playbackDiag(message: String) {
    // The tag is PlayerViewModel, so these lines appear in logcat under the same tag as the view
    // model's.
    android.util.Log.d("PlayerViewModel", message)
}
