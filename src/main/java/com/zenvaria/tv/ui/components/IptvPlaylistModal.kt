/*
 * Holds the helper logic behind the IPTV playlist modal: plain read and write accessors for its
 * remembered state, the right pane's row layout for each source type, keyboard and focus handling
 * for the field EditTexts, clipboard paste, and the final save. A right-pane row index is used
 * three ways: as the focus position, as the index into the EditText list, and as the index into
 * the text states of the chosen source type. The row just after the last field is the actions row.
 * Paste writes the clipboard text into both a row's state and its EditText, then gives the focus
 * back to the modal. Save closes the keyboard, reports the connection limit when asked to, and
 * passes the collected values and import toggles to one of two callbacks.
 */
package com.zenvaria.tv.ui.components

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.ClipboardManager
import com.zenvaria.tv.data.repository.IptvConnectionLimit

/** The pane of the IPTV playlist modal that holds the D-pad focus. */
internal enum class ActivePane {
    /** The source-type strip, the import toggles and the account tiles. */
    LEFT,

    /** The field rows of the chosen source type and the actions row below them. */
    RIGHT
}

// State of the modal, read and written through its remembered holders.
internal fun readActivePane(state: MutableState<ActivePane>): ActivePane = state.value
internal fun writeActivePane(state: MutableState<ActivePane>, value: ActivePane) { state.value = value }
/**
 * Each focus position lives in its own MutableIntState, and these pairs only go through intValue.
 * Nothing here checks the range, so callers must keep the left index within the strip, toggles and
 * tiles, and the right row within 0..actionsRow.
 */
internal fun readLeftFocusedIndex(state: MutableIntState): Int = state.intValue
internal fun writeLeftFocusedIndex(state: MutableIntState, value: Int) { state.intValue = value }
/**
 * Rows 0 until actionsRow are fields, and actionsRow itself is the cancel/save row. For M3U, rows
 * 0–3 are fields and row 4 holds the actions.
 */
internal fun readRightFocusedRow(state: MutableIntState): Int = state.intValue
internal fun writeRightFocusedRow(state: MutableIntState, value: Int) { state.intValue = value }
internal fun readRightFocusedColumn(state: MutableIntState): Int = state.intValue
internal fun writeRightFocusedColumn(state: MutableIntState, value: Int) { state.intValue = value }
internal fun readSourceType(state: MutableState<IptvSourceType>): IptvSourceType = state.value
internal fun writeSourceType(state: MutableState<IptvSourceType>, value: IptvSourceType) { state.value = value }
internal fun readImportLiveTv(state: MutableState<Boolean>): Boolean = state.value
internal fun writeImportLiveTv(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readImportVod(state: MutableState<Boolean>): Boolean = state.value
internal fun writeImportVod(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readImportSeries(state: MutableState<Boolean>): Boolean = state.value
internal fun writeImportSeries(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readPhoneRevealed(state: MutableState<Boolean>): Boolean = state.value
internal fun writePhoneRevealed(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * The field rows of each source type, in right-pane order; a row's index is also the index of
 * its EditText. M3U: name, playlist address, guide addresses, backup addresses. Xtream: name,
 * server, user, password, guide addresses, backup addresses. Stalker: name, portal, MAC.
 */
private fun fieldRowCount(sourceType: IptvSourceType): Int = when (sourceType) {
    IptvSourceType.M3U -> 4
    // These counts must equal the list lengths in rowStates. Paste finds a row's text state by the
    // same index, so a mismatch would write into the wrong field or into none.
    IptvSourceType.XTREAM -> 6
    IptvSourceType.STALKER -> 3
}

/** The actions row (cancel, save) below the field rows of the chosen source type. */
internal fun actionsRow(sourceType: MutableState<IptvSourceType>): Int = fieldRowCount(readSourceType(sourceType))

/** Every field row but the name has a paste button beside it. */
internal fun hasPasteButton(sourceType: MutableState<IptvSourceType>, row: Int): Boolean =
    row in 1 until actionsRow(sourceType)

/**
 * Uses View.hasFocus, which is also true when a focused view sits inside the EditText. An empty
 * list gives false.
 */
internal fun anyEditTextFocused(editTextRefs: List<EditText>): Boolean = editTextRefs.any { it.hasFocus() }

/**
 * Hides the keyboard and takes the focus from every field; on a TV the focus goes back to the
 * modal, so the D-pad keeps reaching its key handler.
 */
internal fun hideKeyboardAll(
    context: Context,
    editTextRefs: List<EditText>,
    isTvLayout: Boolean,
    returnFocusToDialog: () -> Unit,
    view: View
) {
    // The safe cast leaves imm null if the service is unavailable. The hide calls are then
    // skipped, but every field still loses its focus.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    editTextRefs.forEach { editText ->
        imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        // Clearing focus also stops the field from taking the D-pad keys the modal's handler
        // expects.
        editText.clearFocus()
    }
    // A second hide through the host view's window token closes the keyboard even when the
    // EditText list is empty.
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
    // On touch layouts nothing is refocused, so no view is left holding focus.
    if (isTvLayout) returnFocusToDialog()
}

/** Focuses the field of [row] and opens the keyboard for it. */
internal fun showKeyboardFor(editTextRefs: List<EditText>, context: Context, row: Int) {
    // A row with no EditText, such as the actions row, does nothing.
    val editText = editTextRefs.getOrNull(row) ?: return
    // The field must hold focus before showSoftInput, because the input method serves the focused
    // view. SHOW_IMPLICIT is only a request that the keyboard may ignore.
    editText.requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

/** The text state of each field row of [sourceType], in row order. */
private fun rowStates(
    sourceType: IptvSourceType,
    playlistName: MutableState<String>,
    playlistUrl: MutableState<String>,
    epgSources: MutableState<String>,
    backupUrls: MutableState<String>,
    xtreamUser: MutableState<String>,
    xtreamPass: MutableState<String>,
    stalkerName: MutableState<String>,
    stalkerPortalUrl: MutableState<String>,
    stalkerMac: MutableState<String>
): List<MutableState<String>> = when (sourceType) {
    IptvSourceType.M3U -> listOf(playlistName, playlistUrl, epgSources, backupUrls)
    // M3U and Xtream share the name, address, guide and backup states, so switching between the
    // two keeps those entries. Xtream's server row writes playlistUrl. Stalker uses its own three
    // states.
    IptvSourceType.XTREAM -> listOf(playlistName, playlistUrl, xtreamUser, xtreamPass, epgSources, backupUrls)
    IptvSourceType.STALKER -> listOf(stalkerName, stalkerPortalUrl, stalkerMac)
}

/** Puts the clipboard's text into the field of [row] and gives the focus back to the modal. */
internal fun pasteClipboardIntoRow(
    clipboard: ClipboardManager,
    editTextRefs: List<EditText>,
    modalFocusRequester: FocusRequester,
    sourceType: MutableState<IptvSourceType>,
    playlistName: MutableState<String>,
    playlistUrl: MutableState<String>,
    epgSources: MutableState<String>,
    backupUrls: MutableState<String>,
    xtreamUser: MutableState<String>,
    xtreamPass: MutableState<String>,
    stalkerName: MutableState<String>,
    stalkerPortalUrl: MutableState<String>,
    stalkerMac: MutableState<String>,
    row: Int
) {
    // A null clipboard or whitespace-only text becomes empty and leaves the field untouched.
    // Surrounding blanks are dropped, so "  abc\n" pastes as "abc".
    val text = clipboard.getText()?.text?.trim().orEmpty()
    if (text.isEmpty()) return
    // A row outside the chosen type's list returns without a change. Row 0, the name, is accepted
    // here even though it has no paste button.
    val state = rowStates(
        readSourceType(sourceType), playlistName, playlistUrl, epgSources, backupUrls,
        xtreamUser, xtreamPass, stalkerName, stalkerPortalUrl, stalkerMac
    ).getOrNull(row) ?: return
    // Both the Compose state and the view are written, so the value that is saved matches the text
    // on screen.
    state.value = text
    editTextRefs.getOrNull(row)?.let { editText ->
        editText.setText(text)
        // Puts the cursor after the pasted text, at index text.length.
        editText.setSelection(text.length)
    }
    // Returning focus to the modal lets the D-pad keep moving through the rows after a paste.
    modalFocusRequester.requestFocus()
}

/**
 * Saves the source the modal describes: its connection limit first when the modal offers one,
 * then a Stalker portal, or an M3U playlist or Xtream account with its backup addresses.
 */
internal fun saveSource(
    addsConnectionLimit: Boolean,
    onNewSourceConnectionLimit: (IptvConnectionLimit) -> Unit,
    onSaveStalker: (String, String, String, Boolean, Boolean, Boolean) -> Unit,
    onSaveM3uOrXtream: (String, String, String, String, String, Boolean, Boolean, Boolean, String) -> Unit,
    context: Context,
    editTextRefs: List<EditText>,
    isTvLayout: Boolean,
    returnFocusToDialog: () -> Unit,
    view: View,
    newSourceConnectionLimit: MutableState<IptvConnectionLimit>,
    sourceType: MutableState<IptvSourceType>,
    stalkerName: MutableState<String>,
    stalkerPortalUrl: MutableState<String>,
    stalkerMac: MutableState<String>,
    importLiveTv: MutableState<Boolean>,
    importVod: MutableState<Boolean>,
    importSeries: MutableState<Boolean>,
    playlistName: MutableState<String>,
    playlistUrl: MutableState<String>,
    xtreamUser: MutableState<String>,
    xtreamPass: MutableState<String>,
    epgSources: MutableState<String>,
    backupUrls: MutableState<String>
) {
    // The keyboard is closed and the fields are unfocused before any callback runs.
    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
    // This runs before the save callbacks, so whatever the limit handler records is already in
    // place when a save handler runs.
    if (addsConnectionLimit) onNewSourceConnectionLimit(newSourceConnectionLimit.value)
    // The three import toggles are read once and passed unchanged to whichever save callback
    // matches the source type.
    val live = readImportLiveTv(importLiveTv)
    val vod = readImportVod(importVod)
    val series = readImportSeries(importSeries)
    when (readSourceType(sourceType)) {
        IptvSourceType.STALKER ->
            onSaveStalker(stalkerName.value, stalkerPortalUrl.value, stalkerMac.value, live, vod, series)
        // M3U puts empty strings in the user and password slots, so one callback serves both M3U
        // and Xtream. The backup addresses always go in the last slot.
        IptvSourceType.M3U ->
            onSaveM3uOrXtream(playlistName.value, playlistUrl.value, "", "", epgSources.value, live, vod, series, backupUrls.value)
        IptvSourceType.XTREAM ->
            onSaveM3uOrXtream(
                playlistName.value, playlistUrl.value, xtreamUser.value, xtreamPass.value, epgSources.value,
                live, vod, series, backupUrls.value
            )
    }
}
