/*
 * A no-argument callback that forwards to leaveCards with the categories callback and the shared
 * navigation job and target it captured.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x4x1(
    private val onOpenCategories: () -> Unit,
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<String, String>?>
) : () -> Unit {
    override fun invoke() {
        leaveCards(onOpenCategories, navigationJob, navigationTarget)
    }
}
