/*
 * When invoked, opens the details sheet for one event by handing the navigation job, the target,
 * the return focus, the sheet flags, the event and this card's requester to openSheet.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.Job

/**
 * Keeps no logic of its own; each field is forwarded unchanged, in the order openSheet's
 * parameters expect.
 */
class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x5x1(
    private val event: SportsGuideEvent,
    private val requester: FocusRequester,
    private val navigationJobState: MutableState<Job?>,
    private val navigationTargetState: MutableState<Pair<String, String>?>,
    private val returnFocusState: MutableState<FocusRequester?>,
    private val showDetailsState: MutableState<Boolean>,
    private val selectedState: MutableState<SportsGuideEvent?>
) : Function0<Unit> {
    override fun invoke() {
        openSheet(
            navigationJobState,
            navigationTargetState,
            returnFocusState,
            showDetailsState,
            selectedState,
            event,
            requester
        )
    }
}
