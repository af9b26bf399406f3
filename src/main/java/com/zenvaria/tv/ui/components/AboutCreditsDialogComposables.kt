/*
 * Stores composable lambdas that each render one Text inside a RowScope, the receiver type
 * Material 3 buttons use for their content.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenvaria.tv.R

internal object AboutCreditsDialogComposables {
internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.close)
        )
    }

internal val creditsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.credits_and_copyright)
        )
    }

/**
 * Unlike the other two labels, this text is a literal rather than a string resource, so it reads
 * the same in every locale.
 */
internal val sportsDbLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "TheSportsDB"
        )
    }
}
