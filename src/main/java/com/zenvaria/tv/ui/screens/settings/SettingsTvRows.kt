/*
 * Maps TV settings rows to their stable ids and sizes the IPTV and add-on lists that the key
 * handler walks. The section lists give each row's display order. The IPTV helpers turn a group
 * count into a focus range: the first group row, a move target for a held group, and the button
 * column kept as focus moves. The add-on, tracking and URL helpers are small pure or
 * fire-and-forget steps that the handler calls when a row is pressed.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.repository.sync.TrackingReadMode
import com.zenvaria.tv.util.OPTIONAL_NAVIGATION_SECTIONS

/**
 * The rows of the settings screen on a TV, numbered the way its key handler
 * (SettingsScreenSettingsScreenClosure35x1) numbers them: the sections below list stable row ids
 * in the order they show, and the handler runs a row's action by its id.
 */
internal val tvGeneralSectionIds = setOf("general", "appearance", "playback")

/** The row ids of [section] in the order the TV screen shows them; empty for other sections. */
internal fun tvGeneralRowsForSection(section: String): List<Int> = when (section) {
    "general" -> listOf(10, 11, 18, 19, 35, 46, 47, 62, 63, 70, 71, 56, 57, 58, 61, 68, 69)
    "appearance" -> listOf(24, 20, 17, 21, 22, 49, 36, 13, 37, 14, 34, 50, 59)
    "playback" -> listOf(43, 12, 44, 67, 64, 27, 9, 45, 39, 31, 4, 5, 6, 7, 42, 8, 40, 28, 29, 32, 51, 52, 53, 54, 16, 60)
    else -> emptyList()
}

/** The top-bar section that a navigation row (56..58, 61, 68, 69) shows or hides. */
internal fun navigationSectionForRow(row: Int): String = when (row) {
    // Rows 56, 57, 58, 61 and 68 map to indices 0 to 4 of OPTIONAL_NAVIGATION_SECTIONS. Every
    // other row, 69 included, falls to the else branch and gets index 5, so that list must hold at
    // least six entries.
    56 -> OPTIONAL_NAVIGATION_SECTIONS[0]
    57 -> OPTIONAL_NAVIGATION_SECTIONS[1]
    58 -> OPTIONAL_NAVIGATION_SECTIONS[2]
    61 -> OPTIONAL_NAVIGATION_SECTIONS[3]
    68 -> OPTIONAL_NAVIGATION_SECTIONS[4]
    else -> OPTIONAL_NAVIGATION_SECTIONS[5]
}

/** The tabs of the IPTV category view: the playlist's live groups, or a portal's movie or series categories. */
enum class StalkerCategoryTab { LIVE, MOVIES, SERIES }

/** First live-group row of the IPTV category view: after the tab row (when shown), reset order and show/hide all. */
internal fun firstIptvGroupIndex(@Suppress("UNUSED_PARAMETER") groups: List<String>, tabBarVisible: Boolean): Int =
    if (tabBarVisible) 3 else 2

/** The row a held group moves to, or null at the edge of the group rows. */
internal fun heldGroupMoveTarget(focusIndex: Int, firstGroupIndex: Int, groupCount: Int, up: Boolean): Int? {
    // The move target is one row up or down from the held group. A target outside the group range
    // returns null, so the caller leaves the group where it is.
    val target = if (up) focusIndex - 1 else focusIndex + 1
    // With firstGroupIndex 3 and groupCount 4, the group rows are 3..6. Moving up from 3 targets 2
    // and yields null; moving up from 4 yields 3; moving down from 6 targets 7 and yields null.
    // With groupCount 0 the range is empty, so every move is null.
    return target.takeIf { it in firstGroupIndex until firstGroupIndex + groupCount }
}

/** The button index kept when focus moves to [focusIndex]: a group row keeps its column (0 or 1), other rows start at 0. */
internal fun keptIptvActionIndex(actionIndex: Int, focusIndex: Int, firstGroupIndex: Int, groupCount: Int): Int =
    if (focusIndex in firstGroupIndex until firstGroupIndex + groupCount) actionIndex.coerceIn(0, 1) else 0

/** Last button of a playlist or portal row: browse, enabled, edit, up, down, remove. */
internal fun iptvRowMaxAction(): Int = 5

/** A portal's category rows follow the tab row and the select-all row. */
internal fun firstStalkerCategoryIndex(@Suppress("UNUSED_PARAMETER") count: Int): Int = 2

/**
 * With count 5 this gives 2 + 5 - 1 = 6, so the category rows are 2..6. With count 0 it gives 1,
 * which is below the first index, so the range of category rows is empty.
 */
internal fun lastStalkerCategoryIndex(count: Int): Int = firstStalkerCategoryIndex(count) + count - 1

/** The buttons of an add-on row: switch, configure (when its manifest has a setup page), remove. */
internal fun addonRowActions(addon: Addon): List<AddonRowAction> = listOfNotNull(
    AddonRowAction.TOGGLE,
    AddonRowAction.CONFIGURE.takeIf { addon.manifest?.configurable == true },
    AddonRowAction.DELETE
)

/** The next read mode of a tracking feature, in the order TrackingReadMode lists them. */
internal fun TrackingReadMode.nextTrackingMode(@Suppress("UNUSED_PARAMETER") state: SettingsUiState): TrackingReadMode =
    TrackingReadMode.entries[(ordinal + 1) % TrackingReadMode.entries.size]

/** Opens [url] in the device's browser; without one nothing happens. */
internal fun openExternalUrl(context: Context, url: String) {
    // runCatching swallows any failure to start the activity, such as no app handling ACTION_VIEW
    // for the URL, so a press never crashes the screen.
    runCatching {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; starting an
        // activity from a non-Activity context without it throws.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
