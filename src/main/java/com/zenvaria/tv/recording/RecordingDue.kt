/*
 * States returned by dueAt, which the scheduler and the wake worker act on.
 */
package com.zenvaria.tv.recording

enum class RecordingDue {
    Wait,
    Start,
    Missed,
    Done
}
