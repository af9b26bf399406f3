package com.zenvaria.tv.ui.screens.collections

/** Reference to [ServiceHomeViewModel.retry] on the given view model. */
internal class CollectionFolderRowsMobileCollectionFolderRowsMobileClosure2x1x2x1x2x1x1x1(
    private val receiver: Any?
) : () -> Unit {
    /**
     * Throws ClassCastException if the receiver is not a ServiceHomeViewModel.
     */
    override fun invoke() {
        (receiver as ServiceHomeViewModel).retry()
    }
}
