/*
 * Binds the navigation job and target holders, the rail focus requester and the categories
 * callback into a no-argument function that calls focusRail with them on each run.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.Job

internal class SportsGuidePaneSportsGuidePaneHeroClosure15x2x1x5x5x1x4x1(
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<String, String>?>,
    private val railFocus: FocusRequester,
    private val onOpenCategories: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The arguments match the chips closure's focusRail call exactly, so both entry points
        // reach the rail through the same focusRail path with the same shared holders.
        focusRail(
                        navigationJob = navigationJob,
                        navigationTarget = navigationTarget,
                        railFocus = railFocus,
                        onOpenCategories = onOpenCategories,
                    )
    }
}
