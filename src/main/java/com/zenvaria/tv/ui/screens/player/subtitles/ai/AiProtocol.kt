package com.zenvaria.tv.ui.screens.player.subtitles.ai

/**
 * Wire protocol for a user-defined AI endpoint. The `id` is the stored value.
 */
enum class AiProtocol(val id: String) {
    /**
     * The ids are persisted, so renaming them breaks stored configs that use the id.
     */
    OPENAI_CHAT("chat"),
    OPENAI_RESPONSES("responses"),
    ANTHROPIC("anthropic");

    /** Suffix appended to a base URL when the user entered only the base. */
    val endpointSuffix: String
        get() = when (this) {
            OPENAI_CHAT -> "/chat/completions"
            OPENAI_RESPONSES -> "/responses"
            ANTHROPIC -> "/messages"
        }

    companion object {
        /**
         * Accepts either the stored id or the enum name. A null, unknown or empty value falls back
         * to OPENAI_CHAT instead of failing.
         */
        fun of(id: String?): AiProtocol = entries.firstOrNull { it.id == id || it.name == id } ?: OPENAI_CHAT
    }
}
