package com.zenvaria.tv.ui.screens.tv.live.aisubs

import com.zenvaria.tv.ui.screens.player.audiosync.AudioSampleSink

/** The destinations the demux tap feeds. */
class LiveTapSinks(
    /** Receives the samples of the audio tracks. */
    val audio: AudioSampleSink,
    /** Receives the samples of the text (caption) tracks. */
    val captions: AudioSampleSink,
)
