@file:JvmName("LiveRecordingKt")

package com.zenvaria.tv.recording

import java.text.Normalizer
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Start this long before the programme. */
const val RECORDING_PRE_PADDING_MS = 2 * 60 * 1000L

/** Keep capturing this long after the programme ends. */
const val RECORDING_POST_PADDING_MS = 15 * 60 * 1000L

/** When a programme has no valid end time, assume this long. */
const val RECORDING_DEFAULT_DURATION_MS = 2 * 60 * 60 * 1000L

/** Hard ceiling on a capture window, counted from the programme start. */
const val RECORDING_MAX_DURATION_MS = 5 * 60 * 60 * 1000L

/** Start of the capture window: the programme start minus the pre-padding. */
fun recordingWindowStart(programmeStart: Long): Long =
    programmeStart - RECORDING_PRE_PADDING_MS

/**
 * End of the capture window: the padded programme end, clamped so a broken end
 * time cannot record forever. A missing end assumes [RECORDING_DEFAULT_DURATION_MS].
 */
fun recordingWindowEnd(programmeStart: Long, programmeEnd: Long): Long {
    // An end at or before the start is treated as missing, not as a zero-length programme.
    val end = if (programmeEnd > programmeStart) {
        programmeEnd
    } else {
        programmeStart + RECORDING_DEFAULT_DURATION_MS
    }
    // The cap counts from the programme start, so with a 4h50m programme the end is start+5h
    // rather than start+5h05m.
    return minOf(end + RECORDING_POST_PADDING_MS, programmeStart + RECORDING_MAX_DURATION_MS)
}

/** Free space, in bytes, below which a recording is not started. */
const val RECORDING_MIN_FREE_BYTES = 500L * 1024 * 1024

/** Default number of recordings kept by [trimmedRecordings]. */
const val RECORDING_LIST_LIMIT = 60

/** Where a job stands at [now]. */
fun LiveRecording.dueAt(now: Long): RecordingDue = when {
    // Checked first so a finished job whose window is still open never restarts.
    isFinal -> RecordingDue.Done
    // A window that has fully passed is missed even if the job was never started.
    now >= recordUntil -> RecordingDue.Missed
    now >= recordFrom -> RecordingDue.Start
    else -> RecordingDue.Wait
}

/**
 * Builds a file name of the form `yyyy-MM-dd HH.mm Title.extension`: the start
 * time in [zone], then the title with accents stripped, reduced to ASCII letters,
 * digits, spaces and `._-`, and cut to 80 characters. A blank title becomes
 * "Recording".
 */
fun recordingFileName(
    title: String,
    programmeStart: Long,
    extension: String,
    zone: ZoneId = ZoneId.systemDefault(),
): String {
    // Locale.ROOT keeps the digits ASCII whatever the device locale is.
    val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH.mm", Locale.ROOT)
        .format(Instant.ofEpochMilli(programmeStart).atZone(zone))
    // NFD splits accented letters so stripping combining marks turns "é" into "e".
    val clean = Normalizer.normalize(title, Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
        .replace(Regex("[^A-Za-z0-9 ._-]+"), " ")
        .trim()
        .replace(Regex("\\s+"), " ")
        .take(80)
    // A title made only of dropped characters ends up empty and falls back here.
    val safeTitle = clean.ifBlank { "Recording" }
    return "$stamp $safeTitle.$extension"
}

/**
 * After a restart, jobs that were still active are scheduled again while their
 * window is open; otherwise they become done (if anything was written) or failed.
 */
fun List<LiveRecording>.afterRestart(now: Long): List<LiveRecording> =
    map { recorded ->
        if (!recorded.isActive) {
            recorded
        } else {
            when {
                // Any written bytes count as a usable recording, even if capture stopped early.
                now >= recorded.recordUntil && recorded.bytes > 0 ->
                    recorded.copy(status = LiveRecording.STATUS_DONE)
                now >= recorded.recordUntil -> recorded.copy(status = LiveRecording.STATUS_FAILED)
                // Window still open: wait for it again.
                else -> recorded.copy(status = LiveRecording.STATUS_SCHEDULED)
            }
        }
    }

/**
 * Drops malformed entries (blank id, missing fields, unfinished jobs without
 * channels), fills in missing channel lists and removes duplicate ids.
 */
fun List<LiveRecording>.sanitizedRecordings(): List<LiveRecording> =
    filter { recorded ->
        !recorded.id.isNullOrBlank() &&
            recorded.title != null &&
            recorded.status != null &&
            recorded.programmeStart > 0 &&
            (!recorded.channels.isNullOrEmpty() || recorded.isFinal)
    }
        .map { recorded ->
            if (recorded.channels == null) recorded.copy(channels = emptyList()) else recorded
        }
        .distinctBy { it.id }

/** Keeps every unfinished job plus the newest finished ones up to [limit] in total, newest first. */
fun List<LiveRecording>.trimmedRecordings(
    limit: Int = RECORDING_LIST_LIMIT,
): List<LiveRecording> {
    // Sorting first makes the trim keep the newest finished jobs.
    val sorted = sortedByDescending { it.programmeStart }
    val active = sorted.filter { !it.isFinal }
    // Unfinished jobs are never dropped, so the result exceeds limit when they alone outnumber it;
    // for example, 70 active with limit 60 keeps 70 and no finished ones.
    val finished = sorted.filter { it.isFinal }.take((limit - active.size).coerceAtLeast(0))
    return (active + finished).sortedByDescending { it.programmeStart }
}
