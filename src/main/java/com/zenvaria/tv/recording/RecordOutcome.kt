/*
 * Possible ends of a recording. In every case, bytes is the total written to the file; only
 * Unsupported defaults it to zero.
 */
package com.zenvaria.tv.recording

sealed class RecordOutcome {
    abstract val bytes: Long

    data class Completed(override val bytes: Long) : RecordOutcome()
    data class DiskFull(override val bytes: Long) : RecordOutcome()
    data class Unsupported(val reason: String, override val bytes: Long = 0L) : RecordOutcome()
    data class StreamFailed(val reason: String, override val bytes: Long) : RecordOutcome()
}
