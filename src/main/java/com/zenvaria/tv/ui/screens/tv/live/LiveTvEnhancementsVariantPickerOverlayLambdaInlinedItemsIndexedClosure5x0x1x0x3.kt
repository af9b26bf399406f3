package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/** Row content for the variant list; the first row takes the initial focus and picking closes the overlay. */
class LiveTvEnhancementsVariantPickerOverlayLambdaInlinedItemsIndexedClosure5x0x1x0x3(
    private val items: List<EnrichedChannel>,
    private val firstFocus: FocusRequester,
    private val onPick: (EnrichedChannel) -> Unit,
    private val onDismiss: () -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changedFlags: Int) {
        var dirty = changedFlags
        // Bits 6 hold the scope's change state; when the caller left them unset, compare the scope
        // here (4 means changed, 2 means same).
        if ((changedFlags and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changedFlags
        }
        // Bits 0x30 do the same for index: 32 if changed, 16 if unchanged.
        if ((changedFlags and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skipping is possible only when scope and index are both known unchanged and nothing
        // forces recomposition.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val item = items[index]
            composer.startReplaceGroup(969920849)
            // Only row 0 gets the shared requester, so the first variant takes the initial focus.
            val modifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier
            // The click lambda is rebuilt only when onPick, the item or onDismiss changes;
            // otherwise the remembered one is reused.
            val changed = composer.changed(onPick) or composer.changed(item) or composer.changed(onDismiss)
            var rememberedValue = composer.rememberedValue()
            if (changed || rememberedValue == Composer.Empty) {
                val function0: () -> Unit = {
                    onPick.invoke(item)
                    onDismiss.invoke()
                }
                composer.updateRememberedValue(function0)
                rememberedValue = function0
            }
            @Suppress("UNCHECKED_CAST")
            VariantRow(item, rememberedValue as () -> Unit, modifier, composer, 0, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

}
