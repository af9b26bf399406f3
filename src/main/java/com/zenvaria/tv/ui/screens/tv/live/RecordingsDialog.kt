/*
 * Shows a modal list of local Live TV recordings, collected as state from LiveRecordingStore, and
 * lets the user open an action dialog for one entry or play its file full screen. Three layers are
 * drawn from state held in RecordingsDialog: the list dialog always, the action dialog while
 * selectedRecording is non-null, and the player while playbackFile is non-null. Stop, cancel and
 * delete go through LiveRecordingScheduler and LiveRecordingStore, and the list then reflects
 * whatever the store emits next. recordingStatusLine turns each recording's status string into the
 * row's second line.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.net.Uri
import android.text.format.Formatter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.zenvaria.tv.R
import com.zenvaria.tv.recording.LiveRecording
import com.zenvaria.tv.recording.LiveRecordingScheduler
import com.zenvaria.tv.recording.LiveRecordingStore
import java.io.File
import java.text.DateFormat
import java.util.Date

/** Modal manager for local Live TV recordings. */
@Composable
fun RecordingsDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The store's flow is looked up once, because remember has no key, and collectAsState
    // recomposes the list on each emission.
    val recordings by remember {
        LiveRecordingStore.recordings(context.applicationContext)
    }.collectAsState()
    // This holds the recording as it was when clicked; the action dialog looks up the newest copy
    // by id before using it.
    var selectedRecording by remember { mutableStateOf<LiveRecording?>(null) }
    var playbackFile by remember { mutableStateOf<File?>(null) }
    // Remembered so the medium-date, short-time formatter for the default locale is not rebuilt on
    // every recomposition.
    val dateFormat = remember { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT) }

    // Turning off the platform default width lets widthIn(max = 640.dp) set the dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        val firstFocus = remember { FocusRequester() }
        // Keyed on emptiness because firstFocus moves between the Close row and the first list
        // item when the list switches between empty and non-empty. runCatching absorbs the
        // exception requestFocus throws if the requester is not attached yet.
        LaunchedEffect(recordings.isEmpty()) { runCatching { firstFocus.requestFocus() } }
        Column(
            Modifier.widthIn(max = 640.dp).fillMaxWidth().padding(24.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(LiveColors.panel)
                .border(1.dp, LiveColors.dividerStrong, RoundedCornerShape(8.dp))
                .padding(16.dp),
            Arrangement.Top,
            Alignment.Start
        ) {
            Text(stringResource(R.string.recordings_title), color = LiveColors.fg, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.recordings_storage_hint), Modifier.padding(top = 4.dp, bottom = 10.dp), color = LiveColors.fgDim, fontSize = 11.sp, lineHeight = 14.sp)
            if (recordings.isEmpty()) {
                Text(stringResource(R.string.recordings_empty), Modifier.padding(vertical = 16.dp), color = LiveColors.fgDim, fontSize = 13.sp)
                RecordingActionRow(stringResource(R.string.close), Icons.Default.Close, Modifier.focusRequester(firstFocus), onDismiss)
            } else {
                LazyColumn(Modifier.heightIn(max = 460.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Keying by id keeps each row's remembered focus flag with the same recording
                    // when the list changes order.
                    itemsIndexed(recordings, key = { _, recording -> recording.id }) { index, recording ->
                        var focused by remember { mutableStateOf(false) }
                        // Only the item at index 0 carries firstFocus, so initial focus lands at
                        // the top of the list.
                        Column(
                            Modifier.fillMaxWidth()
                                .then(if (index == 0) Modifier.focusRequester(firstFocus) else Modifier)
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (focused) LiveColors.focusBg else Color.Transparent)
                                .onFocusChanged { focused = it.isFocused }
                                .clickable { selectedRecording = recording }
                                .padding(horizontal = 10.dp, vertical = 8.dp)
                        ) {
                            Text(recording.title, color = LiveColors.fg, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(recordingStatusLine(recording, dateFormat), color = LiveColors.fgDim, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }
    }

    // The id lookup picks up newer status or size for the selected recording, and falls back to
    // the clicked copy if it is no longer in the list.
    selectedRecording?.let { requested ->
        val recording = recordings.find { it.id == requested.id } ?: requested
        // Play is offered only when the path is set and the file exists with a non-zero length; a
        // recording whose file is still 0 bytes gets no Play row.
        val file = recording.filePath?.let(::File)?.takeIf { it.exists() && it.length() > 0L }
        Dialog(onDismissRequest = { selectedRecording = null }) {
            val dialogFocus = remember { FocusRequester() }
            // With a Unit key this runs once each time the action dialog enters composition.
            LaunchedEffect(Unit) { runCatching { dialogFocus.requestFocus() } }
            Column(
                Modifier.widthIn(max = 360.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(LiveColors.panel)
                    .border(1.dp, LiveColors.dividerStrong, RoundedCornerShape(8.dp))
                    .padding(12.dp)
            ) {
                Text(recording.title, Modifier.padding(start = 6.dp, bottom = 8.dp), color = LiveColors.fg, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Only the first action shown receives the initial focus.
                var focusAssigned = false
                // Rows are built top to bottom, so the first call returns the requester and later
                // calls return a plain Modifier. For example, an active recording without a
                // playable file gives initial focus to Stop, and a scheduled one to Cancel.
                fun focusFirst(): Modifier =
                    if (!focusAssigned) {
                        focusAssigned = true
                        Modifier.focusRequester(dialogFocus)
                    } else {
                        Modifier
                    }
                if (file != null) RecordingActionRow(stringResource(R.string.recordings_play), Icons.Default.PlayArrow, focusFirst()) {
                    // The selection is cleared before the file is set, so the action dialog closes
                    // in the same frame that the player opens.
                    selectedRecording = null; playbackFile = file
                }
                // Active recordings get Stop, and those with status "scheduled" get Cancel; both
                // call the same scheduler cancel with the recording id.
                if (recording.isActive) RecordingActionRow(
                    stringResource(R.string.recording_stop),
                    Icons.Default.Stop,
                    focusFirst()
                ) {
                    LiveRecordingScheduler.cancel(context, recording.id)
                    selectedRecording = null
                } else if (recording.status == "scheduled") {
                    RecordingActionRow(
                        stringResource(R.string.recordings_cancel),
                        Icons.Default.Close,
                        focusFirst()
                    ) {
                        LiveRecordingScheduler.cancel(context, recording.id)
                        selectedRecording = null
                    }
                }
                // Delete is hidden while a recording is active. After the store entry is removed,
                // LiveRecordingScheduler.schedule is called again.
                if (!recording.isActive) RecordingActionRow(stringResource(R.string.recordings_delete), Icons.Default.Delete, focusFirst()) {
                    LiveRecordingStore.delete(context, recording.id)
                    LiveRecordingScheduler.schedule(context)
                    selectedRecording = null
                }
                // Close is always present and comes last, so it receives initial focus only when
                // no other row is shown.
                RecordingActionRow(stringResource(R.string.close), Icons.Default.Close, focusFirst()) { selectedRecording = null }
            }
        }
    }

    // A non-null file opens the player, and dismissing the player clears it again.
    playbackFile?.let { file ->
        RecordingPlayer(file) { playbackFile = null }
    }
}

/**
 * Marked composable because it reads LocalContext and stringResource.
 */
@Composable
internal fun recordingStatusLine(recording: LiveRecording, format: DateFormat): String {
    // Formatter.formatShortFileSize gives a short, locale-aware size such as "1.2 MB" from the
    // byte count.
    val size = Formatter.formatShortFileSize(LocalContext.current, recording.bytes)
    val scheduledAt = format.format(Date(recording.programmeStart))
    // A startedAt of zero or below means no start was recorded, so the programme start time is
    // shown in its place.
    val startedAt = format.format(Date(recording.startedAt.takeIf { it > 0L } ?: recording.programmeStart))
    // Any status string not listed, including a misspelled one, falls to the failed text. In the
    // "done" case listOfNotNull drops a null channel name or error, so a finished recording
    // without either reads as the start time and size joined by a middle dot.
    return when (recording.status) {
        "scheduled" -> stringResource(R.string.recordings_status_scheduled, scheduledAt)
        "recording" -> stringResource(R.string.recordings_status_recording, size, recording.recordedChannelName ?: "")
        "waiting" -> recording.error ?: stringResource(R.string.recording_waiting_connection)
        "done" -> listOfNotNull(startedAt, size, recording.recordedChannelName, recording.error).joinToString(" \u00b7 ")
        "cancelled" -> stringResource(R.string.recordings_status_cancelled, scheduledAt)
        else -> stringResource(R.string.recordings_status_failed, recording.error ?: "")
    }
}

@Composable
private fun RecordingActionRow(
    label: String,
    icon: ImageVector,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Each row keeps its own focus flag, which switches on the focus background and a white
    // border.
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier.fillMaxWidth().heightIn(min = 44.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(if (focused) LiveColors.focusBg else Color.Transparent)
            .border(1.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(6.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp),
        Arrangement.Start,
        Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(18.dp), tint = LiveColors.fg)
        Text(label, color = LiveColors.fg, fontSize = 14.sp, modifier = Modifier.padding(start = 10.dp))
    }
}

@Composable
private fun RecordingPlayer(file: File, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Keyed on the file, so a new player is built for each file; it is prepared and set to start
    // as soon as it is ready.
    val exoPlayer = remember(file) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
            prepare()
            playWhenReady = true
        }
    }
    // The player is released when it leaves composition or the file key changes, so its decoder
    // resources are not left held.
    DisposableEffect(exoPlayer) { onDispose { exoPlayer.release() } }
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        // Back is handled inside the dialog window and closes the player through the same callback
        // as a dismiss request.
        BackHandler(onBack = onDismiss)
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // The view takes focus so remote keys reach the player controls, and onRelease
            // detaches the player before it is released.
            AndroidView(factory = { PlayerView(it).apply { useController = true; controllerAutoShow = true; player = exoPlayer; requestFocus() } }, modifier = Modifier.fillMaxSize(), onRelease = { it.player = null })
        }
    }
}
