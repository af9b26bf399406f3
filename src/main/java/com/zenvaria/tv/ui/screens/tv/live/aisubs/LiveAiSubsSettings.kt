package com.zenvaria.tv.ui.screens.tv.live.aisubs

/** Live-TV AI-subtitle preferences, as read by [LiveAiSubsPrefs]. */
data class LiveAiSubsSettings(
    val enabled: Boolean = false,
    val autoStart: Boolean = false,
    val apiKey: String = "",
) {
    /**
     * A key of only whitespace counts as no key.
     */
    val hasKey: Boolean get() = apiKey.isNotBlank()
}
