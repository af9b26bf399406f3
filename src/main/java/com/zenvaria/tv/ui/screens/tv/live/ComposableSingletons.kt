/*
 * Holds fixed composable lambdas for three live-TV screens: picker icons, a "watch live" label,
 * and the sports guide pane's titles, placeholders and standings header. Each internal val is
 * created once in its object and delegates to a private composable that captures nothing, so
 * callers get the same instance on every access. The receiver type of each lambda shows where it
 * can be passed: RowScope lambdas fill a row-scoped content slot, and LazyItemScope lambdas fill a
 * lazy list item. All visible text except the standings captions comes from string resources, so
 * it follows the device locale.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text as TvText

import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.ZenvariaTypography

object `ComposableSingletons$MultiviewPickerKt` {

    internal val `lambda$1980845516`: @Composable () -> Unit = { folderIcon() }

    internal val `lambda$_1335773653`: @Composable () -> Unit = { chevronIcon() }

    internal val `lambda$_2002015573`: @Composable () -> Unit = { backIcon() }

    @Composable
    private fun folderIcon() {
        // A null content description marks the icon as decorative for accessibility services; its
        // 22dp size matches the back icon.
        Icon(Icons.Default.Folder, null, Modifier.size(22.dp), LiveColors.fgDim)
    }

    @Composable
    private fun chevronIcon() {
        // Tint is passed by name because the modifier is skipped, so this chevron keeps Icon's
        // default size.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = LiveColors.fgDim)
    }

    @Composable
    private fun backIcon() {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(22.dp), LiveColors.fgDim)
    }
}

object `ComposableSingletons$ProgrammeInfoKt` {

    internal val `lambda$905552726`: @Composable RowScope.() -> Unit = { watchLiveLabel() }

    @Composable
    private fun watchLiveLabel() {
        // White text in button typography, drawn inside a RowScope slot supplied by the caller.
        TvText(stringResource(R.string.epg_watch_live), color = Color.White, style = ZenvariaTypography.button)
    }
}

object `ComposableSingletons$SportsGuidePaneKt` {

    internal val `lambda$938457532`: @Composable LazyItemScope.() -> Unit = { loadingRow() }

    internal val `lambda$1579981181`: @Composable RowScope.() -> Unit = { noDetailsText() }

    internal val `lambda$_1665649100`: @Composable LazyItemScope.() -> Unit = { scorePerPeriodTitle() }

    /**
     * This lambda and the one for standings draw the same string, so changing that message means
     * editing both functions.
     */
    internal val `lambda$952823769`: @Composable RowScope.() -> Unit = { hiddenDetailsText() }

    internal val `lambda$2061345973`: @Composable LazyItemScope.() -> Unit = { formTitle() }

    internal val `lambda$1493373750`: @Composable LazyItemScope.() -> Unit = { headToHeadTitle() }

    internal val `lambda$_751092900`: @Composable RowScope.() -> Unit = { standingsHiddenText() }

    internal val `lambda$1903295579`: @Composable LazyItemScope.() -> Unit = { standingsHeaderRow() }

    // Column captions of the standings table
    @Composable
    private fun standingsHeaderRow() {
        // These captions are literal strings, so unlike the other texts here they do not change
        // with the locale.
        StandingRow("#", "", listOf("P", "W", "D", "L", "+/-", "Pts"), false, true)
    }

    @Composable
    private fun hiddenDetailsText() {
        Text(stringResource(R.string.sports_details_hidden), color = LiveColors.fgDim, fontSize = 12.sp)
    }

    @Composable
    private fun formTitle() {
        GameInfoTitle(stringResource(R.string.sports_form))
    }

    @Composable
    private fun loadingRow() {
        Row(
            modifier = Modifier.padding(vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The row centres the 18dp spinner vertically against the 12sp label, and the label's
            // 10dp start padding separates the two.
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = liveAccent(), strokeWidth = 2.dp)
            Text(
                stringResource(R.string.sports_details_loading),
                modifier = Modifier.padding(start = 10.dp),
                color = LiveColors.fgDim,
                fontSize = 12.sp
            )
        }
    }

    @Composable
    private fun headToHeadTitle() {
        GameInfoTitle(stringResource(R.string.sports_head_to_head))
    }

    @Composable
    private fun scorePerPeriodTitle() {
        GameInfoTitle(stringResource(R.string.sports_score_per_period))
    }

    @Composable
    private fun noDetailsText() {
        // Shown when there are no details, as opposed to the hidden-details text used elsewhere in
        // this object.
        Text(stringResource(R.string.sports_details_none), color = LiveColors.fgDim, fontSize = 12.sp)
    }

    @Composable
    private fun standingsHiddenText() {
        Text(stringResource(R.string.sports_details_hidden), color = LiveColors.fgDim, fontSize = 12.sp)
    }
}
