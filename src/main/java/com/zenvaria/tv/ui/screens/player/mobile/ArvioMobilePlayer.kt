/*
 * Composes the touch player's overlay and connects its gestures to the Player. All UI state lives
 * in remembered states. The four side panels are views onto the one drawer value, so opening one
 * closes the others. Gesture handlers reach callbacks through rememberUpdatedState holders,
 * because their coroutines outlive recompositions. Chips and the unlock button show when a trigger
 * counter is bumped, and a LaunchedEffect turns each bump into a timed display.
 * detectPlayerVerticalAdjustmentGesture() is a shared loop that tells taps, long-press speed
 * holds, vertical adjustment and horizontal swipe seeks apart.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import com.zenvaria.tv.ui.screens.player.playbackDurationMs
import com.zenvaria.tv.ui.screens.player.tv.formatPlaybackTime
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The touch player's own chrome over the video: taps (show or hide the controls, double tap to
 * seek ten seconds or toggle playback, triple tap for the aspect ratio), vertical swipes for
 * brightness on the left half and volume (with its boost band) on the right, a long press to play
 * at double speed (swipe up to keep it), horizontal swipes to seek, the lock, and the bottom
 * section with the seek bar. [drawer] is the open side panel ("sources", "subtitles", "audio",
 * "episodes") that a tap closes.
 */
@Composable
fun ArvioMobilePlayer(
    uiState: PlayerUiState,
    player: Player,
    drawer: MutableState<String?>,
    onCycleAspectRatio: () -> Unit,
    onVolumeBoostChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Without an Activity this is null, and setWindowBrightness() then changes nothing.
    val activity = remember(context) { context.findActivity() }
    val audioManager = remember(context) { context.getSystemService(AudioManager::class.java) }
    // Without an AudioManager there are 15 steps, and the count never drops below 1, so dividing
    // by it is always defined.
    val maxVolume = remember(audioManager) { (audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 15).coerceAtLeast(1) }

    val showControls = remember { mutableStateOf(true) }
    val isLocked = remember { mutableStateOf(false) }
    val showLockAffordance = remember { mutableStateOf(false) }
    val lockAffordanceTrigger = remember { mutableIntStateOf(0) }
    // The flags are keyed on drawer, so they are rebuilt if a different state object is passed in.
    val showEpisodesDrawer = remember(drawer) { drawerFlag(drawer, "episodes") }
    val showSourcesDrawer = remember(drawer) { drawerFlag(drawer, "sources") }
    val showAudioSheet = remember(drawer) { drawerFlag(drawer, "audio") }
    val showSubtitlesSheet = remember(drawer) { drawerFlag(drawer, "subtitles") }
    val showSpeedSheet = remember { mutableStateOf(false) }
    val showMoreSettingsSheet = remember { mutableStateOf(false) }
    val isRepositioningSubtitles = remember { mutableStateOf(false) }
    // The pointerInput blocks below take this as a key, so opening or closing any panel restarts
    // the gesture handlers.
    val anyPanelOpen = drawer.value != null || showSpeedSheet.value || showMoreSettingsSheet.value ||
        isRepositioningSubtitles.value
    val isHeartbeatLoading = uiState.isLoading

    val brightnessLevel = remember {
        // A negative window brightness means the window follows the system setting, and the level
        // then starts at the middle.
        mutableFloatStateOf(activity?.window?.attributes?.screenBrightness?.takeIf { it >= 0f } ?: 0.5f)
    }
    val volumeLevel = remember {
        // The level runs from 0 to 2. Up to 1 it is the stream volume as a fraction of maxVolume,
        // and above 1 it is boost over a 15 dB band. A 6 dB boost gives 1.4, and stream volume 7
        // of 15 gives about 0.47.
        mutableFloatStateOf(
            if (uiState.volumeBoostDb > 0) 1f + (uiState.volumeBoostDb / 15f).coerceIn(0f, 1f)
            else ((audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0).toFloat() / maxVolume).coerceIn(0f, 1f)
        )
    }
    val lastKnownStreamVolume = remember { mutableIntStateOf(audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1) }
    // Trigger counters are bumped to fire the LaunchedEffects below, and 0 means never fired.
    val brightnessIndicatorTrigger = remember { mutableIntStateOf(0) }
    val volumeIndicatorTrigger = remember { mutableIntStateOf(0) }
    val doubleTapSeekLeftTrigger = remember { mutableIntStateOf(0) }
    val doubleTapSeekRightTrigger = remember { mutableIntStateOf(0) }
    val speedHoldLocked = remember { mutableStateOf(false) }
    val speedHoldActive = remember { mutableStateOf(false) }
    // The speed to restore when a hold ends, captured at the start of each hold.
    val speedBeforeHold = remember { mutableFloatStateOf(1f) }
    // -1 means no swipe seek is in progress, and the time chip shows only while the target is not
    // negative.
    val swipeSeekBaseMs = remember { mutableLongStateOf(-1L) }
    val swipeSeekTargetMs = remember { mutableLongStateOf(-1L) }

    // These holders let the gesture coroutines, which are not restarted on every recomposition,
    // call the newest lambdas.
    val latestCycleAspectRatio = rememberUpdatedState(onCycleAspectRatio)
    // Rewinds ten seconds but never below position 0.
    val latestRewind10 = rememberUpdatedState({ player.seekTo((player.currentPosition - 10_000L).coerceAtLeast(0L)) })
    val latestForward10 = rememberUpdatedState({ player.seekTo(player.currentPosition + 10_000L) })
    val latestTogglePlayPause = rememberUpdatedState({ if (player.playWhenReady) player.pause() else player.play() })
    val currentVolumeBoostDb = rememberUpdatedState(uiState.volumeBoostDb)
    val currentOnVolumeBoostChange = rememberUpdatedState(onVolumeBoostChange)

    // Stores the speed in effect, then plays at 2x until endSpeedHold or unlockSpeedHold restores
    // it.
    val startSpeedHold = {
        speedBeforeHold.floatValue = player.playbackParameters.speed
        player.setPlaybackSpeed(2f)
        speedHoldActive.value = true
    }
    val lockSpeedHold = { speedHoldLocked.value = true }
    // A locked hold survives release, and only unlockSpeedHold ends it.
    val endSpeedHold = {
        if (!speedHoldLocked.value) {
            player.setPlaybackSpeed(speedBeforeHold.floatValue)
            speedHoldActive.value = false
        }
    }
    // Restores the speed even when the hold is locked, and leaves speedHoldLocked as it is.
    val unlockSpeedHold = {
        player.setPlaybackSpeed(speedBeforeHold.floatValue)
        speedHoldActive.value = false
    }
    val swipeSeekStart = {
        swipeSeekBaseMs.longValue = player.currentPosition
        swipeSeekTargetMs.longValue = player.currentPosition
    }
    // The drag is mapped onto the whole duration: 270 px of a 1080 px span on a 40-minute stream
    // moves 10 minutes, clamped to 0..duration. Moves are ignored when the duration is unknown,
    // the span is zero or no swipe has started.
    val swipeSeekMove = { dragPx: Float, spanPx: Float ->
        val duration = playbackDurationMs(player)
        if (duration > 0L && spanPx > 0f && swipeSeekBaseMs.longValue >= 0L) {
            swipeSeekTargetMs.longValue = (swipeSeekBaseMs.longValue + (dragPx / spanPx * duration).toLong()).coerceIn(0L, duration)
        }
    }
    // Seeks only when commit is true. A lost gesture clears the target without seeking, and either
    // way the time chip disappears.
    val swipeSeekEnd = { commit: Boolean ->
        if (commit && swipeSeekTargetMs.longValue >= 0L) player.seekTo(swipeSeekTargetMs.longValue)
        swipeSeekBaseMs.longValue = -1L
        swipeSeekTargetMs.longValue = -1L
    }

    // Keyed on activity; the block's result runs when the activity changes or the player leaves
    // composition.
    DisposableEffect(activity) {
        ArvioMobilePlayerArvioMobilePlayerLambdaInlinedOnDisposeClosure18x0x1(activity)
    }
    DisposableEffect(context) {
        val receiver = ArvioMobilePlayerArvioMobilePlayerReceiverClosure20x1x1(
            audioManager, maxVolume, lastKnownStreamVolume, currentVolumeBoostDb, currentOnVolumeBoostChange,
            volumeLevel, volumeIndicatorTrigger,
        )
        val observer = ArvioMobilePlayerArvioMobilePlayerObserverClosure20x1x1(
            audioManager, maxVolume, lastKnownStreamVolume, currentVolumeBoostDb, currentOnVolumeBoostChange,
            volumeLevel, volumeIndicatorTrigger, Handler(Looper.getMainLooper()),
        )
        // The receiver is not exported, so only the app itself and the system can deliver to it.
        androidx.core.content.ContextCompat.registerReceiver(
            context, receiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"),
            androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // notifyForDescendants is true, so a change to any single setting under Settings.System
        // notifies the observer.
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
        // The effect's result is built from the receiver and observer registered above, and
        // Compose runs it when context changes or the player leaves composition.
        ArvioMobilePlayerArvioMobilePlayerLambdaInlinedOnDisposeClosure125x0x1(this, context, receiver, observer)
    }

    val showBrightness = remember { mutableStateOf(false) }
    val showVolume = remember { mutableStateOf(false) }
    // A new trigger value cancels the running effect and starts this one again, so repeated
    // changes keep the chip up until 1 s after the last. The initial 0 shows nothing.
    LaunchedEffect(brightnessIndicatorTrigger.intValue) {
        if (brightnessIndicatorTrigger.intValue == 0) return@LaunchedEffect
        showBrightness.value = true
        delay(INDICATOR_SHOW_MS)
        showBrightness.value = false
    }
    LaunchedEffect(volumeIndicatorTrigger.intValue) {
        if (volumeIndicatorTrigger.intValue == 0) return@LaunchedEffect
        showVolume.value = true
        delay(INDICATOR_SHOW_MS)
        showVolume.value = false
    }
    // This effect only hides the unlock button, 2.5 s after the latest trigger.
    LaunchedEffect(lockAffordanceTrigger.intValue) {
        if (lockAffordanceTrigger.intValue == 0) return@LaunchedEffect
        delay(LOCK_AFFORDANCE_SHOW_MS)
        showLockAffordance.value = false
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(uiState.error, anyPanelOpen) {
                // The block restarts when the error or the panel state changes, since it captures
                // those as plain values. Everything else it gets as states or holders read at use.
                coroutineScope {
                    ArvioMobilePlayerArvioMobilePlayerClosure26x1x1(
                        this@pointerInput, uiState, anyPanelOpen, isLocked, latestCycleAspectRatio,
                        showLockAffordance, lockAffordanceTrigger, showEpisodesDrawer, showSourcesDrawer,
                        showAudioSheet, showSubtitlesSheet, showSpeedSheet, showMoreSettingsSheet,
                        isRepositioningSubtitles, showControls, latestRewind10, doubleTapSeekLeftTrigger,
                        latestForward10, doubleTapSeekRightTrigger, latestTogglePlayPause,
                    ).invoke(this)
                }
            },
    ) {
        // The two halves have equal weight: brightness state goes to the left one and volume state
        // to the right.
        Row(modifier = Modifier.fillMaxSize()) {
            // This handler restarts whenever the lock, the panel state, the error or the loading
            // state changes.
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight().pointerInput(
                    isLocked.value, anyPanelOpen, uiState.error, isHeartbeatLoading,
                    block = ArvioMobilePlayerArvioMobilePlayerClosure27x3x1(
                        anyPanelOpen, uiState, isHeartbeatLoading, startSpeedHold, lockSpeedHold, endSpeedHold,
                        unlockSpeedHold, swipeSeekStart, swipeSeekEnd, isLocked, brightnessLevel, speedHoldLocked,
                        showControls, brightnessIndicatorTrigger, activity, swipeSeekMove,
                    ),
                ),
            )
            // volumeBoostDb is an extra key, so this handler also restarts when the boost changes.
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight().pointerInput(
                    isLocked.value, anyPanelOpen, uiState.error, isHeartbeatLoading, uiState.volumeBoostDb,
                    block = ArvioMobilePlayerArvioMobilePlayerClosure27x4x1(
                        anyPanelOpen, uiState, isHeartbeatLoading, startSpeedHold, lockSpeedHold, endSpeedHold,
                        unlockSpeedHold, swipeSeekStart, swipeSeekEnd, isLocked, volumeLevel, speedHoldLocked,
                        showControls, volumeIndicatorTrigger, maxVolume, audioManager, onVolumeBoostChange,
                        lastKnownStreamVolume, swipeSeekMove,
                    ),
                ),
            )
        }
        if (showBrightness.value) {
            IndicatorChip("${(brightnessLevel.floatValue * 100).toInt()}%", Modifier.align(Alignment.CenterStart))
        }
        if (showVolume.value) {
            // Volume includes boost, so this chip can read up to 200%.
            IndicatorChip("${(volumeLevel.floatValue * 100).toInt()}%", Modifier.align(Alignment.CenterEnd))
        }
        if (speedHoldActive.value) {
            IndicatorChip(
                stringResource(if (speedHoldLocked.value) R.string.player_hold_speed_locked else R.string.player_hold_speed),
                Modifier.align(Alignment.TopCenter),
            )
        }
        if (swipeSeekTargetMs.longValue >= 0L) {
            IndicatorChip(formatPlaybackTime(swipeSeekTargetMs.longValue), Modifier.align(Alignment.Center))
        }
        // While locked, only the unlock button can appear, and the bottom section stays hidden.
        if (isLocked.value) {
            if (showLockAffordance.value) {
                // Unlocking shows the controls again at once.
                IconButton(
                    onClick = {
                        isLocked.value = false
                        showLockAffordance.value = false
                        showControls.value = true
                    },
                    modifier = Modifier.align(Alignment.CenterStart).padding(24.dp),
                ) {
                    Icon(Icons.Filled.Lock, contentDescription = stringResource(R.string.mplayer_cd_unlock), tint = Color.White)
                }
            }
        } else if (showControls.value && uiState.error == null) {
            // Locking first closes every panel, so nothing stays open behind the lock.
            MobilePlayerBottomSection(
                player = player,
                onLock = {
                    closeAllPanels(
                        showEpisodesDrawer, showSourcesDrawer, showAudioSheet, showSubtitlesSheet, showSpeedSheet,
                        showMoreSettingsSheet, isRepositioningSubtitles,
                    )
                    isLocked.value = true
                    showControls.value = false
                },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}

@Composable
private fun IndicatorChip(text: String, modifier: Modifier) {
    // The outer padding keeps the chip off the edge, and the clip comes before the background so
    // the dark backdrop has rounded corners.
    Text(
        text = text,
        color = Color.White,
        modifier = modifier
            .padding(32.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black.copy(alpha = 0.6f))
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

/**
 * How long the brightness and volume chips stay after the last trigger.
 */
private const val INDICATOR_SHOW_MS = 1_000L
private const val LOCK_AFFORDANCE_SHOW_MS = 2_500L

/** One side panel of [drawer] as an open/closed flag: opening names it, closing clears it if it is the open one. */
private fun drawerFlag(drawer: MutableState<String?>, key: String): MutableState<Boolean> =
    object : MutableState<Boolean> {
        // Closing a panel that is not the open one leaves drawer alone, so a stale close never
        // hides another panel.
        override var value: Boolean
            get() = drawer.value == key
            set(open) {
                if (open) drawer.value = key else if (drawer.value == key) drawer.value = null
            }

        override fun component1(): Boolean = value
        override fun component2(): (Boolean) -> Unit = { value = it }
    }

/** Closes every panel and sheet of the touch player, and ends subtitle repositioning. */
internal fun closeAllPanels(
    showEpisodesDrawer: MutableState<Boolean>,
    showSourcesDrawer: MutableState<Boolean>,
    showAudioSheet: MutableState<Boolean>,
    showSubtitlesSheet: MutableState<Boolean>,
    showSpeedSheet: MutableState<Boolean>,
    showMoreSettingsSheet: MutableState<Boolean>,
    isRepositioningSubtitles: MutableState<Boolean>,
) {
    showEpisodesDrawer.value = false
    showSourcesDrawer.value = false
    showAudioSheet.value = false
    showSubtitlesSheet.value = false
    showSpeedSheet.value = false
    showMoreSettingsSheet.value = false
    isRepositioningSubtitles.value = false
}

/** Sets this activity window's brightness (0..1) over the system's. */
internal fun Activity?.setWindowBrightness(level: Float) {
    // Without an activity or a window, nothing is changed.
    val window = this?.window ?: return
    val attributes = window.attributes
    // Values are clamped to 0.01..1, so 0 or a negative never reaches the window, where a negative
    // hands brightness back to the system.
    attributes.screenBrightness = level.coerceIn(0.01f, 1f)
    // Assigning the attributes back is what applies the change.
    window.attributes = attributes
}

private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/**
 * One vertical-adjustment gesture area of the touch player. A press held still past the long-press
 * timeout plays at hold speed until release ([onSpeedHoldStart], [onSpeedHoldEnd]); dragging up by
 * [lockDragPx] while holding keeps the speed ([onSpeedHoldLock]) until the next touch
 * ([onSpeedHoldUnlock], [resetSpeedHoldLock]). A drag past touch slop that is mostly vertical
 * adjusts the value from [currentValue] inside [valueRange] (the area's height times
 * [heightFraction] is one whole unit, up raises it); a mostly horizontal one seeks
 * ([onSwipeSeekMove] gets the horizontal distance, [onSwipeSeekEnd] true on release, false when
 * the gesture is lost). Taps are left to the handlers above.
 */
internal suspend fun PointerInputScope.detectPlayerVerticalAdjustmentGesture(
    lockDragPx: Float,
    heightFraction: Float,
    valueRange: (Float) -> ClosedFloatingPointRange<Float>,
    currentValue: () -> Float,
    onSpeedHoldStart: () -> Unit,
    onSpeedHoldLock: () -> Unit,
    onSpeedHoldEnd: () -> Unit,
    isSpeedHoldLocked: () -> Boolean,
    onSpeedHoldUnlock: () -> Unit,
    resetSpeedHoldLock: () -> Unit,
    onAdjustStart: () -> Unit,
    onAdjust: (Float) -> Unit,
    onSwipeSeekStart: () -> Unit,
    onSwipeSeekMove: (Float) -> Unit,
    onSwipeSeekEnd: (Boolean) -> Unit,
) {
    awaitEachGesture {
        // Because requireUnconsumed is false, a down that another handler has consumed still
        // starts a gesture here.
        val down = awaitFirstDown(requireUnconsumed = false)
        // While a hold is locked, the next touch only ends it, consumed on release.
        if (isSpeedHoldLocked()) {
            // A cancelled touch leaves the hold locked.
            val up = waitForUpOrCancellation() ?: return@awaitEachGesture
            up.consume()
            onSpeedHoldUnlock()
            resetSpeedHoldLock()
            return@awaitEachGesture
        }
        // Waits up to the long-press timeout. A timeout (null) means the press was held, and any
        // non-zero result means the pointer moved first.
        val moved = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
            with(ArvioMobilePlayerDetectPlayerVerticalAdjustmentGestureEarlyClosure4x1(down.position, down)) { invoke() }
        }
        when (moved) {
            // Released before slop and before the long-press timeout: a tap.
            0 -> return@awaitEachGesture
            null -> {
                // The finally block calls onSpeedHoldEnd even when the handler is cancelled
                // mid-hold, for example by a key change.
                onSpeedHoldStart()
                try {
                    while (true) {
                        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                        change.consume()
                        if (!change.pressed) break
                        // Up means y decreasing. With lockDragPx at 100, moving from y 800 to 690
                        // is 110 px and locks the hold.
                        if (!isSpeedHoldLocked() && down.position.y - change.position.y > lockDragPx) onSpeedHoldLock()
                    }
                } finally {
                    onSpeedHoldEnd()
                }
            }
            else -> {
                // currentEvent is the move that ended the wait; if the pointer is gone the gesture
                // is dropped.
                val first = currentEvent.changes.firstOrNull { it.id == down.id } ?: return@awaitEachGesture
                val drag = first.position - down.position
                // Ties go to adjustment, so a 45° drag adjusts rather than seeks.
                if (abs(drag.y) >= abs(drag.x)) {
                    onAdjustStart()
                    // The start value and range are fixed at the first move, and every later
                    // position is measured from the down point.
                    val start = currentValue()
                    val range = valueRange(start)
                    // For example, a 1000 px area with heightFraction 0.5 makes 500 px one unit,
                    // so dragging 100 px up from 0.40 gives 0.60. The value of at least 1 guards
                    // an unmeasured area.
                    val unitPx = (size.height * heightFraction).coerceAtLeast(1f)
                    while (true) {
                        // Adjustment has no finally, so a lost pointer just stops it and keeps the
                        // last value.
                        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                        change.consume()
                        if (!change.pressed) break
                        onAdjust((start + (down.position.y - change.position.y) / unitPx).coerceIn(range))
                    }
                } else {
                    onSwipeSeekStart()
                    // released becomes true only on a real up, so a lost pointer or a cancellation
                    // ends the seek with false.
                    var released = false
                    try {
                        while (true) {
                            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                            change.consume()
                            if (!change.pressed) {
                                released = true
                                break
                            }
                            // The distance is measured from the down position, not the previous
                            // event, so each move sets an absolute offset.
                            onSwipeSeekMove(change.position.x - down.position.x)
                        }
                    } finally {
                        onSwipeSeekEnd(released)
                    }
                }
            }
        }
    }
}
