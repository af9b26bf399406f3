/*
 * Turns key-down events from the IPTV playlist modal into changes to Compose state that it shares
 * with its creator. The focus position is held as an active pane, a left-pane tile index and a
 * right-pane row and column, all in mutable state objects; each key press reads them through the
 * read/write helpers and writes the next position. Enter either edits form state directly or hands
 * the current state to saveSource, pasteClipboardIntoRow, showKeyboardFor or onDismiss. Up, Down,
 * Back and Enter stay active while a text field holds focus, but Left and Right give the event
 * back.
 */
package com.zenvaria.tv.ui.components

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.repository.IptvConnectionLimit

/**
 * Key handler for the IPTV playlist modal: D-pad navigation between the left
 * and right panes, Back/Escape dismissal and the Enter actions (source
 * selection, import toggles, connection limit, account refresh, paste, save).
 */
internal class IptvPlaylistModalIptvPlaylistModalClosure3x4x1x1(
        private val onDismiss: () -> Unit,
        private val phoneLeftIndex: Int,
        private val connectionLimitLeftIndex: Int?,
        private val lastLeftIndex: Int,
        private val stepConnectionLimit: (() -> Unit)?,
        private val refreshLeftIndex: Int?,
        private val isAccountRefreshing: Boolean,
        private val onRefreshAccount: (() -> Unit)?,
        private val editTextRefs: List<EditText>,
        private val context: Context,
        private val isTvLayout: Boolean,
        private val returnFocusToDialog: () -> Unit,
        private val view: View,
        private val activePane: MutableState<ActivePane>,
        private val rightFocusedColumn: MutableIntState,
        private val rightFocusedRow: MutableIntState,
        private val sourceType: MutableState<IptvSourceType>,
        private val leftFocusedIndex: MutableIntState,
        private val importLiveTv: MutableState<Boolean>,
        private val importVod: MutableState<Boolean>,
        private val importSeries: MutableState<Boolean>,
        private val phoneRevealed: MutableState<Boolean>,
        private val addsConnectionLimit: Boolean,
        private val onNewSourceConnectionLimit: (IptvConnectionLimit) -> Unit,
        private val onSaveStalker: (
                name: String,
                portalUrl: String,
                mac: String,
                importLiveTv: Boolean,
                importVod: Boolean,
                importSeries: Boolean
        ) -> Unit,
        private val onSaveIptv:
                (
                        name: String,
                        url: String,
                        xtreamUsername: String,
                        xtreamPassword: String,
                        epgUrl: String,
                        importLiveTv: Boolean,
                        importVod: Boolean,
                        importSeries: Boolean,
                        backupUrlsText: String
                ) -> Unit,
        private val newSourceConnectionLimit: MutableState<IptvConnectionLimit>,
        private val stalkerName: MutableState<String>,
        private val stalkerPortalUrl: MutableState<String>,
        private val stalkerMac: MutableState<String>,
        private val playlistName: MutableState<String>,
        private val playlistUrl: MutableState<String>,
        private val xtreamUser: MutableState<String>,
        private val xtreamPass: MutableState<String>,
        private val epgSources: MutableState<String>,
        private val backupUrls: MutableState<String>,
        private val clipboardManager: androidx.compose.ui.platform.ClipboardManager,
        private val modalFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down events are acted on; key-up and every other event type return false and
        // pass through unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        // Starts true, so every handled key reports the event as consumed even when it changes
        // nothing, such as Up on right-pane row 0; only the final else branch clears it, while
        // Left and Right return false directly.
        var consumed = true
        when (event.key) {
            Key.Back, Key.Escape -> {
                // Back works in two stages: with a text field focused it only hides the keyboard
                // and the modal stays open; a later press, with no field focused, hides the
                // keyboard again and then closes the modal through onDismiss.
                val keyboardWasVisible = anyEditTextFocused(editTextRefs)
                if (keyboardWasVisible) {
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                } else {
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                    onDismiss()
                }
            }
            Key.DirectionLeft -> {
                // While any text field has focus, horizontal keys change no focus state and return
                // false, so the event stays available to the field or to any other handler.
                if (anyEditTextFocused(editTextRefs)) return false
                if (readActivePane(activePane) == ActivePane.RIGHT) {
                    // The right pane has two columns: from column 1 Left only moves back to column
                    // 0 in the same row; only from column 0 does it leave the pane.
                    if (readRightFocusedColumn(rightFocusedColumn) == 1) {
                        writeRightFocusedColumn(rightFocusedColumn, 0)
                    } else {
                        writeActivePane(activePane, ActivePane.LEFT)
                        // Map the right-pane row to the matching left-pane tile.
                        val targetLeftIndex =
                                if (readRightFocusedRow(rightFocusedRow) ==
                                                actionsRow(sourceType)
                                ) {
                                    // The actionsRow test comes first, so if
                                    // actionsRow(sourceType) equals one of the numbered rows it
                                    // still maps to phoneLeftIndex. Example: right row 2, when it
                                    // is not the actions row, lands on left tile 4; row 4 lands on
                                    // connectionLimitLeftIndex, or on tile 5 when that is null;
                                    // any row past 4 lands on lastLeftIndex.
                                    phoneLeftIndex
                                } else if (readRightFocusedRow(rightFocusedRow) == 0)
                                        2
                                else if (readRightFocusedRow(rightFocusedRow) == 1)
                                        3
                                else if (readRightFocusedRow(rightFocusedRow) == 2)
                                        4
                                else if (readRightFocusedRow(rightFocusedRow) == 3)
                                        5
                                else if (readRightFocusedRow(rightFocusedRow) == 4)
                                        connectionLimitLeftIndex ?: 5
                                else lastLeftIndex
                        writeLeftFocusedIndex(leftFocusedIndex, targetLeftIndex)
                    }
                } else {
                    // In the left pane, Left only steps through source tiles 0..2: from 1 or 2 it
                    // moves one tile left. Tile 0 and every tile from 3 onward keep their
                    // position, and Left never switches panes from here.
                    if (readLeftFocusedIndex(leftFocusedIndex) in (1..2)) {
                        writeLeftFocusedIndex(
                                leftFocusedIndex,
                                readLeftFocusedIndex(leftFocusedIndex) - 1
                        )
                    }
                }
            }
            Key.DirectionRight -> {
                if (anyEditTextFocused(editTextRefs)) return false
                if (readActivePane(activePane) == ActivePane.LEFT) {
                    // From source tiles 0 or 1, Right moves to the next source tile. From tile 2,
                    // or from any tile at 3 or above, it crosses to the right pane.
                    if (readLeftFocusedIndex(leftFocusedIndex) in (0..1)) {
                        writeLeftFocusedIndex(
                                leftFocusedIndex,
                                readLeftFocusedIndex(leftFocusedIndex) + 1
                        )
                    } else {
                        writeActivePane(activePane, ActivePane.RIGHT)
                        writeRightFocusedRow(
                                rightFocusedRow,
                                when (readLeftFocusedIndex(leftFocusedIndex)) {
                                    0,
                                    1,
                                    2 -> 0
                                    3 -> 1
                                    4 -> 2
                                    5 ->
                                            if (readSourceType(sourceType) ==
                                                            IptvSourceType.XTREAM
                                            )
                                                    3
                                            else 2
                                    phoneLeftIndex ->
                                            actionsRow(sourceType)
                                    else ->
                                            if (readSourceType(sourceType) ==
                                                            IptvSourceType.XTREAM
                                            )
                                                    4
                                            else 2
                                }
                        )
                        // Entering the pane always starts at column 0, whatever column was focused
                        // there before.
                        writeRightFocusedColumn(rightFocusedColumn, 0)
                    }
                } else {
                    // Column 1 can be reached only on a row where hasPasteButton reports a paste
                    // button for the current source type, or on the actions row; on any other row
                    // Right does nothing but is still consumed.
                    if (readRightFocusedColumn(rightFocusedColumn) == 0 &&
                                    (hasPasteButton(sourceType, readRightFocusedRow(rightFocusedRow)) ||
                                            readRightFocusedRow(rightFocusedRow) ==
                                                    actionsRow(sourceType))
                    ) {
                        writeRightFocusedColumn(rightFocusedColumn, 1)
                    }
                }
            }
            Key.DirectionUp -> {
                // Unlike Left and Right, Up and Down do not give up when a field is focused: they
                // hide the keyboard and still move focus in the same press.
                val keyboardWasVisible = anyEditTextFocused(editTextRefs)
                if (keyboardWasVisible) {
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                }
                if (readActivePane(activePane) == ActivePane.LEFT) {
                    // From tile 3, the Live TV import toggle, Up returns to the source tile that
                    // matches the selected sourceType instead of going to index − 1; for example,
                    // XTREAM gives tile 1.
                    if (readLeftFocusedIndex(leftFocusedIndex) == 3) {
                        writeLeftFocusedIndex(
                                leftFocusedIndex,
                                when (readSourceType(sourceType)) {
                                    IptvSourceType.M3U -> 0
                                    IptvSourceType.XTREAM -> 1
                                    IptvSourceType.STALKER -> 2
                                }
                        )
                    } else if (readLeftFocusedIndex(leftFocusedIndex) in
                                    4..lastLeftIndex
                    ) {
                        // Tiles 4..lastLeftIndex step up by one; Up from source tiles 0..2 changes
                        // nothing.
                        writeLeftFocusedIndex(
                                leftFocusedIndex,
                                readLeftFocusedIndex(leftFocusedIndex) - 1
                        )
                    }
                } else if (readRightFocusedRow(rightFocusedRow) > 0) {
                    // Every move between right-pane rows resets to column 0, so column 1 is never
                    // left selected on a row that has no second column.
                    writeRightFocusedRow(rightFocusedRow, readRightFocusedRow(rightFocusedRow) - 1)
                    writeRightFocusedColumn(rightFocusedColumn, 0)
                }
            }
            Key.DirectionDown -> {
                val keyboardWasVisible = anyEditTextFocused(editTextRefs)
                if (keyboardWasVisible) {
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                }
                if (readActivePane(activePane) == ActivePane.LEFT) {
                    // Down from any source tile goes to tile 3; from there it steps one tile at a
                    // time and stops at lastLeftIndex.
                    if (readLeftFocusedIndex(leftFocusedIndex) in (0..2)) {
                        writeLeftFocusedIndex(leftFocusedIndex, 3)
                    } else {
                        if (readLeftFocusedIndex(leftFocusedIndex) < lastLeftIndex
                        ) {
                            writeLeftFocusedIndex(
                                    leftFocusedIndex,
                                    readLeftFocusedIndex(leftFocusedIndex) + 1
                            )
                        }
                    }
                } else {
                    // actionsRow(sourceType) is the bottom bound of the right pane, and Down stops
                    // there. Because the bound depends on sourceType, the number of reachable
                    // right-pane rows follows the selected source kind.
                    if (readRightFocusedRow(rightFocusedRow) <
                                    actionsRow(sourceType)
                    ) {
                        writeRightFocusedRow(
                                rightFocusedRow,
                                readRightFocusedRow(rightFocusedRow) + 1
                        )
                        writeRightFocusedColumn(rightFocusedColumn, 0)
                    }
                }
            }
            Key.Enter, Key.DirectionCenter -> {
                if (readActivePane(activePane) == ActivePane.LEFT) {
                    // Fixed tiles: 0..2 select the M3U, XTREAM or STALKER source type, and 3..5
                    // flip the Live TV, VOD and series import flags.
                    when (readLeftFocusedIndex(leftFocusedIndex)) {
                        0 ->
                                writeSourceType(sourceType, IptvSourceType.M3U)
                        1 ->
                                writeSourceType(sourceType, IptvSourceType.XTREAM)
                        2 ->
                                writeSourceType(sourceType, IptvSourceType.STALKER)
                        3 ->
                                writeImportLiveTv(importLiveTv, !readImportLiveTv(importLiveTv))
                        4 ->
                                writeImportVod(importVod, !readImportVod(importVod))
                        5 ->
                                writeImportSeries(importSeries, !readImportSeries(importSeries))
                        else ->
                                when (readLeftFocusedIndex(leftFocusedIndex)) {
                                    // Tiles above 5 are compared against the indices passed in. A
                                    // null connectionLimitLeftIndex or refreshLeftIndex never
                                    // equals an Int, so that branch is skipped; an index that
                                    // matches none of them does nothing, but the key is still
                                    // consumed.
                                    connectionLimitLeftIndex -> {
                                        // repeatCount == 0 limits the step to the first key-down
                                        // of a press, so holding Enter steps the limit only once
                                        // instead of on every auto-repeat.
                                        if (event.nativeKeyEvent.repeatCount == 0) {
                                            stepConnectionLimit?.invoke()
                                        }
                                    }
                                    refreshLeftIndex -> {
                                        // isAccountRefreshing is a constructor value, so this
                                        // guard uses the refresh state from when this handler was
                                        // built; while it is true, Enter on the refresh tile is
                                        // ignored.
                                        if (!isAccountRefreshing) {
                                            onRefreshAccount?.invoke()
                                        }
                                    }
                                    phoneLeftIndex -> {
                                        // Uses the same first-press check as the connection limit,
                                        // so a held Enter flips the reveal flag once rather than
                                        // on every repeat.
                                        if (event.nativeKeyEvent.repeatCount == 0) {
                                            writePhoneRevealed(
                                                    phoneRevealed,
                                                    !readPhoneRevealed(phoneRevealed)
                                            )
                                        }
                                    }
                                }
                    }
                } else {
                    if (readRightFocusedRow(rightFocusedRow) ==
                                    actionsRow(sourceType)
                    ) {
                        // On the actions row, column 0 cancels by hiding the keyboard and then
                        // calling onDismiss. Column 1 passes sourceType, both save callbacks and
                        // all form state to saveSource.
                        if (readRightFocusedColumn(rightFocusedColumn) == 0) {
                            hideKeyboardAll(
                                    context,
                                    editTextRefs,
                                    isTvLayout,
                                    returnFocusToDialog,
                                    view
                            )
                            onDismiss()
                        } else {
                            saveSource(
                                    addsConnectionLimit = addsConnectionLimit,
                                    onNewSourceConnectionLimit = onNewSourceConnectionLimit,
                                    onSaveStalker = onSaveStalker,
                                    onSaveM3uOrXtream = onSaveIptv,
                                    context = context,
                                    editTextRefs = editTextRefs,
                                    isTvLayout = isTvLayout,
                                    returnFocusToDialog = returnFocusToDialog,
                                    view = view,
                                    newSourceConnectionLimit = newSourceConnectionLimit,
                                    sourceType = sourceType,
                                    stalkerName = stalkerName,
                                    stalkerPortalUrl = stalkerPortalUrl,
                                    stalkerMac = stalkerMac,
                                    importLiveTv = importLiveTv,
                                    importVod = importVod,
                                    importSeries = importSeries,
                                    playlistName = playlistName,
                                    playlistUrl = playlistUrl,
                                    xtreamUser = xtreamUser,
                                    xtreamPass = xtreamPass,
                                    epgSources = epgSources,
                                    backupUrls = backupUrls
                            )
                        }
                    } else if (readRightFocusedColumn(rightFocusedColumn) == 1) {
                        // On any other row, column 1 is the paste button. pasteClipboardIntoRow
                        // receives the focused row number and sourceType together with the state
                        // of every field.
                        pasteClipboardIntoRow(
                                clipboard = clipboardManager,
                                editTextRefs = editTextRefs,
                                modalFocusRequester = modalFocusRequester,
                                sourceType = sourceType,
                                playlistName = playlistName,
                                playlistUrl = playlistUrl,
                                epgSources = epgSources,
                                backupUrls = backupUrls,
                                xtreamUser = xtreamUser,
                                xtreamPass = xtreamPass,
                                stalkerName = stalkerName,
                                stalkerPortalUrl = stalkerPortalUrl,
                                stalkerMac = stalkerMac,
                                row = readRightFocusedRow(rightFocusedRow)
                        )
                    } else {
                        // Column 0 of a field row calls showKeyboardFor with the focused row
                        // index, so the keyboard opens only on an explicit Enter and not when a
                        // row merely gains focus.
                        showKeyboardFor(editTextRefs, context, readRightFocusedRow(rightFocusedRow))
                    }
                }
            }
            else -> consumed = false
        }
        return consumed
    }
}
