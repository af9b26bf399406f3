/*
 * Only on non-touch devices, and only when the section zone is active at the moment it is invoked,
 * this suspend block watches the section index through a snapshot flow. Each new index goes to a
 * SettingsScreenSettingsScreenClosure28x1x2 built from the section focus tracker, scroll state and
 * section list.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/** Scrolls the focused section chip into view while focus is in the section zone. */
internal class SettingsScreenSettingsScreenClosure28x1(
    private val isTouchDevice: Boolean,
    private val activeZone: MutableState<Zone>,
    private val sectionIndex: MutableIntState,
    private val sectionFocusTracker: SettingsFocusTracker,
    private val sectionScrollState: ScrollState,
    private val sections: List<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The zone is read once here, so a later change of zone does not stop the collection
        // started below.
        if (isTouchDevice || activeZone.value != Zone.SECTION) return
        // collectLatest cancels the handler's work for an older index as soon as a newer one is
        // emitted.
        snapshotFlow { sectionIndex.intValue }.collectLatest(
            SettingsScreenSettingsScreenClosure28x1x2(sectionFocusTracker, sectionScrollState, sections),
        )
    }
}
