package com.zenvaria.tv.ui.screens.settings

// Default content type for itemsIndexed: no content type
class KidsListApprovalDialogKidsListTitleDialogLambdaInlinedItemsIndexedDefaultClosure3x0x0x0x2<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The element is read only for its bounds check; every item shares the null content type.
        items[index]
        return null
    }
}
