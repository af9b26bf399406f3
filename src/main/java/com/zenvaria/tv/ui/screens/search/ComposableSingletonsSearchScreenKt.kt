/*
 * Holds the search screen's composable lambdas as single shared instances: a title text from the
 * search string resource, and a grid cell that centers a loading indicator.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.zenvaria.tv.R
import com.zenvaria.tv.ui.components.LoadingIndicator
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextSecondary

object ComposableSingletonsSearchScreenKt {
    /**
     * Takes no receiver, so it fits any plain composable slot; styled with secondary text color
     * and body typography.
     */
    internal val lambdaSearchTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.search),
            color = TextSecondary,
            style = ZenvariaTypography.body
        )
    }

    // Grid item shown while more results are loading.
    internal val lambdaLoadingItem: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(80.dp),
            contentAlignment = Alignment.Center
        ) {
            // The 32dp indicator sits centered in an 80dp-high full-width box, leaving 24dp above
            // and below.
            LoadingIndicator(size = 32.dp, color = Pink)
        }
    }
}
