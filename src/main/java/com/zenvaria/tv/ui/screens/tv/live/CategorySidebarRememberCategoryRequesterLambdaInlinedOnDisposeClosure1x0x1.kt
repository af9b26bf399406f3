package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusRequester

/** Removes the requester from the map under its key and id, if it is still the registered one. */
class CategorySidebarRememberCategoryRequesterLambdaInlinedOnDisposeClosure1x0x1(
    private val categoryFocusRequesters: MutableMap<String, FocusRequester>,
    private val key: String,
    private val requester: FocusRequester,
    private val id: String?
) : DisposableEffectResult {
    override fun dispose() {
        // Identity check: another composition may have registered a new requester under the same
        // key. Removing it here would break that focus target.
        if (categoryFocusRequesters[key] === requester) {
            categoryFocusRequesters.remove(key)
        }
        // The requester may also be registered under its id, which is cleaned up by the same
        // identity rule.
        id?.let { categoryId ->
            if (categoryFocusRequesters[categoryId] === requester) {
                categoryFocusRequesters.remove(categoryId)
            }
        }
    }
}
