/*
 * Builds one row of the guide list for an index, taking the item from items and choosing its
 * highlight, its focus requester and its click action from the item's state.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.IptvProgram

class FullscreenGuideOverlayFullscreenGuideContentLambdaInlinedItemsIndexedDefaultClosure0x6x0x3(
    private val items: List<GuideProgramItem>,
    private val selectedProgram: IptvProgram?,
    private val nowMillis: Long,
    private val anchorIndex: Int,
    private val anchorFocusRequester: FocusRequester,
    private val isTouchDevice: Boolean,
    private val onProgramSelect: (IptvProgram) -> Unit,
    private val onProgramInfo: (IptvProgram) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Only the row at anchorIndex receives anchorFocusRequester, and every other row gets
        // null.
        GuideProgramRow(
            item = item,
            isSelected = when (item.state) {
                // A live item is selected only while no program is chosen, and any other item is
                // selected when its program equals selectedProgram.
                GuideProgramState.Live -> selectedProgram == null
                else -> item.program == selectedProgram
            },
            nowMillis = nowMillis,
            focusRequester = if (index == anchorIndex) anchorFocusRequester else null,
            isTouchDevice = isTouchDevice,
            onClick = remember(item, onProgramSelect, onProgramInfo) {
                {
                    // The click handler is remembered per item and both callbacks. Playable past
                    // and live items select the program, while unavailable past and future items
                    // open its info.
                    when (item.state) {
                        GuideProgramState.PastPlayable,
                        GuideProgramState.Live -> onProgramSelect(item.program)
                        GuideProgramState.PastUnavailable,
                        GuideProgramState.Future -> onProgramInfo(item.program)
                    }
                }
            }
        )
    }
}
