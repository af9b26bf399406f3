package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import com.zenvaria.tv.data.model.Subtitle

/**
 * Holds Smart Bilingual's temporary video-mode state: the subtitle mode that was active
 * before Smart Bilingual took over, so it can be restored when the mode exits.
 */
internal class SmartBilingualSession {

    private var previous: SubtitleModeSnapshot? = null

    /**
     * Only the first snapshot is kept, so re-entering never overwrites the state that should be
     * restored.
     */
    fun enter(snapshot: SubtitleModeSnapshot) {
        if (previous == null) previous = snapshot
    }

    /**
     * Leaving always clears the snapshot, and it is returned only when the stream is unchanged and
     * restoring was asked for.
     */
    fun leave(streamUrl: String, restorePrevious: Boolean = true): SubtitleModeSnapshot? {
        val current = previous
        previous = null
        return current?.takeIf { restorePrevious && it.streamUrl == streamUrl }
    }

    fun isActive(): Boolean = previous != null

    val snapshotSelected: Subtitle?
        get() = previous?.selectedSubtitle

    /**
     * A manual subtitle choice during Smart Bilingual is the new base (or new intentional
     * restored state if the user returns to Off).
     */
    fun onUserPickedSubtitle(subtitle: Subtitle?) {
        // Ignored when the session is not active.
        val current = previous ?: return
        // Bilingual flags are cleared so that leaving restores the manual pick as plain subtitles.
        previous = current.copy(
            selectedSubtitle = subtitle,
            aiSourceSubtitle = null,
            managerEnabled = false,
            aiTranslating = false,
            manualSelection = true,
            userPicked = true,
        )
    }
}
