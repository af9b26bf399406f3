package com.zenvaria.tv.ui.screens.tv.live.aisubs

/** A unit of live work: an audio segment or a caption sentence, tagged with its generation. */
sealed interface LiveWork { val generation: Int
    /**
     * The generation lets results from work queued before a restart be told apart from current
     * work.
     */
    class Audio(val segment: SpeechSegment, override val generation: Int) : LiveWork
    class Caption(val sentence: CaptionSentence, override val generation: Int) : LiveWork
}
