package com.zenvaria.tv.ui.screens.player.audiosync

import androidx.media3.common.Format

/** Receives copies of the samples a demuxed track writes, while it wants them. */
interface AudioSampleSink {
    /** Whether samples of a track in [format] are to be copied to this sink now. */
    fun wantsSamples(format: Format): Boolean

    /** One whole sample of [format] at [timeUs]: [size] bytes of [data] from [offset]. */
    fun onSample(format: Format, timeUs: Long, data: ByteArray, offset: Int, size: Int)

    /** The stream jumped (seek or restart): what came before does not continue. */
    fun onDiscontinuity()
}
