/*
 * Renders the Live AI Subtitles on/off and auto-start rows for phone and TV settings, and routes
 * taps to one shared click handler. Each row shows preference values collected from
 * LiveAiSubsPrefs.flow. A tap launches a coroutine in a module-wide scope that reads a fresh
 * snapshot of the preferences. It then turns the feature off, toggles auto-start, or checks the
 * stored API key with GeminiSegmentEngine before turning the feature on. Toasts report the result
 * of the key check.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.zenvaria.tv.R
import com.zenvaria.tv.ui.components.MobileSettingsRow
import com.zenvaria.tv.ui.components.SettingsToggleRow
import com.zenvaria.tv.ui.screens.tv.live.aisubs.GeminiSegmentEngine
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsPrefs
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsSettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Row indices of the Live AI Subtitles settings section, shared by the phone and
 * TV settings screens: 51 is the main toggle, 52 the auto-start toggle. Click
 * handlers read the current preference state when invoked.
 */
val LIVE_AI_SUBS_ROWS: List<Int> = listOf(51, 52)

/**
 * Phone rows: the main Live AI Subtitles toggle followed by the auto-start toggle.
 */
@Composable
fun LiveAiSubsMobileRows() {
    val context = LocalContext.current
    val settings = rememberLiveAiSubsSettings()
    val stateText = stringResource(if (settings.enabled) R.string.on else R.string.off)
    // Keyed only on context, so the lambda stays the same across recompositions; it captures no
    // settings because the handler reads current preferences itself.
    val mainRow = remember(context) { { onLiveAiSubsRowClick(context, 51) } }
    MobileSettingsRow(
        title = stringResource(R.string.live_ai_subs_title),
        description = stringResource(R.string.live_ai_subs_desc),
        summary = stateText,
        enabled = settings.enabled,
        onClick = mainRow,
    )
    // Auto-start reads On only when both flags are set, e.g. enabled=false with autoStart=true
    // still shows Off.
    val autoStartText = stringResource(
        if (settings.enabled && settings.autoStart) R.string.on else R.string.off
    )
    MobileSettingsRow(
        title = stringResource(R.string.live_ai_subs_auto_title),
        description = stringResource(R.string.live_ai_subs_auto_desc),
        summary = autoStartText,
        enabled = settings.enabled && settings.autoStart,
        isSubOption = settings.enabled,
        showDivider = false,
        onClick = remember(context) { { onLiveAiSubsRowClick(context, 52) } },
    )
}

/**
 * TV row for the given index: the main toggle or the auto-start toggle.
 */
@Composable
fun LiveAiSubsTvRow(row: Int, isFocused: Boolean, modifier: Modifier) {
    val context = LocalContext.current
    val settings = rememberLiveAiSubsSettings()
    // Any index other than 51 or 52 renders nothing.
    when (row) {
        51 -> SettingsToggleRow(
            title = stringResource(R.string.live_ai_subs_title),
            subtitle = stringResource(R.string.live_ai_subs_desc),
            isChecked = settings.enabled,
            isFocused = isFocused,
            onCheckedChange = remember(context) { { _: Boolean -> onLiveAiSubsRowClick(context, 51) } },
            modifier = modifier,
        )
        // The Boolean passed by the toggle is ignored; the handler flips the stored value instead.
        52 -> SettingsToggleRow(
            title = stringResource(R.string.live_ai_subs_auto_title),
            subtitle = stringResource(R.string.live_ai_subs_auto_desc),
            isChecked = settings.enabled && settings.autoStart,
            isFocused = isFocused,
            onCheckedChange = remember(context) { { _: Boolean -> onLiveAiSubsRowClick(context, 52) } },
            // De-emphasized while the main toggle is off.
            modifier = if (settings.enabled) modifier else modifier.alpha(0.4f),
        )
    }
}

/**
 * The scope is never cancelled, so a key check keeps running after the screen leaves composition.
 * SupervisorJob keeps one failed launch from cancelling later ones, and the Main dispatcher lets
 * the toasts run on the UI thread.
 */
private val actionScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

fun onLiveAiSubsRowClick(context: Context, index: Int) {
    // The application context is captured instead of the composable's context, so the coroutine
    // does not hold on to an Activity.
    val appContext = context.applicationContext
    actionScope.launch {
        // first() takes one snapshot, so the toggle acts on the latest stored state rather than on
        // possibly stale composed values.
        val settings = LiveAiSubsPrefs.flow(appContext).first()
        when (index) {
            51 -> if (settings.enabled) {
                LiveAiSubsPrefs.setEnabled(appContext, false)
            } else {
                enableAfterKeyCheck(appContext, settings)
            }
            // Auto-start taps are ignored while the main toggle is off.
            52 -> if (settings.enabled) {
                LiveAiSubsPrefs.setAutoStart(appContext, !settings.autoStart)
            }
        }
    }
}

private suspend fun enableAfterKeyCheck(context: Context, settings: LiveAiSubsSettings) {
    if (!settings.hasKey) {
        toast(context, R.string.live_ai_subs_needs_key)
        return
    }
    // The engine gets a provider that returns the same key it is asked to validate.
    val engine = GeminiSegmentEngine({ settings.apiKey })
    // validateKey has three outcomes, and only false leaves the feature disabled.
    when (engine.validateKey(settings.apiKey)) {
        true -> {
            toast(context, R.string.live_ai_subs_key_valid)
            LiveAiSubsPrefs.setEnabled(context, true)
        }
        // A rejected key changes no preference.
        false -> toast(context, R.string.live_ai_subs_key_rejected)
        // The key could not be checked; enable anyway.
        null -> {
            toast(context, R.string.live_ai_subs_key_unchecked)
            LiveAiSubsPrefs.setEnabled(context, true)
        }
    }
}

private fun toast(context: Context, resId: Int) {
    Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show()
}

@Composable
private fun rememberLiveAiSubsSettings(): LiveAiSubsSettings {
    val context = LocalContext.current
    // Remembered so each recomposition reuses the same flow and does not restart collection.
    val flow = remember(context) { LiveAiSubsPrefs.flow(context.applicationContext) }
    // Until the first value arrives, the rows render a default LiveAiSubsSettings.
    return flow.collectAsState(initial = LiveAiSubsSettings()).value
}
