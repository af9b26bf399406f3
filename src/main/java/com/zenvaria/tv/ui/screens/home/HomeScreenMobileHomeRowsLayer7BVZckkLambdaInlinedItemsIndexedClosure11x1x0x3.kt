package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon_ww6aTOc_3
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Updater
import androidx.compose.runtime.getCurrentCompositeKeyHashCode
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text__4IGK_g

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.CollectionTileShape
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.components.rememberCatalogueRowLayoutMode
import com.zenvaria.tv.ui.focus.arvioDpadFocusGroup
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.textSecondary

import kotlinx.coroutines.CoroutineScope

import unnamed.ComposeHelpers
import unnamed.ComposeNodeHelper

// Content of one mobile home row: a header with the title and an optional "View all" link,
// followed by a horizontal list of the row's items (or placeholders while loading).
class HomeScreenMobileHomeRowsLayer7BVZckkLambdaInlinedItemsIndexedClosure11x1x0x3(
    private val items: List<Category>,
    private val onCategoryVisiblePosition: (Category, Int) -> Unit,
    private val categoryHasMoreMap: Map<String, Boolean>,
    private val contentStartPadding: Dp,
    private val mobileItemSpacing: Dp,
    private val onItemClick: (MediaItem) -> Unit,
    private val onItemLongClick: (MediaItem, Int) -> Unit,
    private val cardLogoUrls: Map<Int, String>,
    private val onViewAllCategory: (Category) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * Emits one home row for the item at index: a title header with an optional "View all" link
     * above a horizontal list of the row's cards. Each remembered value below is recomputed only
     * when the inputs it is checked against change.
     */
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        flags: Int,
    ) {
        // Each parameter takes two bits of flags; when the caller left them unset, the scope and
        // index are compared here to decide whether this call can be skipped.
        val composeFlags = if ((flags and 6) == 0) flags or (if (composer.changed(scope)) 4 else 2) else flags
        val flags2 = if ((flags and 48) == 0) composeFlags or (if (composer.changed(index)) 32 else 16) else composeFlags
        // The body is skipped only when neither parameter changed and the invocation does not
        // force a run.
        if (composer.shouldExecute((flags2 and 147) != 146, flags2 and 1)) {
            if (isTraceInProgress()) traceEventStart(2039820996, flags2, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            val category = items[index]
            composer.startReplaceGroup(-1176735426)
            val isContinueWatching = category.id == "continue_watching"
            val isTop10Row = category.title.contains("Top 10", ignoreCase = true)
            val isCollectionRow = category.id.startsWith("collection_row_")
            // The layout-mode key "home:" + id is rebuilt only when the category id changes, so
            // the same row keeps its same stored layout mode across recompositions.
            var rememberedValue = composer.changed(category.id)
            var rememberedValue2 = composer.rememberedValue()
            if (rememberedValue || rememberedValue2 === Composer.Empty) {
                val str = "home:" + category.id
                composer.updateRememberedValue(str)
                rememberedValue2 = str
            }
            // The row shows as a poster row only when the stored layout mode for this key is
            // POSTER.
            val isPosterRow = rememberCatalogueRowLayoutMode(rememberedValue2 as String, composer, 0) == CardLayoutMode.POSTER
            val isPortrait = isPortrait(category, isPosterRow)
            val firstCollectionItem = if (isCollectionRow) category.items.firstOrNull() else null
            val collectionStatus = firstCollectionItem?.status
            // Collection rows whose first item status starts with "collection:collection_service_"
            // get the shortest height of 112dp. Otherwise portrait rows get 120dp, Continue
            // Watching gets 200dp and every other row gets 180dp.
            val rowItemHeight =
                        if (isCollectionRow && collectionStatus != null && collectionStatus.startsWith("collection:collection_service_")) {
                        112.0f.dp
                        } else {
                        if (isPortrait) 120.0f.dp else if (isContinueWatching) 200.0f.dp else 180.0f.dp
                        }
            // This list state is shared by both the loading and the loaded LazyRow, so the scroll
            // position carries over when placeholders give way to real items.
            val rememberLazyListState = rememberLazyListState(0, 0, composer, 0, 3)
            val id = category.id
            // The position-reporting effect is rebuilt when the list state, the callback or the
            // category changes.
            rememberedValue = composer.changed(rememberLazyListState) or composer.changed(onCategoryVisiblePosition)
            val changed = composer.changed(category)
            var rememberedValue3 = composer.rememberedValue()
            if (rememberedValue || changed || rememberedValue3 === Composer.Empty) {
                val visiblePositionEffect = HomeScreenMobileHomeRowsLayerClosure11x1x1x4x1x1(rememberLazyListState, onCategoryVisiblePosition, category)
                composer.updateRememberedValue(visiblePositionEffect)
                rememberedValue3 = visiblePositionEffect
            }
            // The effect is keyed on the list state and the category id, so it restarts only when
            // the row identity changes, not on every new category value.
            LaunchedEffect(rememberLazyListState, id, rememberedValue3 as suspend CoroutineScope.() -> Unit, composer, 0)
            // A category with no entry in the map counts as having no more items.
            val hasMoreItems = categoryHasMoreMap[category.id] == true
            // Whether to show "View all" is recomputed only when the items or the has-more flag
            // change.
            val canViewAll = composer.changed(category.items) or composer.changed(hasMoreItems)
            var rememberedValue4 = composer.rememberedValue()
            if (canViewAll || rememberedValue4 === Composer.Empty) {
                val supportsViewAll = homeRowSupportsViewAll(category, hasMoreItems)
                composer.updateRememberedValue(supportsViewAll)
                rememberedValue4 = supportsViewAll
            }
            val showViewAll = rememberedValue4 as Boolean
            val modifierPadding = Modifier.padding(bottom = 0.0f.dp)
            val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            val columnKeyHash = getCurrentCompositeKeyHashCode(composer, 0)
            // The 64-bit key hash is folded to an Int by XOR-ing its high half into its low half.
            val columnKeyHashInt = (columnKeyHash xor (columnKeyHash ushr 32)).toInt()
            val columnLocals = composer.currentCompositionLocalMap
            val columnModifier = composer.materializeModifier(modifierPadding)
            val columnConstructor = ComposeUiNode.Constructor
            // Every node created here must be matched by an endNode call in the same order: the
            // column first, then the header row, then the optional "View all" row.
            if (composer.applier == null) invalidApplier()
            composer.startReusableNode()
            if (composer.inserting) composer.createNode(columnConstructor) else composer.useNode()
            val columnUpdater = Updater<ComposeUiNode>(composer)
            ComposeNodeHelper.setMeasurePolicyAndLocals(ComposeUiNode.Companion, columnUpdater, columnPolicy, columnUpdater, columnLocals)
            columnUpdater.set(columnModifier, ComposeHelpers.keyHashModifierSetter(ComposeUiNode.Companion, columnUpdater, columnKeyHashInt, columnUpdater))
            val headerModifier = Modifier.fillMaxWidth().padding(start = contentStartPadding, end = contentStartPadding, bottom = 4.0f.dp)
            // Header children are spaced 8dp apart and centred vertically.
            val rowPolicy = ComposeNodeHelper.spacedRowMeasurePolicy(8.0f, Arrangement, Alignment.CenterVertically, composer, 54)
            val rowKeyHash = getCurrentCompositeKeyHashCode(composer, 0)
            val rowKeyHashInt = (rowKeyHash xor (rowKeyHash ushr 32)).toInt()
            val rowLocals = composer.currentCompositionLocalMap
            val rowModifier = composer.materializeModifier(headerModifier)
            val rowConstructor = ComposeUiNode.Constructor
            if (composer.applier == null) invalidApplier()
            composer.startReusableNode()
            if (composer.inserting) composer.createNode(rowConstructor) else composer.useNode()
            val rowUpdater = Updater<ComposeUiNode>(composer)
            ComposeNodeHelper.setMeasurePolicyAndLocals(ComposeUiNode.Companion, rowUpdater, rowPolicy, rowUpdater, rowLocals)
            rowUpdater.set(rowModifier, ComposeHelpers.keyHashModifierSetter(ComposeUiNode.Companion, rowUpdater, rowKeyHashInt, rowUpdater))
            val title = localizedCategoryTitle(category, composer, 0)
            val titleStyle = ZenvariaTypography.sectionTitle.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.2).sp,
                lineHeight = 26.sp,
            )
            // The title takes all space left over by the link, so a long title is cut to one line
            // with an ellipsis instead of pushing the link out of view.
            val textModifier = with(RowScopeInstance) { Modifier.weight(1.0f) }
            Text__4IGK_g(title, textModifier, Color.White, 0L, null, null, null, 0L, null, null, 0L, TextOverflow.Ellipsis, false, 1, 0, null, titleStyle, composer, 384, 3120, 55288)
            if (showViewAll) {
                composer.startReplaceGroup(1998030128)
                // RoundedCornerShape(50) is 50 percent, which makes a pill shape, so the click
                // ripple is clipped to that pill.
                val modifier = Modifier.clip(RoundedCornerShape(50))
                val changed2 = composer.changed(onViewAllCategory) or composer.changed(category)
                var rememberedValue5 = composer.rememberedValue()
                if (changed2 || rememberedValue5 === Composer.Empty) {
                    val viewAllClick = HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x1x1x1(onViewAllCategory, category)
                    composer.updateRememberedValue(viewAllClick)
                    rememberedValue5 = viewAllClick
                }
                val modifier2 = modifier.clickable(onClick = rememberedValue5 as () -> Unit)
                val modifier3 = modifier2.padding(start = 10.0f.dp, top = 6.0f.dp, end = 4.0f.dp, bottom = 6.0f.dp)
                val viewAllPolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                val viewAllKeyHash = getCurrentCompositeKeyHashCode(composer, 0)
                val viewAllKeyHashInt = (viewAllKeyHash xor (viewAllKeyHash ushr 32)).toInt()
                val viewAllLocals = composer.currentCompositionLocalMap
                val viewAllModifier = composer.materializeModifier(modifier3)
                val viewAllConstructor = ComposeUiNode.Constructor
                if (composer.applier == null) invalidApplier()
                composer.startReusableNode()
                if (composer.inserting) composer.createNode(viewAllConstructor) else composer.useNode()
                val viewAllUpdater = Updater<ComposeUiNode>(composer)
                ComposeNodeHelper.setMeasurePolicyAndLocals(ComposeUiNode.Companion, viewAllUpdater, viewAllPolicy, viewAllUpdater, viewAllLocals)
                viewAllUpdater.set(viewAllModifier, ComposeHelpers.keyHashModifierSetter(ComposeUiNode.Companion, viewAllUpdater, viewAllKeyHashInt, viewAllUpdater))
                val viewAllText = stringResource(R.string.home_view_all, composer, 0)
                val labelStyle = ZenvariaTypography.label.copy(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text__4IGK_g(viewAllText, null, textSecondary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 384, 0, 65530)
                val arrowIcon = Icons.AutoMirrored.Filled.KeyboardArrowRight
                Icon_ww6aTOc_3(arrowIcon, null, Modifier.size(18.0f.dp), textSecondary, composer, 3504, 0)
                composer.endNode()
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1999005543)
                composer.endReplaceGroup()
            }
            // This closes the header row. The column stays open until after the list.
            composer.endNode()
            // In a collection row, the poster shape is decided by the first item's tile shape, and
            // an empty collection counts as not poster. Any other row follows the layout mode.
            val collectionItemHasPosterShape = if (isCollectionRow) {
                        val first = category.items.firstOrNull()
                        first?.collectionTileShape == CollectionTileShape.POSTER
                    } else isPosterRow
            // A row that holds only placeholders, or no items at all, takes the placeholder
            // branch.
            val hasRealItems = category.items.isNotEmpty() && category.items.any { !it.isPlaceholder() }
            if (hasRealItems) {
                composer.startReplaceGroup(1471151836)
                val changed4 = composer.changed(category.items)
                var rememberedValue7 = composer.rememberedValue()
                if (changed4 || rememberedValue7 === Composer.Empty) {
                    // Placeholders are filtered out so that the keys and the cards are built from
                    // real items only.
                    val realUserItems = category.items.filter { !it.isPlaceholder() }
                    composer.updateRememberedValue(realUserItems)
                    rememberedValue7 = realUserItems
                }
                val realItems = rememberedValue7 as List<MediaItem>
                val changed5 = composer.changed(category.id) or composer.changed(realItems)
                var rememberedValue8 = composer.rememberedValue()
                if (changed5 || rememberedValue8 === Composer.Empty) {
                    // Keys are derived from the category id and the real items so that cards keep
                    // their identity when the list changes.
                    val rowItemKeys = stableHomeRowItemKeys(category.id, realItems)
                    composer.updateRememberedValue(rowItemKeys)
                    rememberedValue8 = rowItemKeys
                }
                val stableItemKeys = rememberedValue8 as List<Any>
                val modifier5 = Modifier.arvioDpadFocusGroup()
                val values2 = PaddingValues(start = contentStartPadding, top = 4.0f.dp, end = 16.0f.dp, bottom = 4.0f.dp)
                val horizontal2 = Arrangement.spacedBy(mobileItemSpacing)
                // The item-builder lambda is rebuilt whenever any value it captures changes, so it
                // never shows stale data or calls a stale callback.
                val changed6 = ((((composer.changed(realItems) or composer.changed(stableItemKeys)) or composer.changed(onItemClick)) or
                        composer.changed(onItemLongClick)) or
                        composer.changed(isContinueWatching)) or
                        composer.changed(isTop10Row)
                val changed7 = ((((composer.changed(collectionItemHasPosterShape) or composer.changed(rowItemHeight.value)) or
                        composer.changed(isCollectionRow)) or
                        composer.changed(cardLogoUrls)) or
                        composer.changed(showViewAll) or
                        composer.changed(category) or
                        composer.changed(onViewAllCategory)) or
                        composer.changed(hasMoreItems)
                var rememberedValue9 = composer.rememberedValue()
                if ((changed6 or changed7) || rememberedValue9 === Composer.Empty) {
                    val categoryRowItems = HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1(realItems, showViewAll, category, hasMoreItems, stableItemKeys, onItemLongClick, isTop10Row, collectionItemHasPosterShape, rowItemHeight, isCollectionRow, cardLogoUrls, isContinueWatching, onItemClick, onViewAllCategory)
                    composer.updateRememberedValue(categoryRowItems)
                    rememberedValue9 = categoryRowItems
                }
                // The loaded branch and the placeholder branch use different group keys, so
                // Compose treats the two LazyRows as separate content when switching between them.
                LazyRow(modifier5, rememberLazyListState, values2, false, horizontal2, null, null, false, null, rememberedValue9 as (LazyListScope) -> Unit, composer, 24576, 488)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1470061008)
                val modifier4 = Modifier.arvioDpadFocusGroup()
                val values = PaddingValues(start = contentStartPadding, top = 4.0f.dp, end = 16.0f.dp, bottom = 4.0f.dp)
                val horizontal = Arrangement.spacedBy(mobileItemSpacing)
                val changed3 = composer.changed(category) or composer.changed(collectionItemHasPosterShape) or composer.changed(rowItemHeight.value)
                var rememberedValue6 = composer.rememberedValue()
                if (changed3 || rememberedValue6 === Composer.Empty) {
                    val categoryRowPlaceholderItems = HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x2x1(category, collectionItemHasPosterShape, rowItemHeight)
                    composer.updateRememberedValue(categoryRowPlaceholderItems)
                    rememberedValue6 = categoryRowPlaceholderItems
                }
                LazyRow(modifier4, rememberLazyListState, values, false, horizontal, null, null, false, null, rememberedValue6 as (LazyListScope) -> Unit, composer, 24576, 488)
                composer.endReplaceGroup()
            }
            // This closes the column that was opened for the whole row.
            composer.endNode()
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else {
            // Nothing changed, so the previously emitted content is kept as it is.
            composer.skipToGroupEnd()
        }
    }
}
