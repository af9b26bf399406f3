/*
 * Packs a navigation job holder, a pending navigation target, the rail's focus requester and a
 * categories callback into a no-argument function that forwards them to focusRail.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.Job

internal class SportsGuidePaneSportsGuidePaneChipsClosure15x2x1x5x5x1x5x1(
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<String, String>?>,
    private val railFocus: FocusRequester,
    private val onOpenCategories: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Each call passes the same MutableState holders, so focusRail reads the job and target
        // values current at call time.
        focusRail(
                    navigationJob = navigationJob,
                    navigationTarget = navigationTarget,
                    railFocus = railFocus,
                    onOpenCategories = onOpenCategories,
                )
    }
}
