/*
 * Shows channels in a lazily composed vertical list and reports which item indices are on screen.
 * The list state is remembered across recompositions, and an effect keyed to it watches the layout
 * and forwards each new first/last visible index pair to onVisibleRange. Row content comes from
 * the itemContent object, which gets the list, selection, favorites, hidden ids, now/next data and
 * the three row callbacks.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun MobileChannelList(
    list: List<EnrichedChannel>,
    nowNext: Map<String, IptvNowNext>,
    selectedId: String?,
    favorites: Set<String>,
    onSelect: (EnrichedChannel) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onLongPress: (EnrichedChannel) -> Unit,
    onVisibleRange: (Int, Int) -> Unit,
    modifier: Modifier = Modifier,
    hiddenIds: Set<String> = emptySet(),
    showProgress: Boolean = false,
) {
    val scroll = rememberLazyListState()
    // Lets the effect, started once per list state, always call the latest onVisibleRange without
    // restarting.
    val report by rememberUpdatedState(onVisibleRange)

    // Reports the first and last visible item index whenever the visible range changes.
    LaunchedEffect(scroll) {
        snapshotFlow {
            // With nothing laid out, both indices fall back to 0, so an empty list reports (0, 0).
            val visible = scroll.layoutInfo.visibleItemsInfo
            (visible.firstOrNull()?.index ?: 0) to (visible.lastOrNull()?.index ?: 0)
        }
            .distinctUntilChanged()
            .collect { (first, last) -> report(first, last) }
    }

    LazyColumn(
        state = scroll,
        modifier = modifier.testTag("mobile-channel-list"),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // Channel ids must be unique, because Compose rejects duplicate keys in a lazy list.
        items(
            list.size,
            key = { index -> list[index].id },
            contentType = { "MobileChannelList.channels" },
            itemContent = MobileChannelListMobileChannelListLambdaInlinedItemsClosure2x0x3(
                list,
                selectedId,
                onLongPress,
                onSelect,
                onToggleFavorite,
                nowNext,
                showProgress,
                hiddenIds,
                favorites,
            ),
        )
    }
}
