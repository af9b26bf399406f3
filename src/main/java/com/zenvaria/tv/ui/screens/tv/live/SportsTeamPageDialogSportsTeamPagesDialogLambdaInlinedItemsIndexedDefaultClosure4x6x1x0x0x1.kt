/*
 * Item-key function for an indexed lazy list that looks up the item at an index and passes both to
 * the key lambda.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsFollow

class SportsTeamPageDialogSportsTeamPagesDialogLambdaInlinedItemsIndexedDefaultClosure4x6x1x0x0x1(
    private val key: (Int, SportsFollow) -> Any,
    private val items: List<SportsFollow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
