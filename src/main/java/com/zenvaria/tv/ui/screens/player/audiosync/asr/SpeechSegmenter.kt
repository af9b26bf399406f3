/*
 * Groups per-frame VAD results into speech segments. Callers feed onChunk() in frame order, and
 * the segmenter keeps chunks from the opening one until a size or silence rule closes the segment.
 * onReset() drops an unfinished segment without emitting it.
 */
package com.zenvaria.tv.ui.screens.player.audiosync.asr

/**
 * Joins the VAD's speech chunks into segments: a segment opens on a chunk likely to be speech,
 * closes after a short run of silence, at the first quiet chunk once it is [softMaxFrames] long,
 * or at [maxFrames] whatever is heard. Each closed segment goes to [onSegment] with its first
 * frame and its samples.
 */
class SpeechSegmenter(
    private val maxFrames: Int,
    private val softMaxFrames: Int,
    private val onSegment: (Int, FloatArray) -> Unit,
) {
    private val chunks = ArrayList<FloatArray>()
    private var startFrame = -1
    private var silentRun = 0

    fun onChunk(frame: Int, chunk: FloatArray, probability: Float) {
        if (startFrame < 0) {
            // Quiet chunks are dropped while no segment is open, so a segment always starts on a
            // likely speech chunk.
            if (probability < START_THRESHOLD) return
            startFrame = frame
            silentRun = 0
        }
        chunks.add(chunk)
        // A chunk scoring from 0.35 up to 0.5 neither opens a segment nor counts as silence, so
        // borderline audio keeps a segment going.
        silentRun = if (probability < END_THRESHOLD) silentRun + 1 else 0
        when {
            chunks.size >= maxFrames -> close()
            chunks.size >= softMaxFrames && probability < START_THRESHOLD -> close()
            silentRun >= SILENT_FRAMES -> close()
        }
    }

    fun onReset() {
        chunks.clear()
        startFrame = -1
        silentRun = 0
    }

    private fun close() {
        // Trailing silence is left out, so the segment ends with the last speech heard.
        val kept = chunks.size - silentRun
        if (kept > 0) {
            val samples = FloatArray(chunks.take(kept).sumOf { it.size })
            var at = 0
            for (chunk in chunks.take(kept)) {
                System.arraycopy(chunk, 0, samples, at, chunk.size)
                at += chunk.size
            }
            onSegment(startFrame, samples)
        }
        onReset()
    }

    private companion object {
        const val START_THRESHOLD = 0.5f
        const val END_THRESHOLD = 0.35f

        /** About 250 ms of silence ends a segment. */
        const val SILENT_FRAMES = 8
    }
}
