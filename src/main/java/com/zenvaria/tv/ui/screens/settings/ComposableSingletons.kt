/*
 * Holds the settings screen's fixed pieces of UI content as composable lambdas. Each is created
 * once and stored in a field, so callers can pass the same instance every time instead of building
 * a new lambda on each recomposition. Every lambda follows one pattern: it asks the Composer
 * through shouldExecute whether to run, wraps its body in optional trace events, and then either
 * emits its Text or Icon or calls skipToGroupEnd. Labels come from string resources and theme
 * colors. Lambdas typed with RowScope, BoxScope or ColumnScope fit slot parameters of those
 * layouts, and none of them uses its scope argument.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

/**
 * Acts only as a container: its nested object groups the settings lambdas, and because both are
 * Kotlin objects, each field is initialized once, when the object is first accessed.
 */
object ComposableSingletons {
    // Shared composable lambdas of the settings screen (labels, dialog buttons, back icon).
    object SettingsScreenKt {
        /**
         * Label slot showing R.string.settings_label_device_preset_name. composableLambdaInstance
         * registers the body under the integer key 1099712397, which traceEventStart also uses, so
         * each lambda here needs its own key. The first argument to shouldExecute is changed and 3
         * != 2. For example, changed = 2 gives 2 and 3 = 2, which passes false and lets the
         * composer skip. changed = 3 gives 3, which passes true. The second argument, changed and
         * 1, passes only the lowest bit.
         */
        internal val devicePresetNameLabelLambda: (Composer, Int) -> Unit =
            composableLambdaInstance(1099712397, false) { composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                    // The trace calls run only while a trace is being recorded, so normal
                    // composition pays just this check.
                    if (isTraceInProgress()) {
                        // Opens a named trace section under the lambda's key. It must be closed by
                        // the traceEventEnd below, and both calls sit behind the same
                        // isTraceInProgress check so they always pair up.
                        traceEventStart(1099712397, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$1099712397.<anonymous> (SettingsScreen.kt:4165)")
                    }
                    // The text is resolved from resources during composition, so the label follows
                    // the active locale rather than being fixed in code.
                    Text(
                        text = stringResource(R.string.settings_label_device_preset_name),
                        composer = composer,
                        changed = 0,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    // This branch is taken when shouldExecute returns false. The composer jumps
                    // past this group and keeps what it composed earlier, so no Text is emitted
                    // again.
                    composer.skipToGroupEnd()
                }
                // Unit is returned explicitly so the block's result matches the function type that
                // the cast after the closing brace asserts.
                Unit
            } as (Composer, Int) -> Unit
        /**
         * Same run, trace and skip pattern as the preset label, under key 1189184630. It shows
         * R.string.settings_label_regex_pattern.
         */
        internal val regexPatternLabelLambda: (Composer, Int) -> Unit =
            composableLambdaInstance(1189184630, false) { composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1189184630, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$1189184630.<anonymous> (SettingsScreen.kt:4179)")
                    }
                    Text(
                        text = stringResource(R.string.settings_label_regex_pattern),
                        composer = composer,
                        changed = 0,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (Composer, Int) -> Unit
        /**
         * Row-scoped button content showing R.string.connect. With a scope parameter, the skip
         * test becomes changed and 17 != 16. For example, changed = 16 gives 16, which passes
         * false and allows skipping. changed = 0 gives 0, so the body runs.
         */
        internal val connectButtonLambda: (RowScope, Composer, Int) -> Unit =
            composableLambdaInstance(-1825293141, false) { _: RowScope, composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1825293141, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$-1825293141.<anonymous> (SettingsScreen.kt:4742)")
                    }
                    // No modifier or color is passed, so this Text takes its defaults and any
                    // styling comes from the enclosing button.
                    Text(
                        text = stringResource(R.string.connect),
                        composer = composer,
                        changed = 0,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (RowScope, Composer, Int) -> Unit
        /**
         * Row-scoped R.string.cancel text, under key -1755645267. cancelBoxButtonLambda and
         * cancelDialogButtonLambda show the same string but differ in scope type, key and styling,
         * so editing one leaves the others unchanged.
         */
        internal val cancelRowButtonLambda: (RowScope, Composer, Int) -> Unit =
            composableLambdaInstance(-1755645267, false) { _: RowScope, composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1755645267, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$-1755645267.<anonymous> (SettingsScreen.kt:4746)")
                    }
                    Text(
                        text = stringResource(R.string.cancel),
                        composer = composer,
                        changed = 0,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (RowScope, Composer, Int) -> Unit
        /**
         * Title text for the MDBList connect content, read from R.string.mdblist_connect_title
         * under key -841563598.
         */
        internal val mdblistConnectTitleLambda: (Composer, Int) -> Unit =
            composableLambdaInstance(-841563598, false) { composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-841563598, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$-841563598.<anonymous> (SettingsScreen.kt:4712)")
                    }
                    Text(
                        text = stringResource(R.string.mdblist_connect_title),
                        composer = composer,
                        changed = 0,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (Composer, Int) -> Unit
        /**
         * Hint text from R.string.mdblist_key_hint, following the same pattern as the title lambda
         * above.
         */
        internal val mdblistKeyHintLambda: (Composer, Int) -> Unit =
            composableLambdaInstance(1713680901, false) { composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1713680901, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$1713680901.<anonymous> (SettingsScreen.kt:4720)")
                    }
                    Text(
                        text = stringResource(R.string.mdblist_key_hint),
                        composer = composer,
                        changed = 0,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (Composer, Int) -> Unit
        /**
         * Back arrow icon for a slot that takes no scope, so the skip test uses changed and 3 != 2
         * like the label lambdas.
         */
        internal val backIconLambda: (Composer, Int) -> Unit =
            composableLambdaInstance(1786647518, false) { composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1786647518, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$1786647518.<anonymous> (SettingsScreen.kt:5160)")
                    }
                    // The icon is fixed at 24 dp and tinted TextPrimary. Its contentDescription
                    // comes from R.string.back, giving accessibility services a localized spoken
                    // label for an otherwise text-free control.
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = stringResource(R.string.back),
                        modifier = Modifier.size(24.dp),
                        tint = TextPrimary,
                        composer = composer,
                        changed = 3456,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (Composer, Int) -> Unit
        /**
         * Box-scoped Cancel text drawn in TextSecondary, while the matching save lambdas use Pink,
         * so the two actions differ by color.
         */
        internal val cancelBoxButtonLambda: (BoxScope, Composer, Int) -> Unit =
            composableLambdaInstance(637247930, false) { _: BoxScope, composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(637247930, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$637247930.<anonymous> (SettingsScreen.kt:8399)")
                    }
                    // fillMaxWidth with centered alignment keeps the label centered across the
                    // whole box whatever its length. The 12 dp vertical padding sets the touch and
                    // focus height.
                    Text(
                        text = stringResource(R.string.cancel),
                        modifier = Modifier
                            .padding(vertical = 12.dp)
                            .fillMaxWidth(),
                        color = TextSecondary,
                        textAlign = TextAlign.Center,
                        composer = composer,
                        changed = 432,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (BoxScope, Composer, Int) -> Unit
        /**
         * Box-scoped Save text. Its layout matches cancelBoxButtonLambda, with full width, 12 dp
         * vertical padding and centered text, but it is colored Pink.
         */
        internal val saveButtonLambda: (BoxScope, Composer, Int) -> Unit =
            composableLambdaInstance(1133847537, false) { _: BoxScope, composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1133847537, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$1133847537.<anonymous> (SettingsScreen.kt:8417)")
                    }
                    Text(
                        text = stringResource(R.string.save),
                        modifier = Modifier
                            .padding(vertical = 12.dp)
                            .fillMaxWidth(),
                        color = Pink,
                        textAlign = TextAlign.Center,
                        composer = composer,
                        changed = 432,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (BoxScope, Composer, Int) -> Unit
        /**
         * Shows a fixed desktop browser user-agent string written directly in code rather than
         * read from resources, so locale does not change it.
         */
        internal val userAgentTextLambda: (Composer, Int) -> Unit =
            composableLambdaInstance(1003862489, false) { composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1003862489, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$1003862489.<anonymous> (SettingsScreen.kt:8466)")
                    }
                    // The color is TextSecondary copied at alpha 0.4, which dims the string well
                    // below the other secondary text on this screen.
                    Text(
                        text = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
                        color = TextSecondary.copy(alpha = 0.4f),
                        composer = composer,
                        changed = 390,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (Composer, Int) -> Unit
        /**
         * Its body matches cancelBoxButtonLambda exactly, but it is a separate instance under key
         * -892732435. Any styling change has to be made in both places if the two should stay the
         * same.
         */
        internal val cancelDialogButtonLambda: (BoxScope, Composer, Int) -> Unit =
            composableLambdaInstance(-892732435, false) { _: BoxScope, composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-892732435, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$-892732435.<anonymous> (SettingsScreen.kt:8496)")
                    }
                    Text(
                        text = stringResource(R.string.cancel),
                        modifier = Modifier
                            .padding(vertical = 12.dp)
                            .fillMaxWidth(),
                        color = TextSecondary,
                        textAlign = TextAlign.Center,
                        composer = composer,
                        changed = 432,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (BoxScope, Composer, Int) -> Unit
        /**
         * Same body as saveButtonLambda, held as its own instance under key 849727446. It shows
         * Pink, centered, full-width R.string.save.
         */
        internal val saveDialogButtonLambda: (BoxScope, Composer, Int) -> Unit =
            composableLambdaInstance(849727446, false) { _: BoxScope, composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(849727446, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$849727446.<anonymous> (SettingsScreen.kt:8519)")
                    }
                    Text(
                        text = stringResource(R.string.save),
                        modifier = Modifier
                            .padding(vertical = 12.dp)
                            .fillMaxWidth(),
                        color = Pink,
                        textAlign = TextAlign.Center,
                        composer = composer,
                        changed = 432,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (BoxScope, Composer, Int) -> Unit
        /**
         * Box-scoped Done text. Unlike the save and cancel lambdas, it does not fill the width.
         */
        internal val doneButtonLambda: (BoxScope, Composer, Int) -> Unit =
            composableLambdaInstance(1629219017, false) { _: BoxScope, composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1629219017, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$1629219017.<anonymous> (SettingsScreen.kt:8599)")
                    }
                    // 32 dp horizontal and 12 dp vertical padding size the button around the text,
                    // and since no color is passed, Text uses its default color.
                    Text(
                        text = stringResource(R.string.done),
                        modifier = Modifier.padding(horizontal = 32.dp, vertical = 12.dp),
                        composer = composer,
                        changed = 48,
                        changedDefault = 0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (BoxScope, Composer, Int) -> Unit
        /**
         * Emits no UI at all: only the skip check and trace bookkeeping run. This gives a slot
         * that requires content an empty body while still keeping a stable lambda instance.
         */
        internal val emptyPlaceholderLambda: (Composer, Int) -> Unit =
            composableLambdaInstance(581684440, false) { composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(581684440, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$581684440.<anonymous> (SettingsScreen.kt:10205)")
                    }
                    // traceEventEnd follows traceEventStart right away because nothing is composed
                    // between them.
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (Composer, Int) -> Unit
        /**
         * Column-scoped message shown with R.string.settings_no_categories_available, under key
         * -1998883900. The skip test is changed and 17 != 16, as in the other scoped lambdas.
         */
        internal val noCategoriesMessageLambda: (ColumnScope, Composer, Int) -> Unit =
            composableLambdaInstance(-1998883900, false) { _: ColumnScope, composer: Composer, changed: Int ->
                if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1998883900, changed, -1, "com.zenvaria.tv.ui.screens.settings.ComposableSingletons\$SettingsScreenKt.lambda\$-1998883900.<anonymous> (SettingsScreen.kt:13631)")
                    }
                    // The message is padded 16 dp on every side and drawn in TextSecondary with
                    // the ZenvariaTypography.body style. Unlike the other Text calls here, it also
                    // passes a nonzero changedDefault.
                    Text(
                        text = stringResource(R.string.settings_no_categories_available),
                        modifier = Modifier.padding(16.dp),
                        color = TextSecondary,
                        style = ZenvariaTypography.body,
                        composer = composer,
                        changed = 432,
                        changedDefault = 1572864,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            } as (ColumnScope, Composer, Int) -> Unit
    }
}
