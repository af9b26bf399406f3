package com.zenvaria.tv.music

/**
 * Snapshot of the music player: play queue and current index, transport flags, loading state,
 * upcoming order and sleep timer.
 */
data class MusicPlaybackState(
    val queue: List<MusicTrack> = emptyList(),
    val index: Int = -1,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val shuffle: Boolean = false,
    /** 0 = repeat off; any other value is a repeat mode. */
    val repeatMode: Int = REPEAT_OFF,
    val problem: MusicPlaybackProblem? = null,
    /** What the loading indicator should convey. */
    val loadingWait: LoadingWait = LoadingWait.NONE,
    /** Upcoming play order as queue indices. */
    val upNext: List<Int> = emptyList(),
    /** Time in ms at which playback should pause, or null when not set. */
    val sleepAtMs: Long? = null,
    /** Pause when the current track ends. */
    val sleepAtEndOfTrack: Boolean = false,
) {
    /**
     * Null when index is -1 (empty or unset queue) or past the end; getOrNull never throws.
     */
    val current: MusicTrack? get() = queue.getOrNull(index)
    /** True while either sleep timer mode is armed. */
    val sleepTimerOn: Boolean get() = sleepAtMs != null || sleepAtEndOfTrack
    /** Loading stage shown to the user. */
    enum class LoadingWait { NONE, PREPARING, SLOW }

    /** True when a track follows the current one, or whenever a repeat mode is on. */
    val hasNext: Boolean get() = (index in 0 until queue.lastIndex) || repeatMode != REPEAT_OFF

    /**
     * hasNext is true at the last index only when repeat is on; e.g. index 2 in a 3-track queue
     * gives false with REPEAT_OFF.
     */
    companion object {
        const val REPEAT_OFF = 0
    }
}
