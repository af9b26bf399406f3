/*
 * A no-argument click action that casts row to NewsProvider and passes its id to onToggle; a
 * non-provider row throws ClassCastException.
 */
package com.zenvaria.tv.ui.screens.news

import com.zenvaria.tv.data.news.NewsProvider

internal class ProviderToggleAction(
    private val onToggle: (String) -> Unit,
    private val row: Any,
) : () -> Unit {
    override fun invoke() {
        onToggle((row as NewsProvider).id)
    }
}
