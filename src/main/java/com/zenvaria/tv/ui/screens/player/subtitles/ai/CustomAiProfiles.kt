package com.zenvaria.tv.ui.screens.player.subtitles.ai

/** The saved custom-endpoint profiles and the user's active selection. */
data class CustomAiProfiles(
    val profiles: List<CustomAiConfig> = emptyList(),
    val activeId: String? = null,
) {
    /**
     * Only the selected profile reads as enabled. No match yields a default config.
     */
    val active: CustomAiConfig
        get() = profiles.firstOrNull { it.id == activeId }?.copy(enabled = true)
            ?: CustomAiConfig()
}
