package com.zenvaria.tv.recording

import com.zenvaria.tv.data.model.IptvChannel

/**
 * One recording job.
 *
 * Times are epoch milliseconds. A job captures `[recordFrom, recordUntil]`,
 * which pads the programme by [RECORDING_PRE_PADDING_MS] /
 * [RECORDING_POST_PADDING_MS].
 */
data class LiveRecording(
    val id: String,
    val title: String,
    val channels: List<IptvChannel>,
    val programmeStart: Long,
    val programmeEnd: Long,
    val status: String = STATUS_SCHEDULED,
    val filePath: String? = null,
    val bytes: Long = 0L,
    /** Name of the channel the recording was taken from. */
    val recordedChannelName: String? = null,
    val error: String? = null,
    val createdAt: Long = 0L,
    /** Id of the event this recording belongs to. */
    val eventId: String? = null,
    /** Sport category. */
    val sport: String? = null,
    val startedAt: Long = 0L,
) {
    /** Start of the capture window (programme start minus the pre-padding). */
    val recordFrom: Long get() = recordingWindowStart(programmeStart)

    /** End of the capture window (after the programme). */
    val recordUntil: Long get() = recordingWindowEnd(programmeStart, programmeEnd)

    /**
     * Waiting and recording both count as active, so a restart reconsiders jobs in either state.
     */
    val isActive: Boolean get() = status == STATUS_RECORDING || status == STATUS_WAITING
    /**
     * Final states are never revisited by dueAt or afterRestart, and trimming caps only these.
     */
    val isFinal: Boolean
        get() = status == STATUS_DONE || status == STATUS_FAILED || status == STATUS_CANCELLED

    /**
     * Statuses are stored as plain strings, so renaming a value orphans persisted jobs.
     */
    companion object {
        const val STATUS_SCHEDULED = "scheduled"
        const val STATUS_WAITING = "waiting"
        const val STATUS_RECORDING = "recording"
        const val STATUS_DONE = "done"
        const val STATUS_FAILED = "failed"
        const val STATUS_CANCELLED = "cancelled"
    }
}
