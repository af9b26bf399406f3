package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * One block of a bilingual caption: the role it plays and its text.
 */
data class BilingualBlock(
    /** The role of this block — see [BilingualRole]. */
    val role: BilingualRole,
    /** Visible text of the block. */
    val text: String,
)
