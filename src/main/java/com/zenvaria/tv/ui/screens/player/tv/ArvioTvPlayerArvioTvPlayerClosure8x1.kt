/*
 * Handles remote-control and keyboard key-down events for a TV video player. Each press goes to
 * exactly one layer, checked in priority order: the error dialog, then subtitle settings, then the
 * subtitle/audio menu, then the source menu, and finally the main playback keys. All navigation
 * state lives in the Compose state holders passed in, so writing them here drives recomposition.
 * The callbacks apply the real effects on playback, subtitles and navigation. Closing a menu
 * launches a coroutine block built from the matching focus requester.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo
import com.zenvaria.tv.ui.screens.player.PlayerUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Function object used as the player's key handler. Every constructor value is captured shared
 * state or a callback, and invoke only reads and writes those values.
 */
internal class ArvioTvPlayerArvioTvPlayerClosure8x1(
    private val uiState: PlayerUiState,
    private val onBack: () -> Unit,
    private val onRetryPlayback: () -> Unit,
    private val onUpdateSubtitleDelay: (Long) -> Unit,
    private val onUpdateSubtitleSize: (Int) -> Unit,
    private val onUpdateSubtitleVerticalPosition: (Int) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val audioTracks: List<AudioTrackInfo>,
    private val subtitleGroups: List<Pair<*, List<Pair<*, Subtitle>>>>,
    private val onSelectSubtitle: (Subtitle?) -> Unit,
    private val onTogglePlayPause: () -> Unit,
    private val onForward10: () -> Unit,
    private val onRewind10: () -> Unit,
    private val errorModalFocusIndex: MutableIntState,
    private val showSubtitleSettings: MutableState<Boolean>,
    private val subtitleSettingsRow: MutableIntState,
    private val subtitleSyncOffsetMs: MutableLongState,
    private val subtitleSizePct: MutableIntState,
    private val subtitleVerticalPct: MutableIntState,
    private val showControls: MutableState<Boolean>,
    private val subtitleSettingsBtnFocusRequester: FocusRequester,
    private val showSubtitleMenu: MutableState<Boolean>,
    private val subtitleMenuTab: MutableIntState,
    private val audioMenuIndex: MutableIntState,
    private val subtitlePanelFocus: MutableIntState,
    private val subtitleLangIndex: MutableIntState,
    private val subtitleTrackIndex: MutableIntState,
    private val onSelectAudioTrack: (AudioTrackInfo) -> Unit,
    private val subtitleButtonFocusRequester: FocusRequester,
    private val showSourceMenu: MutableState<Boolean>,
    private val sourceButtonFocusRequester: FocusRequester,
    private val playButtonFocusRequester: FocusRequester,
    private val interactionCount: MutableIntState
) : (KeyEvent) -> Boolean {

    // Returns true only when a branch marks the key as handled. Returning false lets other Compose
    // key handlers and the focus system process the event.
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent
        // TV Key Handling
        if (nativeEvent.type == KeyEventType.KeyDown) {
            // Stays false for any key the active layer has no branch for.
            var consumed = false

            // Error modal navigation
            if (uiState.error != null) {
                // A setup error shows only one button, index 0. Any other error shows two buttons:
                // 0 is retry and 1 is back. With 2 buttons, pressing Right from 0 moves to 1, and
                // pressing Right again stays at 1.
                val buttons = if (uiState.isSetupError) 1 else 2
                when (nativeEvent.key) {
                    Key.DirectionLeft -> {
                        if (errorModalFocusIndex.value > 0) errorModalFocusIndex.value--
                        consumed = true
                    }
                    Key.DirectionRight -> {
                        if (errorModalFocusIndex.value < buttons - 1) errorModalFocusIndex.value++
                        consumed = true
                    }
                    Key.Enter, Key.DirectionCenter -> {
                        // On a setup error, Enter always leaves, whatever the focus index is.
                        if (uiState.isSetupError) {
                            onBack.invoke()
                        } else if (errorModalFocusIndex.value == 0) {
                            onRetryPlayback.invoke()
                        } else {
                            onBack.invoke()
                        }
                        consumed = true
                    }
                    Key.Back, Key.Escape -> {
                        onBack.invoke()
                        consumed = true
                    }
                }
            } else if (showSubtitleSettings.value) {
                // Subtitle Settings Keys
                when (nativeEvent.key) {
                    Key.DirectionUp -> {
                        // Settings rows are 0 for sync offset, 1 for size and 2 for vertical
                        // position. Up and Down clamp the row to 0..2, so pressing past either end
                        // does nothing.
                        subtitleSettingsRow.value = (subtitleSettingsRow.value - 1).coerceAtLeast(0)
                        consumed = true
                    }
                    Key.DirectionDown -> {
                        subtitleSettingsRow.value = (subtitleSettingsRow.value + 1).coerceAtMost(2)
                        consumed = true
                    }
                    Key.DirectionLeft -> {
                        when (subtitleSettingsRow.value) {
                            0 -> {
                                // Each step moves the sync offset by 100 ms, with a floor of
                                // -10000. For example, -9950 would become -10050, which is clamped
                                // to -10000.
                                val next = subtitleSyncOffsetMs.value - 100
                                subtitleSyncOffsetMs.value = if (next < -10000L) -10000L else next
                                // The callback receives the value after clamping, so the callback
                                // and the state always agree.
                                onUpdateSubtitleDelay.invoke(subtitleSyncOffsetMs.value)
                            }
                            1 -> {
                                // Size moves in steps of 10 within 50..250. For example, 55 minus
                                // 10 is 45, which clamps to 50.
                                subtitleSizePct.value = (subtitleSizePct.value - 10).coerceIn(50, 250)
                                onUpdateSubtitleSize.invoke(subtitleSizePct.value)
                            }
                            2 -> {
                                // Vertical position moves in steps of 1 within 1..88.
                                subtitleVerticalPct.value = (subtitleVerticalPct.value - 1).coerceIn(1, 88)
                                onUpdateSubtitleVerticalPosition.invoke(subtitleVerticalPct.value)
                            }
                        }
                        consumed = true
                    }
                    Key.DirectionRight -> {
                        when (subtitleSettingsRow.value) {
                            0 -> {
                                // This mirrors the Left branch, with a ceiling of 10000. For
                                // example, 9950 plus 100 is 10050, which clamps to 10000.
                                val next = subtitleSyncOffsetMs.value + 100
                                subtitleSyncOffsetMs.value = if (next > 10000L) 10000L else next
                                onUpdateSubtitleDelay.invoke(subtitleSyncOffsetMs.value)
                            }
                            1 -> {
                                subtitleSizePct.value = (subtitleSizePct.value + 10).coerceIn(50, 250)
                                onUpdateSubtitleSize.invoke(subtitleSizePct.value)
                            }
                            2 -> {
                                subtitleVerticalPct.value = (subtitleVerticalPct.value + 1).coerceIn(1, 88)
                                onUpdateSubtitleVerticalPosition.invoke(subtitleVerticalPct.value)
                            }
                        }
                        consumed = true
                    }
                    Key.Back, Key.Escape -> {
                        showSubtitleSettings.value = false
                        showControls.value = true
                        // Back closes only the settings layer and brings the controls back, so the
                        // next Back press is handled by the main player keys.
                        coroutineScope.launch(block = ArvioTvPlayerArvioTvPlayerHandledClosure8x1x1(subtitleSettingsBtnFocusRequester))
                        consumed = true
                    }
                }
            } else if (showSubtitleMenu.value) {
                // Subtitle Menu Keys
                // Tab refers to: 0=Subtitles, 1=Audio
                when (nativeEvent.key) {
                    // In the subtitle tab, subtitlePanelFocus 0 is the language list and 1 is the
                    // track list. Language index 0 means Off, and index n maps to subtitleGroups[n
                    // - 1].
                    Key.DirectionUp -> {
                        if (subtitleMenuTab.value == 1) {
                            // Audio Tab
                            if (audioMenuIndex.value > 0) audioMenuIndex.value--
                        } else {
                            // Subtitle Tab
                            if (subtitlePanelFocus.value == 0) {
                                if (subtitleLangIndex.value > 0) subtitleLangIndex.value--
                            } else {
                                if (subtitleTrackIndex.value > 0) subtitleTrackIndex.value--
                            }
                        }
                        consumed = true
                    }
                    Key.DirectionDown -> {
                        if (subtitleMenuTab.value == 1) {
                            // The audio index can reach at most audioTracks.size - 1. With no
                            // tracks it stays where it is.
                            if (audioMenuIndex.value < audioTracks.size - 1) audioMenuIndex.value++
                        } else {
                            if (subtitlePanelFocus.value == 0) {
                                // Because Off takes index 0, the language index runs from 0 to
                                // subtitleGroups.size. For example, 3 groups give indices 0..3.
                                if (subtitleLangIndex.value < subtitleGroups.size) subtitleLangIndex.value++
                            } else {
                                // -1 because index 0 is "Off"
                                val group = subtitleGroups.getOrNull(subtitleLangIndex.value - 1)
                                // The group is null when Off is highlighted, so the track index
                                // cannot move in that case.
                                if (group != null && subtitleTrackIndex.value < group.second.size - 1) subtitleTrackIndex.value++
                            }
                        }
                        consumed = true
                    }
                    Key.DirectionLeft -> {
                        // Left first leaves the track list for the language list. Only from the
                        // language list does it switch from the audio tab back to the subtitle
                        // tab.
                        if (subtitlePanelFocus.value == 1) {
                            subtitlePanelFocus.value = 0
                        } else if (subtitleMenuTab.value == 1) {
                            // Switch to Subtitle Tab
                            subtitleMenuTab.value = 0
                        }
                        consumed = true
                    }
                    Key.DirectionRight -> {
                        // Right acts only on the subtitle tab's language list. A real language
                        // opens its track list with the first track highlighted. Off switches to
                        // the audio tab. In every other state the key is consumed and nothing
                        // changes.
                        if (subtitleMenuTab.value == 0 && subtitlePanelFocus.value == 0 && subtitleLangIndex.value > 0) {
                            subtitlePanelFocus.value = 1
                            subtitleTrackIndex.value = 0
                        } else if (subtitleMenuTab.value == 0 && subtitlePanelFocus.value == 0 && subtitleLangIndex.value == 0) {
                            // Switch to Audio Tab
                            subtitleMenuTab.value = 1
                        }
                        consumed = true
                    }
                    Key.Enter, Key.DirectionCenter -> {
                        // Both Enter branches in the audio tab close the menu, even when the index
                        // points at no track.
                        if (subtitleMenuTab.value == 1) {
                            // Audio Selection
                            val track = audioTracks.getOrNull(audioMenuIndex.value)
                            if (track != null) onSelectAudioTrack.invoke(track)
                            showSubtitleMenu.value = false
                            showControls.value = true
                        } else {
                            // Subtitle Selection
                            if (subtitlePanelFocus.value == 0) {
                                // Enter on Off clears the subtitle and closes the menu. Enter on a
                                // language does not select anything; it opens that language's
                                // track list, the same as Right.
                                if (subtitleLangIndex.value == 0) {
                                    onSelectSubtitle.invoke(null) // Off
                                    showSubtitleMenu.value = false
                                    showControls.value = true
                                } else {
                                    subtitlePanelFocus.value = 1
                                    subtitleTrackIndex.value = 0
                                }
                            } else {
                                // This uses the same index - 1 mapping as in navigation. Each
                                // track entry is a pair whose second value is the Subtitle passed
                                // to the callback.
                                val group = subtitleGroups.getOrNull(subtitleLangIndex.value - 1)
                                val selectedTrack = group?.second?.getOrNull(subtitleTrackIndex.value)
                                if (selectedTrack != null) {
                                    onSelectSubtitle.invoke(selectedTrack.second)
                                }
                                // The menu closes even when no track resolves.
                                showSubtitleMenu.value = false
                                showControls.value = true
                            }
                        }
                        consumed = true
                    }
                    Key.Back, Key.Escape -> {
                        // Back closes the menu without selecting anything, and then shows the
                        // controls.
                        showSubtitleMenu.value = false
                        showControls.value = true
                        coroutineScope.launch(block = ArvioTvPlayerArvioTvPlayerHandledClosure8x1x3(subtitleButtonFocusRequester))
                        consumed = true
                    }
                }
            } else if (showSourceMenu.value) {
                // Source Menu Keys - Handle Back
                when (nativeEvent.key) {
                    // Only Back is handled while the source menu is open. Every other key goes
                    // unconsumed to the menu's own focus handling.
                    Key.Back, Key.Escape -> {
                        showSourceMenu.value = false
                        showControls.value = true
                        coroutineScope.launch(block = ArvioTvPlayerArvioTvPlayerHandledClosure8x1x4(sourceButtonFocusRequester))
                        consumed = true
                    }
                }
            } else {
                // Main Player Keys
                when (nativeEvent.key) {
                    // Play/Pause
                    Key.MediaPlayPause -> {
                        // MediaPlayPause, MediaPlay and MediaPause all call the same toggle
                        // callback and reveal the controls.
                        onTogglePlayPause.invoke()
                        showControls.value = true
                        consumed = true
                    }
                    Key.MediaPlay -> {
                        onTogglePlayPause.invoke()
                        showControls.value = true
                        consumed = true
                    }
                    Key.MediaPause -> {
                        onTogglePlayPause.invoke()
                        showControls.value = true
                        consumed = true
                    }

                    // Fast Forward / Rewind
                    Key.MediaFastForward -> {
                        // Seeking does not change whether the controls are visible.
                        onForward10.invoke()
                        consumed = true
                    }
                    Key.MediaRewind -> {
                        onRewind10.invoke()
                        consumed = true
                    }

                    // D-Pad Center / Enter - show controls if hidden and focus Play button
                    Key.DirectionCenter, Key.Enter -> {
                        // The key is consumed only when the controls are hidden. When they are
                        // visible it falls through unconsumed, so the focused control receives the
                        // click.
                        if (!showControls.value) {
                            showControls.value = true
                            coroutineScope.launch(block = ArvioTvPlayerArvioTvPlayerHandledClosure8x1x5(playButtonFocusRequester))
                            consumed = true
                        }
                    }

                    // D-Pad Navigation - show controls if hidden and focus Play button
                    Key.DirectionUp, Key.DirectionDown,
                    Key.DirectionLeft, Key.DirectionRight -> {
                        // Consumed only while the controls are hidden. When they are visible, the
                        // D-pad key passes on to normal focus movement between the controls.
                        if (!showControls.value) {
                            showControls.value = true
                            coroutineScope.launch(block = ArvioTvPlayerArvioTvPlayerHandledClosure8x1x6(playButtonFocusRequester))
                            consumed = true
                        }
                    }

                    // Back - First press hides controls, second press exits
                    Key.Back, Key.Escape -> {
                        // The first Back press hides the controls. A Back press while they are
                        // already hidden leaves the player.
                        if (showControls.value) {
                            showControls.value = false
                        } else {
                            onBack.invoke()
                        }
                        consumed = true
                    }
                }
            }
            // Counts one interaction per consumed key-down, so observers of this value react only
            // to handled presses.
            if (consumed) interactionCount.value++
            return consumed
        }
        // Key-up and every other event type are never consumed.
        return false
    }
}
