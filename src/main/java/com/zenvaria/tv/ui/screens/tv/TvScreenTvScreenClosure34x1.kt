/*
 * Turns Compose key events on the live TV screen into changes of shared state and into navigation
 * callbacks. The shared state is the focus zone, the group and channel indices, the selected and
 * playing channel ids, and the fullscreen and overlay flags. Each event is checked in priority
 * order. First, an open group context menu swallows only Back. Next, fullscreen mode handles Back,
 * the overlay toggle and up/down zapping. Otherwise the key is routed by the current focus zone.
 * Enter/Center is split across two events: KeyDown stamps the press time in centerDownAtMs, and
 * KeyUp measures the hold to choose between a long-press action and the normal select. Returning
 * true consumes the event, and false lets it travel on, as the sports guide zone needs.
 */
package com.zenvaria.tv.ui.screens.tv

import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.screens.tv.live.LiveTvFocusZone

/**
 * Key handler for [TvScreen]: the three-zone navigation model (CATEGORY_LIST ↔ EPG ↔ TOPBAR),
 * channel zapping while fullscreen and the group context menu. The sports guide takes its own keys.
 */
internal class TvScreenTvScreenClosure34x1(
    private val channels: List<IptvChannel>,
    private val groups: List<String>,
    private val safeGroupIndex: Int,
    private val safeChannelIndex: Int,
    private val hasProfile: Boolean,
    private val onSwitchProfile: Function0<Unit>,
    private val onNavigateToSearch: Function0<Unit>,
    private val onNavigateToHome: Function0<Unit>,
    private val onNavigateToWatchlist: Function0<Unit>,
    private val onNavigateToSettings: Function0<Unit>,
    private val onBack: Function0<Unit>,
    private val markNavigation: Function0<Unit>,
    private val maxSidebarIndex: Int,
    private val showGroupContextMenu: MutableState<Boolean>,
    private val isFullScreen: MutableState<Boolean>,
    private val showFullscreenOverlay: MutableState<Boolean>,
    private val fullscreenOverlayTrigger: MutableState<Long>,
    private val playingChannelId: MutableState<String?>,
    private val channelIndexById: Map<String, Int>,
    private val channelIndex: MutableIntState,
    private val selectedChannelId: MutableState<String?>,
    private val centerDownAtMs: MutableState<Long?>,
    private val focusZone: MutableState<LiveTvFocusZone>,
    private val viewModel: TvViewModel,
    private val sidebarFocusIndex: MutableIntState,
    private val groupIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    /**
     * The three stages run in a fixed order and each can return early, so a visible context menu
     * or fullscreen player keeps keys away from zone navigation.
     */
    override fun invoke(event: KeyEvent): Boolean {
        // While the context menu is open, only a KeyDown of Back or Escape is consumed, and it
        // closes the menu; every other key and every KeyUp returns false so the menu can handle
        // it.
        if (showGroupContextMenu.value) {
            return when (event.type) {
                KeyEventType.KeyDown -> when (event.key) {
                    Key.Back, Key.Escape -> { showGroupContextMenu.value = false; true }
                    else -> false
                }
                else -> false
            }
        }

        // Every path inside this branch returns, so zone navigation below never runs while
        // fullscreen; only KeyDown events are acted on.
        if (isFullScreen.value) {
            when (event.type) {
                KeyEventType.KeyDown -> when (event.key) {
                    Key.Back, Key.Escape -> {
                        when {
                            // Back takes two presses from a fullscreen player with its overlay
                            // visible: the first hides the overlay and the second leaves
                            // fullscreen.
                            showFullscreenOverlay.value -> showFullscreenOverlay.value = false
                            else -> {
                                isFullScreen.value = false
                                showFullscreenOverlay.value = false
                            }
                        }
                        return true
                    }
                    Key.Enter, Key.DirectionCenter -> {
                        // A fresh timestamp is written to the trigger only when the overlay
                        // becomes visible, so each showing gets a new trigger value while hiding
                        // leaves it unchanged.
                        showFullscreenOverlay.value = !showFullscreenOverlay.value
                        if (showFullscreenOverlay.value) {
                            fullscreenOverlayTrigger.value = System.currentTimeMillis()
                        }
                        return true
                    }
                    Key.DirectionUp -> {
                        if (channels.isNotEmpty()) {
                            // A null playing id, or an id missing from channelIndexById, gives -1,
                            // which both zap directions treat as no current channel.
                            val currentIndex = playingChannelId.value?.let(channelIndexById::get) ?: -1
                            // Up steps forward with wrap-around: with 10 channels, index 9 becomes
                            // (9 + 1) % 10 = 0, and an unknown current channel starts at 0.
                            val newIndex = if (currentIndex >= 0) (currentIndex + 1) % channels.size else 0
                            val nextChannel = channels[newIndex]
                            // The list index, the selected id and the playing id are set together
                            // so list focus matches playback after a zap; the overlay is then
                            // shown with a new trigger value.
                            channelIndex.intValue = newIndex
                            selectedChannelId.value = nextChannel.id
                            playingChannelId.value = nextChannel.id
                            showFullscreenOverlay.value = true
                            fullscreenOverlayTrigger.value = System.currentTimeMillis()
                        }
                        return true
                    }
                    Key.DirectionDown -> {
                        if (channels.isNotEmpty()) {
                            val currentIndex = playingChannelId.value?.let(channelIndexById::get) ?: -1
                            // Down steps backward with wrap-around: index 4 becomes 3, while index
                            // 0 or an unknown channel (-1) jumps to lastIndex, which is 9 with 10
                            // channels.
                            val newIndex =
                                if (currentIndex <= 0) channels.lastIndex else currentIndex - 1
                            // The rest mirrors the Up zap: list index, selected and playing ids
                            // move together and the overlay is shown again.
                            val nextChannel = channels[newIndex]
                            channelIndex.intValue = newIndex
                            selectedChannelId.value = nextChannel.id
                            playingChannelId.value = nextChannel.id
                            showFullscreenOverlay.value = true
                            fullscreenOverlayTrigger.value = System.currentTimeMillis()
                        }
                        return true
                    }
                    else -> return false
                }
                else -> return false
            }
        }

        return when (event.type) {
            KeyEventType.KeyDown -> {
                // Enter/Center on KeyDown only records timing; the actual select or long-press
                // action happens on KeyUp.
                if (event.key == Key.Enter || event.key == Key.DirectionCenter) {
                    // Start tracking hold duration
                    if (centerDownAtMs.value == null) {
                        centerDownAtMs.value = SystemClock.elapsedRealtime()
                    }
                    return true
                }
                // Reset center hold on any other key
                centerDownAtMs.value = null
                // Because the stamp is cleared here, an Enter KeyUp that follows another key
                // without its own KeyDown measures a 0 ms hold.
                return when (event.key) {
                    Key.DirectionLeft -> {
                        // markNavigation runs for every arrow key before the zone check, even when
                        // the key ends up changing nothing.
                        markNavigation()
                        when (focusZone.value) {
                            LiveTvFocusZone.CATEGORY_LIST -> true
                            LiveTvFocusZone.EPG -> {
                                focusZone.value = LiveTvFocusZone.CATEGORY_LIST
                                true
                            }
                            LiveTvFocusZone.TOPBAR -> {
                                // The guard plus coerceIn keeps sidebarFocusIndex within
                                // 0..maxSidebarIndex; at 0, Left is consumed without moving.
                                if (sidebarFocusIndex.intValue > 0) {
                                    sidebarFocusIndex.intValue =
                                        (sidebarFocusIndex.intValue - 1).coerceIn(0, maxSidebarIndex)
                                }
                                true
                            }
                            // The sports guide takes its own keys.
                            else -> false
                        }
                    }
                    Key.DirectionRight -> {
                        markNavigation()
                        when (focusZone.value) {
                            LiveTvFocusZone.CATEGORY_LIST -> {
                                // Entering the EPG needs at least one channel; with an empty list
                                // the key is still consumed and focus stays put. The
                                // preferredIndexFor result is clamped, so with 5 channels, 7
                                // becomes 4 and -1 becomes 0.
                                if (channels.isNotEmpty()) {
                                    val preferredIndex = preferredIndexFor(
                                        channels = channels,
                                        selectedChannelId = selectedChannelId.value,
                                        playingChannelId = playingChannelId.value
                                    ).coerceIn(0, channels.lastIndex)
                                    channelIndex.intValue = preferredIndex
                                    selectedChannelId.value = channels[preferredIndex].id
                                    focusZone.value = LiveTvFocusZone.EPG
                                }
                                true
                            }
                            // EPG is the rightmost zone, so Right is swallowed there.
                            LiveTvFocusZone.EPG -> true
                            LiveTvFocusZone.TOPBAR -> {
                                // Same bound as Left: at maxSidebarIndex the key is consumed and
                                // the index stays.
                                if (sidebarFocusIndex.intValue < maxSidebarIndex) {
                                    sidebarFocusIndex.intValue =
                                        (sidebarFocusIndex.intValue + 1).coerceIn(0, maxSidebarIndex)
                                }
                                true
                            }
                            else -> false
                        }
                    }
                    Key.DirectionUp -> {
                        markNavigation()
                        when (focusZone.value) {
                            LiveTvFocusZone.CATEGORY_LIST -> {
                                // At the first group, Up leaves the list for the top bar instead
                                // of going below 0.
                                if (groupIndex.intValue > 0) {
                                    groupIndex.intValue--
                                } else {
                                    focusZone.value = LiveTvFocusZone.TOPBAR
                                }
                                true
                            }
                            LiveTvFocusZone.TOPBAR -> true
                            LiveTvFocusZone.EPG -> {
                                // Likewise, Up at the first channel moves focus to the top bar.
                                if (channelIndex.intValue > 0) {
                                    channelIndex.intValue--
                                } else {
                                    focusZone.value = LiveTvFocusZone.TOPBAR
                                }
                                true
                            }
                            else -> false
                        }
                    }
                    Key.DirectionDown -> {
                        markNavigation()
                        when (focusZone.value) {
                            LiveTvFocusZone.TOPBAR -> {
                                // With no groups the category list has nothing to show, so Down
                                // from the top bar is consumed without moving focus.
                                if (groups.isNotEmpty()) {
                                    focusZone.value = LiveTvFocusZone.CATEGORY_LIST
                                }
                                true
                            }
                            LiveTvFocusZone.CATEGORY_LIST -> {
                                // The upper bound is groups.size - 1; with no groups that is -1,
                                // so the index never increments.
                                if (groupIndex.intValue < groups.size - 1) {
                                    groupIndex.intValue++
                                }
                                true
                            }
                            LiveTvFocusZone.EPG -> {
                                // Same bound for channels: Down at the last channel, or with an
                                // empty list, does nothing but is consumed.
                                if (channelIndex.intValue < channels.size - 1) {
                                    channelIndex.intValue++
                                }
                                true
                            }
                            else -> false
                        }
                    }
                    // Favorites are toggled for the element at safeGroupIndex or safeChannelIndex,
                    // the values passed in at construction, not the live groupIndex or
                    // channelIndex; if that index has no element, the key returns false. Other
                    // zones also return false.
                    Key.Bookmark, Key.Menu -> {
                        when (focusZone.value) {
                            LiveTvFocusZone.CATEGORY_LIST -> {
                                groups.getOrNull(safeGroupIndex)?.let {
                                    viewModel.toggleFavoriteGroup(it)
                                    true
                                } ?: false
                            }
                            LiveTvFocusZone.EPG -> {
                                channels.getOrNull(safeChannelIndex)?.let {
                                    viewModel.toggleFavoriteChannel(it.id)
                                    true
                                } ?: false
                            }
                            else -> false
                        }
                    }
                    // Back steps outward one zone at a time: EPG → CATEGORY_LIST → TOPBAR. Only from
                    // the sidebar does it leave the screen.
                    Key.Back, Key.Escape -> {
                        when (focusZone.value) {
                            LiveTvFocusZone.EPG -> {
                                focusZone.value = LiveTvFocusZone.CATEGORY_LIST
                                true
                            }
                            LiveTvFocusZone.CATEGORY_LIST -> {
                                focusZone.value = LiveTvFocusZone.TOPBAR
                                true
                            }
                            LiveTvFocusZone.TOPBAR -> {
                                onBack()
                                true
                            }
                            else -> false
                        }
                    }
                    else -> false
                }
            }
            // Only Enter/Center is handled on KeyUp; the KeyUp of any other key falls through to
            // false.
            KeyEventType.KeyUp -> {
                if (event.key == Key.Enter || event.key == Key.DirectionCenter) {
                    // With no recorded press (for example after another key reset the stamp) the
                    // hold counts as 0 ms, which selects the normal action.
                    val holdMs = centerDownAtMs.value?.let {
                        SystemClock.elapsedRealtime() - it
                    } ?: 0L
                    // Cleared before acting so the next press is timed from scratch whatever
                    // branch runs.
                    centerDownAtMs.value = null

                    // Long-press (≥550ms) → group context menu or channel favorite toggle instead of normal enter action
                    if (holdMs >= 550) {
                        // A hold of 600 ms in the EPG toggles the channel favorite and returns
                        // without playing anything. In the category list it opens the context
                        // menu. If no element exists at the index, or focus is on the top bar,
                        // control falls through to the normal select below.
                        when (focusZone.value) {
                            LiveTvFocusZone.EPG -> {
                                channels.getOrNull(safeChannelIndex)?.let {
                                    viewModel.toggleFavoriteChannel(it.id)
                                    return true
                                }
                            }
                            LiveTvFocusZone.CATEGORY_LIST -> {
                                groups.getOrNull(safeGroupIndex)?.let {
                                    showGroupContextMenu.value = true
                                    return true
                                }
                            }
                            else -> {}
                        }
                    }

                    return when (focusZone.value) {
                        LiveTvFocusZone.EPG -> {
                            // Selecting a channel that is not playing starts it. Selecting the
                            // channel already playing enters fullscreen, so two presses play and
                            // then enlarge. The key is consumed even if no channel exists at the
                            // index.
                            channels.getOrNull(safeChannelIndex)?.let { channel ->
                                if (playingChannelId.value == channel.id) {
                                    selectedChannelId.value = channel.id
                                    isFullScreen.value = true
                                } else {
                                    selectedChannelId.value = channel.id
                                    playingChannelId.value = channel.id
                                }
                            }
                            true
                        }
                        LiveTvFocusZone.CATEGORY_LIST -> {
                            // Select in the category list does the same as Right: it jumps into
                            // the EPG at the clamped preferred channel.
                            if (channels.isNotEmpty()) {
                                val preferredIndex = preferredIndexFor(
                                    channels = channels,
                                    selectedChannelId = selectedChannelId.value,
                                    playingChannelId = playingChannelId.value
                                ).coerceIn(0, channels.lastIndex)
                                channelIndex.intValue = preferredIndex
                                selectedChannelId.value = channels[preferredIndex].id
                                focusZone.value = LiveTvFocusZone.EPG
                            }
                            true
                        }
                        LiveTvFocusZone.TOPBAR -> {
                            // With a profile, sidebar index 0 is the profile switch. Every other
                            // index is mapped to a sidebar item by topBarFocusedItem together with
                            // hasProfile. Items not matched here do nothing, but the key is still
                            // consumed.
                            if (hasProfile && sidebarFocusIndex.intValue == 0) {
                                onSwitchProfile()
                                true
                            } else {
                                val normalizedSidebarIndex = sidebarFocusIndex.intValue
                                when (topBarFocusedItem(normalizedSidebarIndex, hasProfile)) {
                                    SidebarItem.SEARCH -> onNavigateToSearch()
                                    SidebarItem.HOME -> onNavigateToHome()
                                    SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                                    SidebarItem.NEWS -> NewsNavigation.open()
                                    SidebarItem.MUSIC -> MusicNavigation.open()
                                    SidebarItem.SETTINGS -> onNavigateToSettings()
                                    else -> {}
                                }
                                true
                            }
                        }
                        else -> false
                    }
                }
                // KeyUp of any non-select key is not consumed.
                false
            }
            else -> false
        }
    }
}
