/*
 * Builds a touch navigation bar from a size spec picked per mode. Each SidebarItem becomes an
 * equal-width selectable column with a pill behind its icon and a one-line label. The bar reports
 * its measured height back, so screens can keep content clear of it. Icon and label come from
 * exhaustive when expressions over SidebarItem, so a new item won't compile until both are mapped.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.appBackgroundDark

/** The bar's sizes: a full bar in portrait, a slimmer rail of fixed-height items in landscape. */
fun appBottomBarSpec(mode: AppBottomBarMode): AppBottomBarSpec = when (mode) {
    // These values are positional, so changing one means following AppBottomBarSpec's parameter
    // order.
    AppBottomBarMode.STANDARD -> AppBottomBarSpec(null, 6, 4, 2, 16, 4, 24, 32, 11)
    AppBottomBarMode.LANDSCAPE_RAIL -> AppBottomBarSpec(44, 2, 2, 8, 12, 2, 20, 24, 10)
}

/** An item reads as its section's name; its icon and label are one element. */
fun applyItemSemantics(label: String, semantics: SemanticsPropertyReceiver) {
    // Called inside clearAndSetSemantics, so the label is the only thing accessibility reads for
    // the item; the icon's and the text's own semantics are dropped.
    semantics.contentDescription = label
}

/**
 * The app bottom bar of touch devices: one item (icon and label) for each section of [items], the
 * [selectedItem] marked. A tap hands the item to [onItemClick]; [onClearance] gets the height the
 * bar covers at the screen's foot each time it is laid out.
 */
@Composable
fun AppBottomBar(
    items: List<SidebarItem>,
    selectedItem: SidebarItem?,
    mode: AppBottomBarMode,
    onItemClick: (SidebarItem) -> Unit,
    onClearance: (AppBottomBarClearance) -> Unit,
) {
    val spec = appBottomBarSpec(mode)
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { size ->
                val height = with(density) { size.height.toDp() }.value
                onClearance(AppBottomBarClearance(scrollInsetDp = height, fullHeightDp = height))
            }
            .background(appBackgroundDark())
            .navigationBarsPadding()
            .padding(vertical = spec.rowVerticalPaddingDp.dp),
        horizontalArrangement = Arrangement.spacedBy(spec.itemSpacingDp.dp),
    ) {
        items.forEach { item ->
            val selected = item == selectedItem
            val label = stringResource(item.bottomBarLabel())
            val tint = if (selected) Color.White else Color.White.copy(alpha = 0.6f)
            // weight(1f) splits the width equally. When the spec has no item height, then() adds
            // nothing and the column sizes to its content.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .then(spec.itemHeightDp?.let { Modifier.height(it.dp) } ?: Modifier)
                    .selectable(selected = selected, role = Role.Tab, onClick = { onItemClick(item) })
                    .clearAndSetSemantics { applyItemSemantics(label, this) }
                    .padding(vertical = spec.itemVerticalPaddingDp.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // Only the height is fixed, so the pill is as wide as the icon plus its horizontal
                // padding. RoundedCornerShape(50) rounds each corner by half the side, giving a
                // capsule. The background is transparent when unselected, so the layout is the
                // same either way.
                Box(
                    modifier = Modifier
                        .height(spec.indicatorSizeDp.dp)
                        .clip(RoundedCornerShape(50))
                        .background(if (selected) Color.White.copy(alpha = 0.16f) else Color.Transparent)
                        .padding(horizontal = spec.iconHorizontalPaddingDp.dp, vertical = spec.iconVerticalPaddingDp.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // There is no content description, since the column's semantics already carry
                    // the label.
                    Icon(item.bottomBarIcon(), contentDescription = null, tint = tint, modifier = Modifier.size(spec.iconSizeDp.dp))
                }
                // A single line with ellipsis, so a long label can't wrap onto extra lines.
                Text(label, color = tint, fontSize = spec.labelFontSizeSp.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

private fun SidebarItem.bottomBarIcon() = when (this) {
    SidebarItem.SEARCH -> Icons.Filled.Search
    SidebarItem.HOME -> Icons.Filled.Home
    SidebarItem.WATCHLIST -> Icons.Filled.VideoLibrary
    SidebarItem.TV -> Icons.Filled.LiveTv
    SidebarItem.NEWS -> Icons.Filled.Newspaper
    SidebarItem.MUSIC -> Icons.Filled.MusicNote
    SidebarItem.SETTINGS -> Icons.Filled.Settings
}

private fun SidebarItem.bottomBarLabel() = when (this) {
    SidebarItem.SEARCH -> R.string.search
    SidebarItem.HOME -> R.string.home
    SidebarItem.WATCHLIST -> R.string.nav_library
    SidebarItem.TV -> R.string.live
    SidebarItem.NEWS -> R.string.nav_news
    SidebarItem.MUSIC -> R.string.nav_music
    SidebarItem.SETTINGS -> R.string.settings
}
