package com.zenvaria.tv.ui.screens.player.subtitles.ai

/**
 * A preset AI provider: its protocol, base URL and a default model.
 */
data class AiPreset(val name: String, val protocol: AiProtocol, val baseUrl: String, val model: String)
