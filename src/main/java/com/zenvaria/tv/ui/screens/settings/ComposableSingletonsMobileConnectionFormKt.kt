/*
 * Keeps the help, cancel and confirm labels and the paste icon for the mobile connection form as
 * composable lambdas created once in this object. Text and Icon come from Compose Material3 here,
 * not the TV Material3 Text used by the kids-list dialog.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R

/**
 * Shared composable lambdas used by MobileConnectionForm.
 */
internal object `ComposableSingletons$MobileConnectionFormKt` {
    internal val `lambda$-365918570`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mobile_connection_help)
        )
    }

    /**
     * There is no receiver, so it fits a plain composable slot. contentDescription gives screen
     * readers a localized name for the icon.
     */
    internal val `lambda$1771593146`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentPaste,
            contentDescription = stringResource(R.string.settings_cd_paste)
        )
    }

    internal val `lambda$-667574039`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel)
        )
    }

    internal val `lambda$-1399768676`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.confirm)
        )
    }
}
