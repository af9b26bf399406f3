package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamProviderItem

/** Orders provider items by the position of their type in the full macro order. */
class StreamIntegrationRepositoryObserveProviderItemsInvokeSuspendInlinedSortedByClosure1x1(
    private val fullMacroOrder: List<StreamIntegrationType>,
) : Comparator<StreamProviderItem> {
    /**
     * Types absent from the order have index -1 and therefore sort ahead of every listed type;
     * ties keep relative order under a stable sort.
     */
    override fun compare(a: StreamProviderItem, b: StreamProviderItem): Int =
        fullMacroOrder.indexOf(a.type).compareTo(fullMacroOrder.indexOf(b.type))
}
