package com.zenvaria.tv.ui.screens.search

const val SEARCH_SELECT_SUPPRESS_MS = 150L

internal fun searchEditingSurvivesKeyboard(
    imeVisible: Boolean,
    keyboardWasSeen: Boolean,
): Boolean = imeVisible || !keyboardWasSeen

/** A select press starts editing only when it is not a key repeat and the suppression deadline has passed. */
internal fun startsSearchEditing(
    nowMs: Long,
    suppressSelectUntilMs: Long,
    repeatCount: Int = 0,
): Boolean = repeatCount == 0 && nowMs >= suppressSelectUntilMs
