package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.recording.LiveRecording

/** Maps a list index to the stable key of the recording at that index. */
class RecordingsDialogRecordingsDialogLambdaInlinedItemsIndexedDefaultClosure9x2x0x0x1(
    private val key: (Int, LiveRecording) -> Any,
    private val items: List<LiveRecording>,
) : (Int) -> Any { override fun invoke(index: Int): Any = key(index, items[index]) }
