package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps live AI subtitle settings to their enabled and auto-start flags. */
class SettingsViewModelInvokeSuspendInlinedMapClosure1x1(
    private val upstream: Flow<LiveAiSubsSettings>,
) : Flow<List<Boolean>> {
    /**
     * Cold: each collect subscribes to upstream anew, emitting one two-flag list per settings
     * value.
     */
    override suspend fun collect(collector: FlowCollector<List<Boolean>>) {
        upstream.collect(LiveAiSubsFlagsCollector(collector))
    }
}
