/*
 * Default pause for LiveStreamRecorder: a cancellable coroutine delay of the given milliseconds.
 */
package com.zenvaria.tv.recording

import kotlinx.coroutines.delay

// 按给定毫秒数挂起
internal class LiveStreamRecorderClosure3 : suspend (Long) -> Unit {
    override suspend fun invoke(millis: Long) {
        delay(millis)
    }
}
