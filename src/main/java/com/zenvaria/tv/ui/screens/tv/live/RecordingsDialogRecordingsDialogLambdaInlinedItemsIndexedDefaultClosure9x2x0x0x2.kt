package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.recording.LiveRecording

/** Content type per index; all rows share the default null type. */
class RecordingsDialogRecordingsDialogLambdaInlinedItemsIndexedDefaultClosure9x2x0x0x2(private val items: List<LiveRecording>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup keeps the usual out-of-range failure for a bad index, while every row still
        // reports the same null content type.
        items[index]
        return null
    }
}
