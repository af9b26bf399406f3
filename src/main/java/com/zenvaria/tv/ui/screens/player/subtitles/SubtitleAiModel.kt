/*
 * Lists the subtitle AI models a user can choose, each with its display label; only one is
 * defined.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

/**
 * The AI model chosen for subtitles in settings, stored by its name under "subtitle_ai_model";
 * Live TV's AI subtitles use the shared API key only while Gemini is chosen.
 */
enum class SubtitleAiModel(val displayName: String) {
    GEMINI_FLASH_25("Gemini Flash 2.5")
}
