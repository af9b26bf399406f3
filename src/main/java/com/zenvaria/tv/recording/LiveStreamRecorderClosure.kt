/*
 * Default clock for LiveStreamRecorder, returning wall-clock milliseconds.
 */
package com.zenvaria.tv.recording

/** 默认的墙上时钟。 */
internal object LiveStreamRecorderClosure : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
