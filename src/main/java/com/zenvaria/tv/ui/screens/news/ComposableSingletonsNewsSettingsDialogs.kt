/*
 * Holds a fixed list-item composable that shows the localized no-sources message as dimmed 14sp
 * white text with 12dp padding.
 */
package com.zenvaria.tv.ui.screens.news

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.zenvaria.tv.R

/**
 * As an object, it creates each lambda once, and every caller shares that same instance across
 * recompositions.
 */
internal object ComposableSingletonsNewsSettingsDialogsKt {
    /** List item shown when there are no news sources. */
    val noSourcesItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.news_no_sources),
            Modifier.padding(12.dp),
            Color.White.copy(alpha = 0.6f),
            14.sp,
        )
    }
}
