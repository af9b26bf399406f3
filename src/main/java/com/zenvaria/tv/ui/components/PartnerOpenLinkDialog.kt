/*
 * Renders one alert dialog whose message and buttons follow the failed flag. Only Cancel shows
 * while loading, Retry and Cancel show after a failure, and dismissing the dialog counts as
 * Cancel.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R

/**
 * Shown while a partner link is being resolved, and when that failed: Retry asks again, Cancel
 * drops the link.
 */
@Composable
fun PartnerOpenLinkDialog(failed: Boolean, onRetry: () -> Unit, onCancel: () -> Unit) {
    // The confirm slot draws nothing unless failed is true.
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            if (failed) TextButton(onClick = onRetry, content = PartnerOpenLinkDialogComposables.retryLabel)
        },
        dismissButton = { TextButton(onClick = onCancel, content = PartnerOpenLinkDialogComposables.cancelLabel) },
        text = { Text(stringResource(if (failed) R.string.partner_link_failed else R.string.partner_link_loading)) }
    )
}
