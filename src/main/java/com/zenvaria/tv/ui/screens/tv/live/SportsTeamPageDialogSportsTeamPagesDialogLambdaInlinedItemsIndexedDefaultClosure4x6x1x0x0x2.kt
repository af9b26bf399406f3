/*
 * Content-type function for an indexed list of teams that returns null for every valid index.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsFollow

class SportsTeamPageDialogSportsTeamPagesDialogLambdaInlinedItemsIndexedDefaultClosure4x6x1x0x0x2(
    private val items: List<SportsFollow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
