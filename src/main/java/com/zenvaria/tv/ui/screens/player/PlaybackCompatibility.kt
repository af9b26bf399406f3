/*
 * Builds a multi-line text report on a background dispatcher. It draws on the platform codec list,
 * the default display and the most recently created Session. A Session registers itself as the
 * latest one when it is constructed, so a new playback's Session replaces the previous one in the
 * report. The player appends requested frame rates to a Session, and report copies them under the
 * same lock. Reports made before any Session exists print none for frame rates.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.view.Display
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What this device can play, as text for the settings' compatibility dialog: the device, its
 * video decoders, the display's modes and HDR types, and the frame rates the last playback asked
 * the display for.
 */
object PlaybackCompatibility {

    /** One playback's display requests; the latest session is the one [report] shows. */
    class Session {
        private val frameRates = mutableListOf<Float>()

        init {
            // Publishing in init makes the Session visible to report before any rate is added; an
            // empty list then prints none.
            latest.set(this)
        }

        /** The player asked the display for a mode matching [frameRate]. */
        fun onFrameRateRequest(frameRate: Float) {
            // Appends and copies lock the same list, so a report taken during playback sees a
            // complete snapshot.
            synchronized(frameRates) { frameRates += frameRate }
        }

        /**
         * toList copies under the lock, so the returned list does not change as more rates arrive.
         */
        internal fun frameRates(): List<Float> = synchronized(frameRates) { frameRates.toList() }
    }

    private val latest = AtomicReference<Session?>(null)

    /**
     * Pairs of label and MIME type; report prints one line per pair, in this order.
     */
    private val VIDEO_TYPES = listOf(
        "H.264" to MediaFormat.MIMETYPE_VIDEO_AVC,
        "HEVC" to MediaFormat.MIMETYPE_VIDEO_HEVC,
        "VP9" to MediaFormat.MIMETYPE_VIDEO_VP9,
        "AV1" to MediaFormat.MIMETYPE_VIDEO_AV1,
        "Dolby Vision" to MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION,
    )

    /**
     * Runs on Dispatchers.Default, so a caller on the main thread is not blocked while codecs and
     * display modes are queried.
     */
    suspend fun report(context: Context): String = withContext(Dispatchers.Default) {
        buildString {
            appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE}, API ${Build.VERSION.SDK_INT})")
            // REGULAR_CODECS lists the codecs used for ordinary decoding; encoders are dropped so
            // that only decoders are counted.
            val decoders = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.filter { !it.isEncoder }
            for ((name, mime) in VIDEO_TYPES) {
                // A decoder counts when any of its supported types equals the MIME type, ignoring
                // case.
                val found = decoders.filter { info -> info.supportedTypes.any { it.equals(mime, ignoreCase = true) } }
                // isHardwareAccelerated exists only from API 29 (Q), so older devices get the
                // plain word decoder. For example, on API 30 with one hardware AVC decoder the
                // line reads H.264: hardware.
                val kind = when {
                    found.isEmpty() -> "no decoder"
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && found.any { it.isHardwareAccelerated } -> "hardware"
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> "software"
                    else -> "decoder"
                }
                appendLine("$name: $kind")
            }
            // The as? cast and the null check drop all display lines when there is no
            // DisplayManager or default display.
            val display = (context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)
                ?.getDisplay(Display.DEFAULT_DISPLAY)
            if (display != null) {
                val mode = display.mode
                appendLine("Display: ${mode.physicalWidth}x${mode.physicalHeight} @ ${"%.2f".format(mode.refreshRate)} Hz")
                // Only modes at the current physical resolution are kept. Rates are formatted
                // before distinct, so 59.94 and 59.940002 print once as 59.94.
                val rates = display.supportedModes
                    .filter { it.physicalWidth == mode.physicalWidth && it.physicalHeight == mode.physicalHeight }
                    .map { "%.2f".format(it.refreshRate) }
                    .distinct()
                appendLine("Refresh rates: ${rates.joinToString(", ")}")
                // hdrCapabilities is deprecated, hence the suppression. A null capabilities object
                // or an empty type list prints HDR: none.
                @Suppress("DEPRECATION")
                val hdr = display.hdrCapabilities?.supportedHdrTypes?.map(::hdrName).orEmpty()
                appendLine("HDR: ${hdr.ifEmpty { listOf("none") }.joinToString(", ")}")
            }
            val requested = latest.get()?.frameRates().orEmpty()
            // Rates print with three decimals, as in 23.976. No Session, or a Session with no
            // requests, prints none.
            appendLine("Last playback frame rates: ${requested.ifEmpty { null }?.joinToString(", ") { "%.3f".format(it) } ?: "none"}")
        }.trimEnd()
    }

    /**
     * An HDR constant not listed here prints as the word type followed by its number.
     */
    private fun hdrName(type: Int): String = when (type) {
        Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION -> "Dolby Vision"
        Display.HdrCapabilities.HDR_TYPE_HDR10 -> "HDR10"
        Display.HdrCapabilities.HDR_TYPE_HLG -> "HLG"
        Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS -> "HDR10+"
        else -> "type $type"
    }
}
