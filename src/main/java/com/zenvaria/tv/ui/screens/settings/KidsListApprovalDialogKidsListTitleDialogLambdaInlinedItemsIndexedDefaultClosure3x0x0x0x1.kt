package com.zenvaria.tv.ui.screens.settings

// Maps a list index to the item key supplied to itemsIndexed
class KidsListApprovalDialogKidsListTitleDialogLambdaInlinedItemsIndexedDefaultClosure3x0x0x0x1<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws IndexOutOfBounds if index is outside items; the lazy list passes indexes within
        // its item count.
        return key(index, items[index])
    }
}
