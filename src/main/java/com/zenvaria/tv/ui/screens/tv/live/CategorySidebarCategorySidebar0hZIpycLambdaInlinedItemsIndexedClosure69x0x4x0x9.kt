/*
 * Draws one country row in a lazy list and, when that country is expanded and content is visible,
 * its child categories directly beneath it. Expansion is a single shared MutableState holding one
 * id, so only the country whose id is stored shows as expanded. The country row's click handler
 * receives the expanded flag, onSelectKeepOpen and expandedCountry, while each child row selects
 * through onSelect. Every row gets a focus requester from rememberCategoryRequester and a focus
 * handler that writes to the shared lastFocusedCategoryKey and categoryHasHadFocus states.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x9(
    private val items: List<LiveCategory>,
    private val selectedId: String?,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val firstCategoryFocusRequester: FocusRequester,
    private val categoryFocusRequesters: MutableMap<String, FocusRequester>,
    private val contentVisible: Boolean,
    private val expandedCountry: MutableState<String?>,
    private val onSelectKeepOpen: (String) -> Unit,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val lastFocusedCategoryKey: MutableState<String?>,
    private val categoryHasHadFocus: MutableState<Boolean>,
    private val onSelect: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Only the row whose id equals the single stored value is expanded, so at most one country
        // id is open at a time.
        val expanded = expandedCountry.value == category.id
        // Country keys use the "country:" prefix and child keys use "country:child:", so a child
        // sharing a country's id, e.g. "fr", still gets a distinct key ("country:fr" vs
        // "country:child:fr").
        val countryKey = "country:${category.id}"
        val countryRequester = rememberCategoryRequester(
            countryKey,
            category.id,
            selectedId,
            false,
            selectedCategoryFocusRequester,
            firstCategoryFocusRequester,
            categoryFocusRequesters
        )
        val countryClickLabel = liveCategoryDisplayLabel(category)
        val countryClickCount = category.count
        val countryClickCategoryId = category.id
        val countryClickSelected = selectedId == category.id
        // Only countries that have children show the expand control.
        val countryClickExpandable = category.children.isNotEmpty()
        // Keyed on expanded as well, so the click handler is rebuilt after every expand or
        // collapse and always captures the current state.
        val countryOnClick = remember(expanded, expandedCountry, category, onSelectKeepOpen) {
            CategorySidebarCategorySidebarClosure23x1x5x1x14x1x1(expanded, category, onSelectKeepOpen, expandedCountry)
        }
        val countryOnFocusChanged = remember(countryKey, onTopBoundaryFocusChanged) {
            CategorySidebarCategorySidebarClosure23x1x5x1x14x2x1(
                countryKey,
                lastFocusedCategoryKey,
                onTopBoundaryFocusChanged,
                categoryHasHadFocus,
            )
        }
        SidebarRow(
            label = countryClickLabel,
            count = countryClickCount,
            icon = null,
            selected = countryClickSelected,
            contentVisible = contentVisible,
            onClick = countryOnClick,
            onFocusChanged = countryOnFocusChanged,
            showExpand = countryClickExpandable,
            expanded = expanded,
            focusRequester = countryRequester
        )
        // Children of an expanded country are listed right below it.
        if (expanded && contentVisible) {
            // Children are composed inline within this same list item, so they scroll and
            // recompose together with their country row rather than as separate lazy items.
            for (child in category.children) {
                val childKey = "country:child:${child.id}"
                val childRequester = rememberCategoryRequester(
                    childKey,
                    child.id,
                    selectedId,
                    false,
                    selectedCategoryFocusRequester,
                    firstCategoryFocusRequester,
                    categoryFocusRequesters
                )
                val childClickLabel = liveCategoryDisplayLabel(child)
                val childClickCount = child.count
                val childClickSelected = selectedId == child.id
                // A deeper 40 dp indent and 11 sp text set the children apart from their country
                // row.
                val childClickIndent = 40.dp
                val childFontSize = 11.sp
                // Child clicks go through onSelect, whereas the country row uses onSelectKeepOpen.
                val childClickHandler = remember(onSelect, child) {
                    CategorySidebarCategorySidebarClosure23x1x5x1x14x3x1x1(onSelect, child)
                }
                val childOnFocusChanged = remember(childKey, onTopBoundaryFocusChanged) {
                    CategorySidebarCategorySidebarClosure23x1x5x1x14x3x2x1(
                        childKey,
                        lastFocusedCategoryKey,
                        onTopBoundaryFocusChanged,
                        categoryHasHadFocus,
                    )
                }
                SidebarRow(
                    label = childClickLabel,
                    count = childClickCount,
                    icon = null,
                    selected = childClickSelected,
                    contentVisible = contentVisible,
                    onClick = childClickHandler,
                    onFocusChanged = childOnFocusChanged,
                    indentDp = childClickIndent,
                    fontSize = childFontSize,
                    focusRequester = childRequester
                )
            }
        }
    }
}
