package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import unnamed.ColorStop
import unnamed.FailureCallback
import unnamed.FunctionReferenceAdapter
import unnamed.ParcelWriter

/**
 * Adapts leaveCards to a no-argument callback, carrying the categories callback and the two
 * navigation states it needs; the reference metadata names leaveCards with that three-argument
 * signature.
 */
internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x13x1(
    private val onOpenCategories: () -> Unit,
    private val navigationJob: MutableState<FailureCallback?>,
    private val navigationTarget: MutableState<ColorStop?>
) : FunctionReferenceAdapter(
    0,
    ParcelWriter::class.java,
    "leaveCards",
    "SportsGuidePane\$leaveCards(Lkotlin/jvm/functions/Function0;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V",
    0
), () -> Unit {
    override fun invoke() {
        // Delegates with the captured values unchanged.
        leaveCards(onOpenCategories, navigationJob, navigationTarget)
    }
}
