package com.zenvaria.tv.ui.screens.news

/** Which news sources are shown: all of them, the selected ones, or those of one country. */
internal sealed interface SourceFilter {
    /**
     * Every available source is shown, with no filtering.
     */
    data object All : SourceFilter

    data class Country(val code: String) : SourceFilter

    data object Selected : SourceFilter
}
