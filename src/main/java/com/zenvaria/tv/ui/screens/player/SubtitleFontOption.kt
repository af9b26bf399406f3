/*
 * Lists the subtitle font choices and maps a stored setting string back to one of them.
 */
package com.zenvaria.tv.ui.screens.player

/**
 * Subtitle typefaces; [preferenceValue] is what the profile's "subtitle_font" setting stores.
 */
enum class SubtitleFontOption(val preferenceValue: String) {
    /**
     * DEFAULT's value is stored like the others, but applySubtitleAppearance passes no family name
     * for it, so the system font is used.
     */
    DEFAULT("Default"),
    ATKINSON_HYPERLEGIBLE("Atkinson Hyperlegible"),
    INTER("Inter"),
    LEXEND("Lexend"),
    NOTO_SANS("Noto Sans"),
    NUNITO_SANS("Nunito Sans"),
    QUICKSAND("Quicksand"),
    ROBOTO_CONDENSED("Roboto Condensed"),
    RUBIK("Rubik"),
    VARELA_ROUND("Varela Round");

    companion object {
        /** The option stored as [value] (case ignored), or [DEFAULT] for null or unknown values. */
        fun fromPreference(value: String?): SubtitleFontOption =
            entries.firstOrNull { it.preferenceValue.equals(value?.trim(), ignoreCase = true) } ?: DEFAULT
    }
}
