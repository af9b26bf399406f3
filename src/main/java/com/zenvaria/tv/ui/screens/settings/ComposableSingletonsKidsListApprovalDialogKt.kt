/*
 * Holds fixed composable lambdas that each render one localized Text label for the kids-list
 * approval dialog. Because they are vals in an object, each lambda is created once and the same
 * instance is reused on every recomposition.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.textPrimary

/**
 * Shared composable lambdas used by KidsListApprovalDialog.
 */
internal object `ComposableSingletons$KidsListApprovalDialogKt` {
    internal val `lambda$-1686057065`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel)
        )
    }

    internal val `lambda$-1097766958`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.rename_catalog)
        )
    }

    /**
     * The approve title, given a RowScope receiver so it can fill Row-based content.
     */
    internal val `lambda$1771011721`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.kids_list_approve_title)
        )
    }

    /**
     * Renders the same cancel label as lambda$-1686057065, but is a separate instance.
     */
    internal val `lambda$1297873366`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel)
        )
    }

    /**
     * Unlike the other lambdas, it takes no RowScope receiver and sets the color to textPrimary
     * itself instead of inheriting a content color.
     */
    internal val `lambda$-720928958`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.kids_list_approve_title),
            color = textPrimary
        )
    }

    internal val `lambda$-1104532533`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.kids_list_more_titles)
        )
    }
}
