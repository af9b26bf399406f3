/*
 * Team page load state: loading, missing, or ready with the loaded page.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsTeamPage

internal sealed interface TeamPageState {
    data object Loading : TeamPageState
    data object Missing : TeamPageState
    data class Ready(val page: SportsTeamPage) : TeamPageState
}
