/*
 * Keeps two button labels, retry and cancel, as RowScope composable lambdas that read their text
 * from string resources when composed.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenvaria.tv.R

internal object PartnerOpenLinkDialogComposables {
internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.retry)
        )
    }

internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel)
        )
    }
}
