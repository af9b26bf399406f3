/*
 * Decides which live categories the mobile list shows and whether a category's group still needs
 * unlocking.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.PlaylistGroupKey

fun LiveCategory.pendingCategoryUnlock(
    lockedGroups: Collection<String>,
    unlockedGroups: Set<String>,
): String? {
    val key = playlistId
        ?.let { ownerId -> playlistGroupName?.let { PlaylistGroupKey.build(ownerId, it) } }
    // The key exists only when both playlistId and playlistGroupName are set. It is returned only
    // if it is locked and not yet unlocked.
    return key?.takeIf { it in lockedGroups && it !in unlockedGroups }
}

fun visibleMobileGroups(
    groups: List<LiveCategory>,
    hiddenCategoryIds: Set<String>,
    hiddenGroups: Set<String>,
): List<LiveCategory> = groups
    .filter { category ->
        val groupName = category.playlistGroupName ?: category.label
        val groupKey = category.playlistId
            ?.takeIf { it.isNotBlank() }
            ?.let { PlaylistGroupKey.build(it, groupName) }
        // A blank playlistId skips the composite-key check. distinctBy then keeps the first
        // category for each id.
        category.count > 0 &&
            category.id !in hiddenCategoryIds &&
            groupName !in hiddenGroups &&
            category.label !in hiddenGroups &&
            (groupKey == null || groupKey !in hiddenGroups)
    }
    .distinctBy { it.id }
