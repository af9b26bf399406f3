/*
 * A click callback that stores the given team as the current selection in a shared state holder.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.SportsFollow

internal class SelectTeamAction(
    private val team: SportsFollow,
    private val selected: MutableState<SportsFollow?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = team
    }
}
