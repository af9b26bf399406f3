/*
 * Lays out the TV navigation row and supplies the index arithmetic that moving focus across it
 * needs. Index 0 is the profile avatar when a profile exists, and the items from
 * visibleNavigationItems follow, shifted by one. The composable and the helpers each call
 * visibleNavigationItems, so they agree only while it returns the same list.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.data.model.Profile

/** Height the TV top bar takes above a screen's content. */
val AppTopBarContentTopInset: Dp = 64.dp

/**
 * Top-bar index of [item]: items follow the profile slot (index 0) when a profile is active.
 * -1 when the item is hidden from the bar.
 */
fun topBarSelectedIndex(item: SidebarItem, hasProfile: Boolean): Int {
    // Example: with items [A, B, C], B is at index 2 with a profile and at 1 without one. An item
    // not in the list gives -1 either way.
    val position = visibleNavigationItems().indexOf(item)
    return if (position < 0) -1 else position + if (hasProfile) 1 else 0
}

/** Highest top-bar index: the last visible item, after the profile slot when a profile is active. */
fun topBarMaxIndex(hasProfile: Boolean): Int =
    visibleNavigationItems().size - 1 + if (hasProfile) 1 else 0

/** The item at top-bar [index]; null for the profile slot or an index past the items. */
fun topBarFocusedItem(index: Int, hasProfile: Boolean): SidebarItem? =
    visibleNavigationItems().getOrNull(index - if (hasProfile) 1 else 0)

/** The TV top bar's height: its 36dp profile slot between 12dp of padding above and below. */
val AppTopBarHeight = 60.dp

/**
 * The TV top bar: the profile slot (when [currentProfile] is set) followed by the visible
 * navigation items. [selectedItem] is the current screen's entry; while the bar [isFocused], the
 * entry at [focusedIndex] (same indexing as [topBarSelectedIndex]) is outlined.
 */
@Composable
fun AppTopBar(
    selectedItem: SidebarItem,
    isFocused: Boolean,
    focusedIndex: Int,
    currentProfile: Profile?,
) {
    val items = visibleNavigationItems()
    // Uses the same shift as topBarSelectedIndex, so focusedIndex lines up with the helpers'
    // indexing.
    val offset = if (currentProfile != null) 1 else 0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 26.dp, vertical = 12.dp)
            .testTag("app-top-bar"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (currentProfile != null) {
            // An avatarColor of 0 falls back to a fixed dark color. The border is always present
            // and only its color changes, turning white while the bar's focus is at index 0.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color(currentProfile.avatarColor.takeIf { it != 0L } ?: 0xFF3A3F4BL))
                    .border(2.dp, if (isFocused && focusedIndex == 0) Color.White else Color.Transparent, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The lambda passed here gives the name's first letter, upper-cased; an empty name
                // yields empty text.
                ProfileAvatarVisual(currentProfile, Modifier.fillMaxSize()) {
                    Text(currentProfile.name.take(1).uppercase(), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // position counts visible items only; adding offset turns it into the bar index.
        items.forEachIndexed { position, item ->
            val focused = isFocused && focusedIndex == position + offset
            val selected = item == selectedItem
            // The label is the item's navigationSection with its first character upper-cased.
            Text(
                text = item.navigationSection().replaceFirstChar { it.uppercase() },
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (focused) Color.White else Color.Transparent)
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                color = when {
                    // Focus is checked first, so a focused item is black on its white pill even
                    // when it is also selected.
                    focused -> Color.Black
                    selected -> Color.White
                    else -> Color.White.copy(alpha = 0.6f)
                },
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}
