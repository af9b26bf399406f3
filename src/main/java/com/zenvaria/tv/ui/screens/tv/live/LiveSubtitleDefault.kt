package com.zenvaria.tv.ui.screens.tv.live

/** Default subtitle behaviour: off, forced only, or a language. */
sealed interface LiveSubtitleDefault {
    /**
     * Off and ForcedOnly carry no data, so they are singletons.
     */
    data object Off : LiveSubtitleDefault

    data object ForcedOnly : LiveSubtitleDefault

    /**
     * The code is kept as given, with no normalisation.
     */
    data class Language(val code: String) : LiveSubtitleDefault
}
