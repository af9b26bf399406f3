package com.zenvaria.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenvaria.tv.util.hiddenNavigationSectionsKey
import com.zenvaria.tv.util.isNavigationSectionVisible
import com.zenvaria.tv.util.readHiddenNavigationSections
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Live set of hidden navigation sections, observed by composables. */
object NavigationVisibility {
    var hiddenSections by mutableStateOf<Set<String>>(emptySet())
}

@Composable
fun ObserveNavigationVisibility(profileId: String?) {
    val context = LocalContext.current
    // Keying on the profile discards the previous profile's flow and state, so its hidden set
    // never leaks into the next.
    key(profileId) {
        val hiddenFlow = remember(context, profileId) {
            context.settingsDataStore.data.map { prefs ->
                profileId?.let { readHiddenNavigationSections(prefs[hiddenNavigationSectionsKey(it)]) } ?: emptySet()
            }.distinctUntilChanged()
        }
        val hidden by hiddenFlow.collectAsStateWithLifecycle(initialValue = emptySet())
        // Published after composition commits, so readers never see a value from a discarded
        // composition. Read here, in composition, so that a change recomposes and publishes again.
        val published = hidden
        SideEffect { NavigationVisibility.hiddenSections = published }
    }
}

/**
 * Hiding a section can remove the focused top-bar item while the old index remains on screen.
 * Remap by the section identity so focus lands on the same item after the rail length changes, or
 * on Home when that identity is itself hidden.
 */
@Composable
fun ReconcileTopBarFocus(
    focusedTopBarIndex: Int,
    hasProfile: Boolean,
    setFocusedTopBarIndex: (Int) -> Unit
) {
    val items = visibleNavigationItems()
    val previous = remember { NavigationFocusLayout(items, hasProfile) }
    SideEffect {
        // When the layout is unchanged, only clamp the index so it stays within the current top
        // bar.
        val remapped = if (previous.items == items && previous.hasProfile == hasProfile) {
            focusedTopBarIndex.coerceAtMost(topBarMaxIndex(hasProfile))
        } else {
            remapTopBarFocus(
                index = focusedTopBarIndex,
                old = previous.items,
                hadProfile = previous.hasProfile,
                next = items,
                hasProfile = hasProfile
            )
        }
        // Record the layout every pass so the next change is remapped from what was actually
        // shown.
        previous.items = items
        previous.hasProfile = hasProfile
        if (remapped != focusedTopBarIndex) setFocusedTopBarIndex(remapped)
    }
}

fun visibleNavigationItems(): List<SidebarItem> = SidebarItem.entries.filter {
    isNavigationSectionVisible(it.navigationSection(), NavigationVisibility.hiddenSections, KidsNavigation.hideLiveTv)
}

fun SidebarItem.navigationSection(): String = when (this) {
    SidebarItem.SEARCH -> "search"
    SidebarItem.HOME -> "home"
    SidebarItem.WATCHLIST -> "watchlist"
    SidebarItem.TV -> "tv"
    SidebarItem.NEWS -> "news"
    SidebarItem.MUSIC -> "music"
    SidebarItem.SETTINGS -> "settings"
}

fun remapTopBarFocus(
    index: Int,
    old: List<SidebarItem>,
    hadProfile: Boolean,
    next: List<SidebarItem>,
    hasProfile: Boolean
): Int {
    // Negative means nothing focused and passes through unchanged.
    if (index < 0) return index
    // Slot 0 is the profile entry while a profile exists, so it keeps focus across item changes.
    if (hadProfile && index == 0 && hasProfile) return 0
    // Strip the profile slot offset: with a profile, top-bar index 3 means item 2.
    val oldItemIndex = index - if (hadProfile) 1 else 0
    val mappedItem = old.getOrNull(oldItemIndex)?.let { next.indexOf(it).takeIf { found -> found >= 0 } }
    // Falls back to Home, or to the first item if Home is hidden too.
    val fallback = next.indexOf(SidebarItem.HOME).takeIf { it >= 0 } ?: 0
    // Re-add the profile slot: item 1 becomes top-bar index 2 when a profile is present.
    return (mappedItem ?: fallback) + if (hasProfile) 1 else 0
}
