/*
 * Adapts the shared fileFor helper to a one-argument function. The string passed in becomes the
 * file extension, and the AtomicReference makes an already-created file get reused.
 */
package com.zenvaria.tv.recording

import java.io.File
import java.util.concurrent.atomic.AtomicReference

/** 按录制 id 取输出文件的函数引用。 */
internal class LiveStreamRecorderRecordClosure3x1(private val file: AtomicReference<File?>,
                                                  private val output: (recordingId: String) -> File) :
    (String) -> File {
        override fun invoke(s: String): File {
            return fileFor(file, output, s)
        }
    }
