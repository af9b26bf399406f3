/*
 * A no-argument click action that casts row to NewsProvider and passes its id to onRemove; a
 * non-provider row throws ClassCastException.
 */
package com.zenvaria.tv.ui.screens.news

import com.zenvaria.tv.data.news.NewsProvider

internal class ProviderRemoveAction(
    private val onRemove: (String) -> Unit,
    private val row: Any,
) : () -> Unit {
    override fun invoke() {
        onRemove((row as NewsProvider).id)
    }
}
