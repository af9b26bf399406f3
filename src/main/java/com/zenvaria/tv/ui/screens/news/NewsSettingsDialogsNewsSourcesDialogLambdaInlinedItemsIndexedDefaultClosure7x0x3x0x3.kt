/*
 * Renders one entry of a mixed list in the news sources dialog. A NewsProvider becomes a row, and
 * a String becomes a section header. For a provider, its position in selection.selectedIds is
 * shown as a 1-based order, a click passes its id to onToggle, and custom providers also get a
 * remove control that calls onRemove. A header shows the custom-feed label for "custom" and
 * otherwise the result of countryLabel for the string. Items of any other type render nothing.
 */
package com.zenvaria.tv.ui.screens.news

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.news.NewsProvider
import com.zenvaria.tv.data.news.NewsSourceSelection
import com.zenvaria.tv.ui.screens.watchlist.OledControl

class NewsSettingsDialogsNewsSourcesDialogLambdaInlinedItemsIndexedDefaultClosure7x0x3x0x3(
    private val items: List<Any>,
    private val selection: NewsSourceSelection,
    private val onToggle: (String) -> Unit,
    private val onRemove: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        when (item) {
            is NewsProvider -> {
                // indexOf gives -1 for an unselected id, and takeIf turns that into null, so no
                // order is shown; an id at index 2 is shown as order 3.
                val position0 = selection.selectedIds.indexOf(element = item.id).takeIf { it >= 0 }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 gives the source row all width left over after the remove control.
                    val modifier2 = Modifier.weight(1f)
                    // Keyed on onToggle and item, so the action is rebuilt only when one of them
                    // changes.
                    val rowOnClickToUse = remember(onToggle, item) {
                        ProviderToggleAction(onToggle = onToggle, row = item)
                    }
                    NewsSourceRow(
                        provider = item,
                        order = position0?.plus(1),
                        modifier = modifier2,
                        onClick = rowOnClickToUse,
                    )
                    if (item.isCustom) {
                        val string = stringResource(id = R.string.news_remove)
                        val rowOnClick2ToUse = remember(onRemove, item) {
                            ProviderRemoveAction(onRemove = onRemove, row = item)
                        }
                        OledControl(
                            label = string,
                            onClick = rowOnClick2ToUse,
                        )
                    }
                }
            }

            is String -> {
                // "custom" marks the custom-feed section; any other string is passed to
                // countryLabel as a code.
                val text = when (item) {
                    "custom" -> stringResource(id = R.string.news_custom_feed)
                    else -> countryLabel(code = item)
                }
                androidx.tv.material3.Text(
                    text = text,
                    modifier = Modifier.padding(start = 6.dp, top = 10.dp, bottom = 2.dp),
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            else -> {
            }
        }
    }
}
