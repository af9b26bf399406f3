package com.zenvaria.tv.recording

import java.util.concurrent.CancellationException

// 录制中抛出的是否是协程取消
fun Throwable.isRecordingCancellation(): Boolean = this is CancellationException
