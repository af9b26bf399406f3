/*
 * Gives the harness a minimal target. StartProbeRun inherits StartRun's whole run but launches
 * StartProbeActivity, binds no services, and runs on the platform Application instead of the
 * app's. StartProbeActivity shows a caption above three focusable, clickable tiles built from the
 * app's packaged colors, strings and drawables. The caption names the tile that last gained focus
 * and counts clicks, so each screenshot shows whether D-pad keys, Enter and taps arrived.
 */
package com.zenvaria.tv

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.robolectric.annotation.Config

/**
 * Runs the start harness on [StartProbeActivity] with a plain Application: it checks the harness (keys,
 * touches, screenshots, the packaged resources) without the app's own classes.
 */
@Config(application = Application::class)
class StartProbeRun : StartRun() {
    override fun launcherActivity(): Class<out Activity> = StartProbeActivity::class.java
    override fun bindServices() = Unit
}

/** A row of focusable tiles drawn with the app's packaged resources; Enter or a touch counts a click. */
class StartProbeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // remember keeps both values across recompositions. The caption reads both, so any
            // change redraws it.
            var clicks by remember { mutableIntStateOf(0) }
            var focused by remember { mutableStateOf("none") }
            val first = remember { FocusRequester() }
            Column(
                Modifier.fillMaxSize().background(colorResource(R.color.background_dark)).padding(48.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                BasicText(
                    stringResource(R.string.app_name) + " - focused: $focused, clicks: $clicks",
                    style = TextStyle(color = colorResource(R.color.text_primary), fontSize = 28.sp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                    listOf(R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3).forEachIndexed { i, icon ->
                        var hasFocus by remember { mutableStateOf(false) }
                        // Only the first tile carries the FocusRequester. Each tile draws its
                        // yellow border from its own focus flag. The caption's name is set only
                        // when focus is gained, so it keeps the last focused tile after focus
                        // leaves them all. clickable makes the tile focusable and counts both
                        // Enter and touches.
                        Box(
                            Modifier.size(160.dp)
                                .then(if (i == 0) Modifier.focusRequester(first) else Modifier)
                                .onFocusChanged { hasFocus = it.isFocused; if (it.isFocused) focused = "tile ${i + 1}" }
                                .border(6.dp, if (hasFocus) colorResource(R.color.accent_yellow) else Color.Transparent)
                                .clickable { clicks++ },
                            contentAlignment = Alignment.Center,
                        ) {
                            Image(painterResource(icon), null, Modifier.size(120.dp))
                        }
                    }
                }
            }
            // Runs once after the first composition and puts focus on tile 1, so the first D-pad
            // key has a starting point.
            LaunchedEffect(Unit) { first.requestFocus() }
        }
    }
}
