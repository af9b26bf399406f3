package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import com.zenvaria.tv.data.model.Subtitle

/** Snapshot of the subtitle selection and AI translation state for a stream. */
data class SubtitleModeSnapshot(
    val streamUrl: String?,
    val selectedSubtitle: Subtitle?,
    val aiSourceSubtitle: Subtitle?,
    val aiTranslating: Boolean,
    val managerEnabled: Boolean,
    val targetLanguage: String,
    val targetLanguageName: String,
    val aiAvailable: Boolean,
    val manualSelection: Boolean,
    val userPicked: Boolean,
)
