/*
 * Builds the dialogs for reviewing a kids list: an options dialog for one catalog, an options
 * dialog for the whole list, and a paged list of titles read from KidsListApprovalUi. The dialogs
 * keep no state of their own apart from remembered FocusRequesters; all data comes in as
 * parameters and every choice goes out through a callback. FocusDialogItem is the shared focus
 * step: each dialog creates a remembered requester, attaches it to a button with focusRequester,
 * and then calls FocusDialogItem with that requester in the same branch.
 */
@file:JvmName("KidsListApprovalDialogKt")

package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button as TvButton
import androidx.tv.material3.Text as TvText

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.util.LocalDeviceType

/**
 * Runs the focus effect for [requester], restarted whenever the window's focus state changes.
 */
@Composable
internal fun FocusDialogItem(requester: FocusRequester) {
    // Used as a key below, so the effect starts again whenever the window gains or loses focus,
    // not only when the requester changes.
    val windowFocused = LocalWindowInfo.current.isWindowFocused
    LaunchedEffect(
        windowFocused,
        requester,
        KidsListApprovalDialogFocusDialogItemClosure1x1(windowFocused, requester),
    )
}

/**
 * Options for one catalog of the kids list: toggle its approval or rename it.
 */
@Composable
internal fun KidsCatalogOptionsDialog(
    catalogName: String,
    isApproved: Boolean,
    onRenameCatalog: () -> Unit,
    onToggleApproval: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered so one requester survives recompositions; only the TV branch attaches it.
    val confirm = remember { FocusRequester() }
    // Chooses between Material3 widgets for touch devices and tv.material3 widgets for remote
    // navigation.
    val isTouch = LocalDeviceType.current.isTouchDevice
    // The label names the action the toggle would take: an approved catalog shows the unapprove
    // text, an unapproved one the approve text.
    val confirmLabel =
        stringResource(
            when {
                isApproved -> R.string.kids_catalog_unapprove
                else -> R.string.kids_catalog_approve
            },
        )
    val renameLabel = stringResource(R.string.rename_catalog)
    val cancelLabel = stringResource(R.string.cancel)
    // A dismiss request and the button in the confirm slot both call only onDismiss, so the
    // confirm slot acts as cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            when {
                isTouch -> {
                    TextButton(
                        onClick = onDismiss,
                    ) { Text(cancelLabel) }
                }
                else -> {
                    TvButton(onClick = onDismiss) { TvText(cancelLabel) }
                }
            }
        },
        title = {
            TvText(
                catalogName,
                color = com.zenvaria.tv.ui.theme.TextPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The body text follows the same flag: a note on the approved state, or an
                // explanation when not yet approved.
                TvText(
                    text =
                        stringResource(
                            when {
                                isApproved -> R.string.kids_catalog_approved_state
                                else -> R.string.kids_catalog_explain
                            },
                        ),
                    color = com.zenvaria.tv.ui.theme.TextSecondary,
                )
                // Only the TV branch moves focus; on touch devices no button requests focus.
                when {
                    isTouch -> {
                        // Clicking only calls onToggleApproval; the dialog stays open unless the
                        // caller changes its state.
                        Button(onClick = onToggleApproval, modifier = Modifier.fillMaxWidth()) { Text(confirmLabel) }

                        OutlinedButton(onClick = onRenameCatalog, modifier = Modifier.fillMaxWidth()) {
                            Text(renameLabel)
                        }
                    }
                    else -> {
                        // This toggle button holds the confirm requester, so it is the button
                        // FocusDialogItem focuses.
                        TvButton(
                            onClick = onToggleApproval,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .focusRequester(confirm),
                        ) { TvText(confirmLabel) }
                        TvButton(
                            onClick = onRenameCatalog,
                            modifier = Modifier.fillMaxWidth(),
                        ) { TvText(renameLabel) }
                        // Called in the same branch that attaches confirm, so focus is only
                        // requested when the requester is attached to a node.
                        FocusDialogItem(confirm)
                    }
                }
            }
        },
        shape = RoundedCornerShape(12.dp),
        containerColor = com.zenvaria.tv.ui.theme.BackgroundElevated,
    )
}

/**
 * Offers two actions for the whole list, pin-and-edit or add recommendations, with focus on the
 * first when the dialog opens.
 */
@Composable
internal fun KidsListOptionsDialog(
    listName: String,
    onPinAndEdit: () -> Unit,
    onAddRecommendations: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Attached to the pin-and-edit button below and passed to FocusDialogItem after it.
    val save = remember { FocusRequester() }
    // A dismiss request and the confirm slot button both only call onDismiss; neither action
    // button closes the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TvButton(onClick = onDismiss) { TvText("") }
        },
        title = {
            TvText(
                listName,
                color = com.zenvaria.tv.ui.theme.TextPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                TvButton(
                    onClick = onPinAndEdit,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .focusRequester(save),
                ) { TvText("") }
                TvButton(
                    onClick = onAddRecommendations,
                    modifier = Modifier.fillMaxWidth(),
                ) { TvText("") }
                FocusDialogItem(save)
            }
        },
        shape = RoundedCornerShape(12.dp),
        containerColor = com.zenvaria.tv.ui.theme.BackgroundElevated,
    )
}

/**
 * Lists the titles of ui.catalog, shows loading, error and empty states, and lets the user toggle
 * each item or fetch the next page through onLoadMore.
 */
@Composable
internal fun KidsListTitleDialog(
    ui: KidsListApprovalUi,
    actionError: String?,
    onToggle: (MediaItem) -> Unit,
    onLoadMore: () -> Unit,
    onDismiss: () -> Unit,
) {
    // listFocus goes to the item rows and to the load-more button; closeFocus goes to the close
    // button.
    val listFocus = remember { FocusRequester() }
    val closeFocus = remember { FocusRequester() }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TvButton(
                onClick = onDismiss,
                modifier = Modifier.focusRequester(closeFocus),
            ) { TvText("") }
            if (!ui.loading && ui.items.isEmpty() && ui.nextOffset == null) {
                // Focus goes to close only when nothing more can appear: not loading, no items,
                // and no next page.
                FocusDialogItem(closeFocus)
            }
        },
        title = { TvText("") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                TvText(
                    ui.catalog.title,
                    color = com.zenvaria.tv.ui.theme.TextSecondary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // A non-null actionError is shown and also hides the empty message below.
                if (actionError != null) {
                    TvText(actionError, color = com.zenvaria.tv.ui.theme.ErrorRed)
                }
                // The bar shows during any load, whether the list is empty or a later page is on
                // its way.
                if (ui.loading) {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
                // The empty message needs every final condition at once; for example a null
                // nextOffset with zero items while loading still shows only the bar.
                if (!ui.loading && ui.items.isEmpty() && ui.nextOffset == null && actionError == null) {
                    TvText(
                        stringResource(R.string.kids_list_approval_empty),
                        color = com.zenvaria.tv.ui.theme.TextSecondary,
                    )
                }
                // Height is capped at 320dp, so a long list scrolls inside the dialog instead of
                // growing it.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Read once here so the count, keys and rows all index the same list.
                    val mediaItems = ui.items
                    // Each key joins mediaType and id with a slash, so two items with the same
                    // type and id would produce a duplicate key, which LazyColumn rejects.
                    items(
                        mediaItems.size,
                        KidsListApprovalDialogKidsListTitleDialogLambdaInlinedItemsIndexedDefaultClosure3x0x0x0x1(
                            { _: Int, item: MediaItem -> "${item.mediaType}/${item.id}" },
                            mediaItems,
                        ),
                        KidsListApprovalDialogKidsListTitleDialogLambdaInlinedItemsIndexedDefaultClosure3x0x0x0x2(
                            mediaItems,
                        ),
                    ) { index ->
                        KidsListApprovalDialogKidsListTitleDialogLambdaInlinedItemsIndexedDefaultClosure3x0x0x0x3(
                            mediaItems,
                            onToggle,
                            listFocus,
                            ui,
                        )(this, index)
                    }
                    // A null nextOffset means there is no further page, so the load-more entry is
                    // left out.
                    if (ui.nextOffset != null) {
                        // Loads the next page; takes focus while nothing is listed yet.
                        item(key = "more") {
                            // Disabled while ui.loading is true, so onLoadMore cannot fire again
                            // until the current load ends.
                            TvButton(
                                onClick = onLoadMore,
                                enabled = !ui.loading,
                                modifier =
                                    Modifier.fillMaxWidth().then(
                                        if (ui.items.isEmpty()) {
                                            // The requester is attached only while no rows exist;
                                            // once items arrive, this button no longer holds
                                            // listFocus.
                                            Modifier.focusRequester(listFocus)
                                        } else {
                                            Modifier
                                        },
                                    ),
                            ) { TvText("") }
                            // With an empty list, a next page and no load running, the load-more
                            // button is the only thing to focus, so it takes focus.
                            if (ui.items.isEmpty() && !ui.loading) {
                                FocusDialogItem(listFocus)
                            }
                        }
                    }
                }
            }
        },
        shape = RoundedCornerShape(12.dp),
        containerColor = com.zenvaria.tv.ui.theme.BackgroundElevated,
    )
}
