/*
 * Shows live subtitles by hosting one media3 SubtitleView inside a full-screen Compose Box, with
 * an optional banner on top. The view is created once by buildSubtitleView. On each recomposition,
 * applySubtitleCues restyles it and replaces its cues. Both paths go through applyStyle, which
 * passes the LiveSubtitleStyle fields on to applySubtitleAppearance.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.text.Cue
import androidx.media3.ui.SubtitleView
import androidx.tv.material3.Text
import com.zenvaria.tv.ui.screens.player.applySubtitleAppearance

/**
 * Fullscreen [SubtitleView] showing the active live cue, plus an optional status
 * message pinned to the top centre.
 */
@Composable
fun LiveAiSubtitleOverlay(
    activeCue: LiveCue?,
    style: LiveSubtitleStyle,
    toast: String?,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxSize()) {
        // One SubtitleView, restyled in place and given the current cue on every update.
        AndroidView(
            factory = { ctx -> buildSubtitleView(style, ctx) },
            modifier = Modifier.fillMaxSize(),
            update = { view -> applySubtitleCues(style, activeCue, view) },
        )
        // A null toast hides the banner. How long the banner stays up is left to the caller, which
        // decides when to pass null.
        if (toast != null) {
            Text(
                text = toast,
                color = Color.White,
                fontSize = 16.sp,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 32.dp)
                    .background(Color.Black.copy(alpha = 0.65f), RoundedCornerShape(18.dp))
                    .padding(horizontal = 18.dp, vertical = 8.dp),
            )
        }
    }
}

private fun buildSubtitleView(style: LiveSubtitleStyle, context: Context): SubtitleView {
    val view = SubtitleView(context).apply {
        // The overlay never takes d-pad focus.
        isFocusable = false
    }
    // The style is applied at creation and again on every update, so the view is styled whichever
    // runs first.
    applyStyle(view, style)
    return view
}

private fun applySubtitleCues(style: LiveSubtitleStyle, activeCue: LiveCue?, view: SubtitleView) {
    // Restyling on every update lets style changes take effect without rebuilding the view.
    applyStyle(view, style)
    // Only the cue's text goes into a plain Cue; its times and rtl flag are not passed on. A null
    // cue sets an empty list, which clears the previously shown line.
    view.setCues(activeCue?.let { listOf(Cue.Builder().setText(it.text).build()) } ?: emptyList())
}

private fun applyStyle(view: SubtitleView, style: LiveSubtitleStyle) {
    applySubtitleAppearance(
        view,
        view.context,
        style.sizePreference,
        style.sizePercent,
        style.verticalPercent,
        style.color,
        style.style,
        style.font,
        false,
        false,
    )
}
