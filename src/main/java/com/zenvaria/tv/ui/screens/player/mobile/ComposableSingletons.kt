/*
 * Fixed composable content for the mobile player panels: section headers, empty-list placeholders
 * and button labels, each read from string resources when composed. The LazyItemScope lambdas
 * serve as lazy-list item content and the RowScope ones fill row-shaped slots such as button
 * content. None captures state, so each val is a single shared instance that callers can pass
 * unchanged on every recomposition.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R

object `ComposableSingletons$MobilePlayerPanelsKt` {
    /**
     * Tracks header with no leading spacer, so it suits the first item of a list.
     */
    internal val `lambda$_1278024532`: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(stringResource(R.string.mplayer_section_tracks))
    }

    /**
     * Bold label in an opaque fixed color, which sets it apart from the reset and cancel labels
     * drawn in 65% white.
     */
    internal val `lambda$_1331057932`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mplayer_apply),
            color = Color(0xFFFFB300),
            fontWeight = FontWeight.Bold
        )
    }

    // Shown when there are no audio tracks to choose from
    internal val `lambda$_1004318927`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mplayer_default_audio_track),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = MobilePlayerTokens.inkSecondary,
            fontSize = 13.5.sp
        )
    }

    /**
     * The 6dp spacer separates this languages header from the items above it.
     */
    internal val `lambda$_1950082593`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(6.dp))
        SectionHeader(stringResource(R.string.settings_section_languages))
    }

    /**
     * Same output as the lambda at the later settings entry, but a separate instance, so each
     * panel keeps its own.
     */
    internal val `lambda$648326869`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(6.dp))
        SectionHeader(stringResource(R.string.mplayer_section_settings))
    }

    /**
     * Uses the same padding, color and 13.5sp size as the audio placeholder, so both empty states
     * look alike.
     */
    internal val `lambda$_674140680`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mplayer_no_subtitles),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = MobilePlayerTokens.inkSecondary,
            fontSize = 13.5.sp
        )
    }

    /**
     * Alpha 0.65 dims this label below the apply label.
     */
    internal val `lambda$_1352943846`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mplayer_reset_zero),
            color = Color.White.copy(alpha = 0.65f)
        )
    }

    /**
     * Styled exactly like the reset label.
     */
    internal val `lambda$_1135024303`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            color = Color.White.copy(alpha = 0.65f)
        )
    }

    /**
     * Video header with no spacer, for the top of its list.
     */
    internal val `lambda$1296893542`: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(stringResource(R.string.mplayer_section_video))
    }

    internal val `lambda$1509478240`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(6.dp))
        SectionHeader(stringResource(R.string.mplayer_section_settings))
    }

    /**
     * Playback header with no spacer.
     */
    internal val `lambda$2091470508`: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(stringResource(R.string.settings_section_playback))
    }
}
