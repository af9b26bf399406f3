/*
 * Passes a focused program on to onChannelFocused and then onProgramFocused, but only while
 * focusMode is EpgGridFocusMode.Epg; in any other mode the event is dropped.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvProgram

internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x7x3x1(
    private val focusMode: EpgGridFocusMode,
    private val onChannelFocused: (EnrichedChannel) -> Unit,
    private val channel: EnrichedChannel,
    private val onProgramFocused: (EnrichedChannel, IptvProgram) -> Unit,
) : Function1<IptvProgram, Unit> {
    override fun invoke(program: IptvProgram) {
        // focusMode is fixed at construction, so a mode change applies only to newly built
        // instances.
        if (focusMode == EpgGridFocusMode.Epg) {
            onChannelFocused.invoke(channel)
            onProgramFocused.invoke(channel, program)
        }
    }
}
