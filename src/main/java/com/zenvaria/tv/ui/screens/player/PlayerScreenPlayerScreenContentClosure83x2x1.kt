/*
 * Routes key-down events from a remote or keyboard on the player screen to playback, seeking,
 * dialogs and menus, and reports whether each key was consumed. Media keys are checked first, so
 * they work whatever is open. After them comes a fixed priority chain: the next-episode prompt, a
 * guarded Back, the error modal, subtitle settings, the subtitle/audio menu, Back in the source
 * menu, and finally default transport handling. All screen state lives in Compose state holders
 * owned by the caller; the handler only reads and writes them and calls the injected callbacks. To
 * move focus back after a panel closes, it launches a coroutine on coroutineScope with the
 * matching FocusRequester.
 */
package com.zenvaria.tv.ui.screens.player

import android.media.AudioManager
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.preview.SeekInteraction
import com.zenvaria.tv.ui.screens.player.preview.acceleratedSeekPreviewStepMs
import com.zenvaria.tv.util.DeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Used as a key-event handler: returning true consumes the key, and returning false lets Compose
 * keep dispatching it, for example to focus navigation among visible controls. Each constructor
 * value is captured when the handler is built, so plain values such as uiState, showSkipOverlay
 * and subtitleGroups are fixed for this instance. The MutableState and latestUiState holders are
 * read at the moment the key arrives.
 */
internal class PlayerScreenPlayerScreenContentClosure83x2x1(
    private val finishSeek: (Boolean) -> Unit,
    private val exoPlayer: ExoPlayer,
    private val onExitPlayer: () -> Unit,
    private val queueQuickSeek: (Long) -> Unit,
    private val args: PlayerScreenArgs,
    private val uiState: PlayerUiState,
    private val playNextEpisode: (EpisodeIdentity, String?, String?, String?) -> Unit,
    private val playPendingNextEpisode: () -> Unit,
    private val cancelNextEpisodePrompt: () -> Unit,
    private val showSkipOverlay: Boolean,
    private val closeQuickSeekOverlay: (Boolean) -> Unit,
    private val deviceType: DeviceType,
    private val viewModel: PlayerViewModel,
    private val updateSubtitleSize: (Int) -> Unit,
    private val updateSubtitleVertical: (Int) -> Unit,
    private val stepBilingualSetting: (Int) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val subtitleGroups: List<Pair<String?, List<Pair<Any?, Subtitle?>>?>>,
    private val seekInteraction: MutableState<SeekInteraction>,
    private val showControls: MutableState<Boolean>,
    private val nextEpisodeIdentity: MutableState<EpisodeIdentity?>,
    private val previousEpisodeIdentity: MutableState<EpisodeIdentity?>,
    private val showNextEpisodePrompt: MutableState<Boolean>,
    private val nextEpisodePromptButton: MutableIntState,
    private val showSubtitleMenu: MutableState<Boolean>,
    private val showSourceMenu: MutableState<Boolean>,
    private val showSubtitleSettings: MutableState<Boolean>,
    private val errorModalFocusIndex: MutableIntState,
    private val subtitleSettingsRow: MutableIntState,
    private val subtitleSyncOffsetMs: MutableLongState,
    private val subtitleSizePct: MutableIntState,
    private val subtitleVerticalPct: MutableIntState,
    private val showBilingualSettingsDialog: MutableState<Boolean>,
    private val subtitleSettingsBtnFocusRequester: FocusRequester,
    private val subtitleButtonFocusRequester: FocusRequester,
    private val subtitleMenuTab: MutableIntState,
    private val subtitleMenuIndex: MutableIntState,
    private val subtitlePanelFocus: MutableIntState,
    private val subtitleLangIndex: MutableIntState,
    private val subtitleTrackIndex: MutableIntState,
    private val audioTracks: MutableState<List<AudioTrackInfo>>,
    private val latestUiState: State<PlayerUiState>,
    private val userPickedAudioForStream: MutableState<Boolean>,
    private val selectedAudioIndex: MutableIntState,
    private val sourceButtonFocusRequester: FocusRequester,
    private val maxVolume: Int,
    private val audioManager: AudioManager,
    private val currentVolume: MutableIntState,
    private val isMuted: MutableState<Boolean>,
    private val showVolumeIndicator: MutableState<Boolean>,
    private val skipIntroFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    // Only KeyDown is examined; every other event type, including KeyUp, returns false from the
    // outer when, so key-up events are never consumed here.
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return when (keyEvent.type) {
            KeyEventType.KeyDown -> {
                // A held Enter, Center or Play/Pause key sends repeats with repeatCount above 0.
                // Swallowing those repeats means a long press toggles playback or activates a
                // button only once. Arrow repeats are not swallowed, because the seek branch below
                // uses repeatCount to speed up.
                if (keyEvent.nativeKeyEvent.repeatCount > 0 &&
                    listOf(Key.Enter, Key.DirectionCenter, Key.MediaPlayPause).contains(keyEvent.key)
                ) {
                    return true
                }
                when {
                    // Media keys are checked before any dialog or menu, so they act even while the
                    // subtitle menu, settings or error modal is showing.
                    keyEvent.key == Key.MediaPlayPause -> {
                        // While a seek preview is being browsed, Play/Pause calls finishSeek(true)
                        // instead of toggling the player. In both cases the controls become
                        // visible.
                        if (seekInteraction.value.browsing) {
                            finishSeek(true)
                        } else {
                            if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                        }
                        showControls.value = true
                        true
                    }
                    keyEvent.key == Key.MediaPlay -> {
                        if (seekInteraction.value.browsing) finishSeek(true)
                        exoPlayer.play()
                        showControls.value = true
                        true
                    }
                    // Pause ends an active browse with finishSeek(false) rather than true, and
                    // then pauses the player.
                    keyEvent.key == Key.MediaPause -> {
                        if (seekInteraction.value.browsing) finishSeek(false)
                        exoPlayer.pause()
                        showControls.value = true
                        true
                    }
                    // Stop leaves the player at once, with no check for open menus or a running
                    // seek.
                    keyEvent.key == Key.MediaStop -> {
                        onExitPlayer()
                        true
                    }
                    keyEvent.key == Key.MediaRewind -> {
                        // Controls are hidden before queueing a fixed 10000 ms step backward; Fast
                        // Forward below mirrors this with +10000 ms.
                        showControls.value = false
                        queueQuickSeek(-10000L)
                        true
                    }
                    keyEvent.key == Key.MediaFastForward -> {
                        showControls.value = false
                        queueQuickSeek(10000L)
                        true
                    }
                    // Next/previous only act on TV episodes with a known neighbour; otherwise fall through
                    keyEvent.key == Key.MediaNext &&
                        args.mediaType == MediaType.TV && nextEpisodeIdentity.value != null -> {
                        // The current stream's addon id, source and binge group are passed on so
                        // that the next episode can be matched to a similar stream. Each one is
                        // turned into null when blank, so an empty string never reaches the
                        // callee.
                        val currentStream = uiState.selectedStream
                        // nextEpisodeIdentity is read a second time here. If it has become null
                        // since the guard was checked, the elvis returns true and the key is
                        // consumed without playing anything.
                        playNextEpisode(
                            nextEpisodeIdentity.value ?: return true,
                            currentStream?.addonId?.takeIf { it.isNotBlank() },
                            currentStream?.source?.takeIf { it.isNotBlank() },
                            currentStream?.behaviorHints?.bingeGroup?.takeIf { it.isNotBlank() }
                        )
                        true
                    }
                    // Previous takes the same guard and stream hints as Next. It sends the
                    // previous episode's identity to args.onPlayNext rather than to
                    // playNextEpisode.
                    keyEvent.key == Key.MediaPrevious &&
                        args.mediaType == MediaType.TV && previousEpisodeIdentity.value != null -> {
                        val currentStream = uiState.selectedStream
                        args.onPlayNext(
                            previousEpisodeIdentity.value ?: return true,
                            currentStream?.addonId?.takeIf { it.isNotBlank() },
                            currentStream?.source?.takeIf { it.isNotBlank() },
                            currentStream?.behaviorHints?.bingeGroup?.takeIf { it.isNotBlank() }
                        )
                        true
                    }
                    else -> {
                        // While the next-episode prompt is up, it captures every non-media key.
                        // Left selects button 0 (play next) and Right selects button 1 (cancel),
                        // and any other key is swallowed through else -> true.
                        if (showNextEpisodePrompt.value) {
                            when (keyEvent.key) {
                                Key.DirectionLeft -> {
                                    nextEpisodePromptButton.intValue = 0
                                    true
                                }
                                Key.DirectionRight -> {
                                    nextEpisodePromptButton.intValue = 1
                                    true
                                }
                                Key.Enter, Key.DirectionCenter -> {
                                    // Enter acts on the button chosen by Left/Right: index 0 plays
                                    // the pending episode, and any other value cancels the prompt.
                                    if (nextEpisodePromptButton.intValue == 0) {
                                        playPendingNextEpisode()
                                    } else {
                                        cancelNextEpisodePrompt()
                                    }
                                    true
                                }
                                Key.Back, Key.Escape -> {
                                    cancelNextEpisodePrompt()
                                    true
                                }
                                else -> true
                            }
                        } else if ((keyEvent.key == Key.Back || keyEvent.key == Key.Escape) &&
                            !showSubtitleMenu.value && !showSourceMenu.value && !showNextEpisodePrompt.value &&
                            !showSubtitleSettings.value && uiState.error == null
                        ) {
                            // Back unwinds one layer per press, in this order: quick-seek overlay,
                            // then seek browsing, then visible controls on non-touch devices, then
                            // leaving the player. For example, on a TV with controls showing and
                            // nothing else active, the first Back hides the controls and the
                            // second exits.
                            if (showSkipOverlay) {
                                closeQuickSeekOverlay(false)
                            } else if (seekInteraction.value.browsing) {
                                finishSeek(false)
                            } else if (showControls.value && !deviceType.isTouchDevice) {
                                showControls.value = false
                            } else {
                                onExitPlayer()
                            }
                            true
                        } else {
                            // The error modal owns the keys whenever uiState.error is set. Its
                            // last button index depends on the kind of error.
                            val error = uiState.error
                            if (error != null) {
                                // The IPTV busy error is recognised by comparing the message text
                                // exactly with IPTV_ACCOUNT_BUSY_MESSAGE, and it gets an extra
                                // middle button.
                                val isIptvLimitError = error == IPTV_ACCOUNT_BUSY_MESSAGE
                                // maxIdx is the highest focusable button index. A setup error has
                                // a single button (0). The IPTV busy error has three (0 to 2), and
                                // any other error has two (0 to 1).
                                val maxIdx = when {
                                    uiState.isSetupError -> 0
                                    isIptvLimitError -> 2
                                    else -> 1
                                }
                                when (keyEvent.key) {
                                    Key.DirectionLeft -> {
                                        // Left and Right keep errorModalFocusIndex within
                                        // 0..maxIdx by stepping only while inside the range. For
                                        // example, with maxIdx 1, pressing Right at index 1 leaves
                                        // it at 1.
                                        if (errorModalFocusIndex.intValue > 0) errorModalFocusIndex.intValue = errorModalFocusIndex.intValue - 1
                                        true
                                    }
                                    Key.DirectionRight -> {
                                        if (errorModalFocusIndex.intValue < maxIdx) errorModalFocusIndex.intValue = errorModalFocusIndex.intValue + 1
                                        true
                                    }
                                    Key.Enter, Key.DirectionCenter -> {
                                        // Enter order: a setup error always exits. Otherwise index
                                        // 0 retries, and index 1 on the IPTV busy error plays
                                        // anyway. Every other index exits, for example index 2 on
                                        // the IPTV error or index 1 on an ordinary error.
                                        if (uiState.isSetupError) onExitPlayer()
                                        else if (errorModalFocusIndex.intValue == 0) viewModel.retry()
                                        else if (isIptvLimitError && errorModalFocusIndex.intValue == 1) viewModel.playIptvAnyway()
                                        else onExitPlayer()
                                        true
                                    }
                                    Key.Back, Key.Escape -> {
                                        onExitPlayer()
                                        true
                                    }
                                    else -> false
                                }
                            } else {
                                // Subtitle settings has four rows, 0 to 3: sync offset, size,
                                // vertical position and bilingual options. Up and Down move
                                // between rows, clamped at both ends, and Left and Right change
                                // the focused row's value.
                                if (showSubtitleSettings.value) {
                                    when (keyEvent.key) {
                                        Key.DirectionUp -> {
                                            subtitleSettingsRow.intValue = (subtitleSettingsRow.intValue - 1).coerceAtLeast(0)
                                            true
                                        }
                                        Key.DirectionDown -> {
                                            subtitleSettingsRow.intValue = (subtitleSettingsRow.intValue + 1).coerceAtMost(3)
                                            true
                                        }
                                        Key.DirectionLeft -> {
                                            when (subtitleSettingsRow.intValue) {
                                                0 -> {
                                                    // The sync offset changes by 100 ms per press and is
                                                    // clamped to ±120000 ms. For example, 119950 plus
                                                    // 100 gives 120000, and further presses stay at
                                                    // 120000.
                                                    subtitleSyncOffsetMs.longValue = (subtitleSyncOffsetMs.longValue - 100L).coerceAtLeast(-120000L)
                                                    true
                                                }
                                                1 -> {
                                                    // Size moves in steps of 10 and vertical position in
                                                    // steps of 1. The new value goes to the update
                                                    // callbacks, which apply any range limits
                                                    // themselves; no clamp is done here.
                                                    updateSubtitleSize(subtitleSizePct.intValue - 10)
                                                    true
                                                }
                                                2 -> {
                                                    updateSubtitleVertical(subtitleVerticalPct.intValue - 1)
                                                    true
                                                }
                                                3 -> {
                                                    stepBilingualSetting(-1)
                                                    true
                                                }
                                                else -> true
                                            }
                                        }
                                        Key.DirectionRight -> {
                                            when (subtitleSettingsRow.intValue) {
                                                0 -> {
                                                    subtitleSyncOffsetMs.longValue = (subtitleSyncOffsetMs.longValue + 100L).coerceAtMost(120000L)
                                                    true
                                                }
                                                1 -> {
                                                    updateSubtitleSize(subtitleSizePct.intValue + 10)
                                                    true
                                                }
                                                2 -> {
                                                    updateSubtitleVertical(subtitleVerticalPct.intValue + 1)
                                                    true
                                                }
                                                3 -> {
                                                    stepBilingualSetting(1)
                                                    true
                                                }
                                                else -> true
                                            }
                                        }
                                        Key.Enter, Key.DirectionCenter -> {
                                            // Enter does something only on the bilingual row.
                                            // There it closes the settings panel and opens the
                                            // bilingual dialog in its place. On the other rows it
                                            // is consumed with no effect.
                                            if (subtitleSettingsRow.intValue == 3) {
                                                showSubtitleSettings.value = false
                                                showBilingualSettingsDialog.value = true
                                            }
                                            true
                                        }
                                        Key.Back, Key.Escape -> {
                                            // Closing settings brings the controls back, then
                                            // launches a coroutine with the settings button's
                                            // FocusRequester. Focus changes are made from that
                                            // coroutine rather than directly inside this handler.
                                            showSubtitleSettings.value = false
                                            showControls.value = true
                                            coroutineScope.launch(
                                                block = PlayerScreenPlayerScreenContentClosure83x2x1x7(subtitleSettingsBtnFocusRequester)
                                            )
                                            true
                                        }
                                        else -> true
                                    }
                                } else {
                                    // The subtitle menu has two tabs. Tab 1 is a flat audio-track
                                    // list indexed by subtitleMenuIndex. Tab 0 is for subtitles
                                    // and has two panels: focus 0 is the language list, and focus
                                    // 1 is the track list of the chosen language.
                                    if (showSubtitleMenu.value) {
                                        when (keyEvent.key) {
                                            Key.MediaPlayPause, Key.MediaPlay, Key.MediaPause -> {
                                                if (keyEvent.key == Key.MediaPause) {
                                                    exoPlayer.pause()
                                                } else if (keyEvent.key == Key.MediaPlay) {
                                                    exoPlayer.play()
                                                } else if (exoPlayer.isPlaying) {
                                                    exoPlayer.pause()
                                                } else {
                                                    exoPlayer.play()
                                                }
                                                showControls.value = true
                                                true
                                            }
                                            Key.Back, Key.Escape -> {
                                                showSubtitleMenu.value = false
                                                showControls.value = true
                                                coroutineScope.launch(
                                                    block = PlayerScreenPlayerScreenContentClosure83x2x1x8(subtitleButtonFocusRequester)
                                                )
                                                true
                                            }
                                            // Up never goes below index 0 in whichever list has
                                            // focus: the audio list, the language list or the
                                            // track list.
                                            Key.DirectionUp -> {
                                                if (subtitleMenuTab.intValue == 1) {
                                                    if (subtitleMenuIndex.intValue > 0) {
                                                        subtitleMenuIndex.intValue = subtitleMenuIndex.intValue - 1
                                                    }
                                                } else {
                                                    if (subtitlePanelFocus.intValue == 0) {
                                                        if (subtitleLangIndex.intValue > 0) {
                                                            subtitleLangIndex.intValue = subtitleLangIndex.intValue - 1
                                                        }
                                                    } else {
                                                        if (subtitleTrackIndex.intValue > 0) {
                                                            subtitleTrackIndex.intValue = subtitleTrackIndex.intValue - 1
                                                        }
                                                    }
                                                }
                                                true
                                            }
                                            Key.DirectionDown -> {
                                                if (subtitleMenuTab.intValue == 1) {
                                                    // An empty audio list still gives maxIndex 0, so the
                                                    // audio index never goes above 0. For example, with
                                                    // 3 tracks maxIndex is 2.
                                                    val maxIndex = (audioTracks.value.size.coerceAtLeast(1)) - 1
                                                    if (subtitleMenuIndex.intValue < maxIndex) {
                                                        subtitleMenuIndex.intValue = subtitleMenuIndex.intValue + 1
                                                    }
                                                } else {
                                                    if (subtitlePanelFocus.intValue == 0) {
                                                        // Language index 0 is the "off" entry, and index i
                                                        // stands for subtitleGroups[i - 1]. The valid range
                                                        // is therefore 0..subtitleGroups.size; for example,
                                                        // 3 groups give indices 0 to 3.
                                                        if (subtitleLangIndex.intValue < subtitleGroups.size) {
                                                            subtitleLangIndex.intValue = subtitleLangIndex.intValue + 1
                                                        }
                                                    } else {
                                                        val selectedGroup = subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)
                                                        // The track list can begin with up to two action
                                                        // rows before the subtitle files. A best-match row
                                                        // appears when the group's language equals
                                                        // matchLanguageName, ignoring case. A translate row
                                                        // appears when AI is available and the group's
                                                        // language equals the AI target language.
                                                        val canBestMatch = latestUiState.value.let { state ->
                                                            state.matchLanguageName.isNotBlank() &&
                                                                selectedGroup?.first?.equals(
                                                                    state.matchLanguageName,
                                                                    ignoreCase = true
                                                                ) == true
                                                        }
                                                        val canTranslate = latestUiState.value.let { state ->
                                                            state.isAiAvailable &&
                                                                state.aiTargetLanguageName.isNotBlank() &&
                                                                selectedGroup?.first?.equals(
                                                                    state.aiTargetLanguageName,
                                                                    ignoreCase = true
                                                                ) == true
                                                        }
                                                        val actionCount = (if (canBestMatch) 1 else 0) + (if (canTranslate) 1 else 0)
                                                        // For example, with both action rows and 4 files,
                                                        // maxTrack is 2 + 4 - 1 = 5. With no actions and no
                                                        // files, it is -1, and Down does nothing.
                                                        val maxTrack = actionCount + (selectedGroup?.second?.size ?: 0) - 1
                                                        if (subtitleTrackIndex.intValue < maxTrack) {
                                                            subtitleTrackIndex.intValue = subtitleTrackIndex.intValue + 1
                                                        }
                                                    }
                                                }
                                                true
                                            }
                                            Key.DirectionLeft -> {
                                                // Left moves one step back: from the audio tab to
                                                // the language panel of the subtitle tab, or from
                                                // the track panel to the language panel.
                                                if (subtitleMenuTab.intValue == 1) {
                                                    subtitleMenuTab.intValue = 0
                                                    subtitlePanelFocus.intValue = 0
                                                } else if (subtitlePanelFocus.intValue == 1) {
                                                    subtitlePanelFocus.intValue = 0
                                                }
                                                true
                                            }
                                            Key.DirectionRight -> {
                                                // Right moves forward. From the track panel it goes
                                                // to the audio tab. From a real language it opens
                                                // that language's tracks at index 0. From the "off"
                                                // entry it skips the empty track panel and goes
                                                // straight to the audio tab.
                                                if (subtitleMenuTab.intValue == 0 && subtitlePanelFocus.intValue == 1) {
                                                    subtitleMenuTab.intValue = 1
                                                    subtitleMenuIndex.intValue = 0
                                                } else if (subtitleMenuTab.intValue == 0 && subtitleLangIndex.intValue > 0) {
                                                    subtitlePanelFocus.intValue = 1
                                                    subtitleTrackIndex.intValue = 0
                                                } else if (subtitleMenuTab.intValue == 0 && subtitleLangIndex.intValue == 0) {
                                                    subtitleMenuTab.intValue = 1
                                                    subtitleMenuIndex.intValue = 0
                                                }
                                                true
                                            }
                                            Key.Enter, Key.DirectionCenter -> {
                                                if (subtitleMenuTab.intValue == 1) {
                                                    // An out-of-range audio index selects nothing, but
                                                    // the menu still closes. userPickedAudioForStream is
                                                    // set before the selection is applied.
                                                    // selectedAudioIndex is updated only when
                                                    // applyAudioTrackSelection returns a non-null index.
                                                    audioTracks.value.getOrNull(subtitleMenuIndex.intValue)?.let { track ->
                                                        userPickedAudioForStream.value = true
                                                        val selected = applyAudioTrackSelection(
                                                            exoPlayer,
                                                            track,
                                                            audioTracks.value
                                                        )
                                                        if (selected != null) {
                                                            selectedAudioIndex.intValue = selected
                                                        }
                                                    }
                                                    showSubtitleMenu.value = false
                                                    showControls.value = true
                                                    coroutineScope.launch(
                                                        block = PlayerScreenPlayerScreenContentClosure83x2x1x10(subtitleButtonFocusRequester)
                                                    )
                                                } else if (subtitlePanelFocus.intValue == 0) {
                                                    // Enter on the "off" entry turns subtitles off and
                                                    // closes the menu. Enter on a real language only
                                                    // moves focus into its track list.
                                                    if (subtitleLangIndex.intValue == 0) {
                                                        viewModel.disableSubtitles()
                                                        showSubtitleMenu.value = false
                                                        showControls.value = true
                                                        coroutineScope.launch(
                                                            block = PlayerScreenPlayerScreenContentClosure83x2x1x11(subtitleButtonFocusRequester)
                                                        )
                                                    } else {
                                                        subtitlePanelFocus.intValue = 1
                                                        subtitleTrackIndex.intValue = 0
                                                    }
                                                } else {
                                                    // The action-row layout is worked out again here,
                                                    // with the same rules as Down, so that Enter maps
                                                    // the focused row onto the same entries.
                                                    val selectedGroup = subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)
                                                    val canBestMatch = latestUiState.value.let { state ->
                                                        state.matchLanguageName.isNotBlank() &&
                                                            selectedGroup?.first?.equals(
                                                                state.matchLanguageName,
                                                                ignoreCase = true
                                                            ) == true
                                                    }
                                                    val canTranslate = latestUiState.value.let { state ->
                                                        state.isAiAvailable &&
                                                            state.aiTargetLanguageName.isNotBlank() &&
                                                            selectedGroup?.first?.equals(
                                                                state.aiTargetLanguageName,
                                                                ignoreCase = true
                                                            ) == true
                                                    }
                                                    val actionCount = (if (canBestMatch) 1 else 0) + (if (canTranslate) 1 else 0)
                                                    // fileIndex removes the action rows from the offset.
                                                    // For example, with both actions present, track
                                                    // index 0 runs best match, 1 starts translation, and
                                                    // 3 selects file 1.
                                                    val fileIndex = subtitleTrackIndex.intValue - actionCount
                                                    if (canBestMatch && subtitleTrackIndex.intValue == 0) {
                                                        viewModel.runFindBestMatch()
                                                    } else if (canTranslate && subtitleTrackIndex.intValue == (if (canBestMatch) 1 else 0)) {
                                                        if (!latestUiState.value.isAiTranslating) {
                                                            viewModel.activateAiTranslation()
                                                        }
                                                    } else {
                                                        selectedGroup?.second?.getOrNull(fileIndex)?.second?.let { track ->
                                                            viewModel.selectSubtitle(track)
                                                        }
                                                    }
                                                    // Every Enter in the track panel closes the menu,
                                                    // including one on an action row or on an index with
                                                    // no file.
                                                    showSubtitleMenu.value = false
                                                    showControls.value = true
                                                    coroutineScope.launch(
                                                        block = PlayerScreenPlayerScreenContentClosure83x2x1x13(subtitleButtonFocusRequester)
                                                    )
                                                }
                                                true
                                            }
                                            else -> false
                                        }
                                    } else {
                                        // In the source menu only Back is handled here. With no
                                        // stream URL chosen yet there is nothing to return to, so
                                        // Back leaves the player. Otherwise it closes the menu and
                                        // sends focus to the source button.
                                        if (showSourceMenu.value && (keyEvent.key == Key.Back || keyEvent.key == Key.Escape)) {
                                            if (uiState.selectedStreamUrl.isNullOrBlank()) {
                                                onExitPlayer()
                                                return true
                                            } else {
                                                showSourceMenu.value = false
                                                showControls.value = true
                                                coroutineScope.launch(
                                                    block = PlayerScreenPlayerScreenContentClosure83x2x1x14(sourceButtonFocusRequester)
                                                )
                                                return true
                                            }
                                        }
                                        when (keyEvent.key) {
                                            Key.Back, Key.Escape -> {
                                                onExitPlayer()
                                                true
                                            }
                                            Key.DirectionLeft -> {
                                                // With the controls hidden, Left and Right drive
                                                // quick seek. The step comes from the key's
                                                // repeatCount, so holding the key gives larger
                                                // steps. With the controls visible, false is
                                                // returned so the arrows move focus instead.
                                                if (!showControls.value) {
                                                    queueQuickSeek(-acceleratedSeekPreviewStepMs(keyEvent.nativeKeyEvent.repeatCount))
                                                    true
                                                } else false
                                            }
                                            Key.DirectionRight -> {
                                                if (!showControls.value) {
                                                    queueQuickSeek(acceleratedSeekPreviewStepMs(keyEvent.nativeKeyEvent.repeatCount))
                                                    true
                                                } else false
                                            }
                                            Key.VolumeUp -> {
                                                // Volume keys always go to adjustVolume with a
                                                // direction of +1 or -1, together with the max
                                                // volume, the audio manager and the volume, mute and
                                                // indicator state, whether or not the controls are
                                                // visible.
                                                adjustVolume(maxVolume, audioManager, currentVolume, isMuted, showVolumeIndicator, 1)
                                                true
                                            }
                                            Key.VolumeDown -> {
                                                adjustVolume(maxVolume, audioManager, currentVolume, isMuted, showVolumeIndicator, -1)
                                                true
                                            }
                                            Key.DirectionUp, Key.DirectionDown -> {
                                                // Remote "up" enters the skip-intro button when it is visible;
                                                // otherwise just reveal the transport controls.
                                                val skipIntroVisible =
                                                    uiState.activeSkipInterval != null && !uiState.skipIntervalDismissed
                                                // With the controls hidden, a pending quick-seek
                                                // overlay is closed with false before Up or Down
                                                // does anything else. With the controls visible,
                                                // both keys return false so focus navigation takes
                                                // them.
                                                if (!showControls.value) {
                                                    if (showSkipOverlay) closeQuickSeekOverlay(false)
                                                    if (skipIntroVisible && keyEvent.key == Key.DirectionUp) {
                                                        coroutineScope.launch(
                                                            block = PlayerScreenPlayerScreenContentClosure83x2x1x15(skipIntroFocusRequester)
                                                        )
                                                    } else {
                                                        showControls.value = true
                                                    }
                                                    true
                                                } else false
                                            }
                                            Key.Enter, Key.DirectionCenter -> {
                                                // With the controls hidden and the quick-seek
                                                // overlay showing, Enter calls
                                                // closeQuickSeekOverlay(true). In every other case
                                                // Enter toggles playback and makes sure the controls
                                                // are visible, and it is consumed even when the
                                                // controls are already showing.
                                                if (!showControls.value && showSkipOverlay) closeQuickSeekOverlay(true)
                                                else {
                                                    if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                                                    if (!showControls.value) showControls.value = true
                                                }
                                                true
                                            }
                                            Key.Spacebar -> {
                                                // Spacebar works like the Play/Pause media key: it
                                                // ends a browse with finishSeek(true), or toggles
                                                // playback, and then shows the controls.
                                                if (seekInteraction.value.browsing) {
                                                    finishSeek(true)
                                                } else {
                                                    if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                                                }
                                                showControls.value = true
                                                true
                                            }
                                            else -> {
                                                // Any other key only reveals hidden controls, and it
                                                // is consumed only in that case. With the controls
                                                // already visible it returns false and passes on.
                                                if (!showControls.value) {
                                                    showControls.value = true
                                                    true
                                                } else false
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> false
        }
    }
}
