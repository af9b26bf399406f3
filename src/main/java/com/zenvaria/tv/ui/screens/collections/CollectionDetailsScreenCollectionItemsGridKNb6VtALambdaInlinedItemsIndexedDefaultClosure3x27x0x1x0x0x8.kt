package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.EffectsKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCardKt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import unnamed.ComposableItemContent
import unnamed.ComposeHelpers
import unnamed.ComposeNodeHelper
import unnamed.MapKeyLookup
import unnamed.ZeroArgFunction

class CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x8(
    private val items: List<MediaItem>,
    private val cardLogoUrls: Map<String, String>,
    private val pendingFocusIndex: Int,
    private val onClearPendingFocus: ZeroArgFunction<Unit>,
    private val cardWidth: Float,
    private val usePosterCards: Boolean,
    private val gridColumns: Int,
    private val isMobile: Boolean,
    private val focusedRow: MutableState<Int>,
    private val revealJob: MutableState<Job?>,
    private val scrollScope: CoroutineScope,
    private val gridState: LazyGridState,
    private val headerItems: Int,
    private val focusBleedPx: Float,
    private val focusedKey: MutableState<String?>,
    private val itemKeys: List<String>,
    private val onItemFocused: Function2<*, *, *>,
    private val gridItems: List<MediaItem>,
    private val onNearEnd: ZeroArgFunction<Unit>,
    private val onItemClick: Function1<MediaItem, Unit>
) : ComposableItemContent<LazyGridItemScope, Int, Composer, Int, Unit> {
    /**
     * Draws one grid cell: a full-width Box holding a MediaCard wired for focus, reveal-on-focus
     * scrolling and click.
     */
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Compose change bits: 6 covers the scope parameter, 48 the index parameter.
        var dirty = changed
        // Bit 6 unset means the caller did not report whether scope changed, so ask the composer:
        // 4 marks changed, 2 marks same.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Same check for index in bits 48: 32 marks changed, 16 marks same.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // 147 masks the force bit plus both parameter bit pairs; 146 means both unchanged with no
        // force bit, the only case where the body can be skipped.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -1942245546,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:576)"
                )
            }
            val it = items[index]
            // The replace group must be closed by endReplaceGroup before returning, so every start
            // here has a matching end below.
            composer.startReplaceGroup(-1437623717)
            // Logo lookup is keyed by mediaType and id joined with "_"; a missing entry yields
            // null and the card gets no logo.
            val logoUrl = MapKeyLookup.getByJoinedKey(it.mediaType, "_", it.id, cardLogoUrls) as String?
            val rememberedRequester = composer.rememberedValue()
            // The focus requester is created once per cell and kept across recompositions so the
            // modifier and the focus effect point at the same instance.
            val focusRequester = (if (rememberedRequester == Composer.Empty) {
                ComposeNodeHelper.rememberFocusRequester(composer)
            } else {
                rememberedRequester
            }) as FocusRequester

            // Isolates the index bits and flips them so a value above 32 means the index state is
            // still unknown and must be checked with the composer.
            val dirtyIndex = (dirty and 112) xor 48
            // The focus effect is rebuilt when the pending focus target, this cell's index or the
            // clear callback changes; otherwise the remembered one is reused.
            val focusEffectChanged = composer.changed(pendingFocusIndex) or
                    (dirtyIndex > 32 && composer.changed(index) || (dirty and 48) == 32) or
                    composer.changed(onClearPendingFocus)
            var focusEffect = composer.rememberedValue()
            if (focusEffectChanged || focusEffect == Composer.Empty) {
                focusEffect = CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x11x1x1(
                    pendingFocusIndex,
                    index,
                    onClearPendingFocus,
                    focusRequester
                )
                composer.updateRememberedValue(focusEffect)
            }
            // Keyed on pendingFocusIndex only, so the effect restarts when a new target is
            // requested, not on every recomposition.
            @Suppress("UNCHECKED_CAST")
            EffectsKt.LaunchedEffect(
                pendingFocusIndex,
                focusEffect as suspend CoroutineScope.() -> Unit,
                composer,
                0
            )

            // Box(Modifier.fillMaxWidth()) node, expanded inline
            val boxModifier = Modifier.fillMaxWidth()
            // TopStart alignment without propagating minimum constraints, matching a default Box.
            val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            val compositeKeyHashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0)
            // Folds the 64-bit key hash into an int
            val compositeKeyHash = (compositeKeyHashCode xor (compositeKeyHashCode ushr 32)).toInt()
            val compositionLocalMap = composer.currentCompositionLocalMap
            val materializedModifier = ComposedModifierKt.materializeModifier(composer, boxModifier)
            val factory: ZeroArgFunction<ComposeUiNode> = ComposeUiNode.Constructor
            // The node calls below need an applier; without one composition stops here.
            if (composer.applier == null) {
                ComposablesKt.invalidApplier()
            }
            // A reusable node lets a recycled grid slot keep its layout node instead of creating a
            // new one.
            composer.startReusableNode()
            // A new node is built only while inserting; on recomposition the existing node is
            // reused.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val updater = Updater.constructor_impl(composer)
            ComposeNodeHelper.setMeasurePolicyAndLocals(
                ComposeUiNode.Companion,
                updater,
                measurePolicy,
                updater,
                compositionLocalMap
            )
            // The modifier is set after the measure policy, locals and key hash so the node is
            // fully configured when the modifier attaches.
            Updater.set_impl_2(
                updater,
                materializedModifier,
                ComposeHelpers.applyCompositeKeyHash(ComposeUiNode.Companion, updater, compositeKeyHash, updater)
            )

            val usePosterCards2 = usePosterCards
            // Passed as the card's wide-layout flag: true whenever poster cards are off.
            val cardWidth2 = !usePosterCards2
            // Poster cards allow two title and two subtitle lines; wide cards allow one each.
            val cardMaxLines = if (usePosterCards2) 2 else 1
            val subtitleLines = if (usePosterCards2) 2 else 1

            // The focus handler closes over every value listed here, so a change in any of them
            // must rebuild it or it would act on stale grid, row or key data.
            val revealChanged = (dirtyIndex > 32 && composer.changed(index) || (dirty and 48) == 32) or
                    composer.changed(gridColumns) or
                    composer.changed(isMobile) or
                    composer.changed(focusedRow) or
                    composer.changed(revealJob) or
                    composer.changedInstance(scrollScope) or
                    composer.changed(gridState) or
                    composer.changed(headerItems) or
                    composer.changed(focusBleedPx) or
                    composer.changed(focusedKey) or
                    composer.changed(itemKeys) or
                    composer.changed(onItemFocused) or
                    composer.changed(it) or
                    composer.changed(gridItems) or
                    composer.changed(onNearEnd)

            var revealHandler = composer.rememberedValue()
            if (revealChanged || revealHandler == Composer.Empty) {
                val columns2 = gridColumns
                val isMobile2 = isMobile
                val scope2 = scrollScope
                val keys2 = itemKeys
                val onItemFocused2 = onItemFocused
                val items2 = gridItems
                val onNearEnd2 = onNearEnd
                val focusedRow2 = focusedRow
                val revealJob2 = revealJob
                val gridState2 = gridState
                val focusBleedPx2 = focusBleedPx
                val headerItems2 = headerItems
                val focusedKey2 = focusedKey
                revealHandler = CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x11x2x1x1(
                    index,
                    columns2,
                    isMobile2,
                    scope2,
                    keys2,
                    onItemFocused2,
                    it,
                    items2,
                    onNearEnd2,
                    focusedRow2,
                    revealJob2,
                    gridState2,
                    focusBleedPx2,
                    headerItems2,
                    focusedKey2
                )
                // Stored so later recompositions with unchanged inputs hand MediaCard the same
                // callback instance.
                composer.updateRememberedValue(revealHandler)
            }
            @Suppress("UNCHECKED_CAST")
            val onFocus = revealHandler as ZeroArgFunction<Unit>

            // Click handler depends only on the callback and this item; rebuilt when either
            // changes.
            val clickChanged = composer.changed(onItemClick) or composer.changed(it)
            var clickHandler = composer.rememberedValue()
            if (clickChanged || clickHandler == Composer.Empty) {
                val onItemClick2 = onItemClick
                clickHandler = CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x11x2x2x1(onItemClick2, it)
                composer.updateRememberedValue(clickHandler)
            }

            // On mobile the card fills the cell width; on TV it keeps its own width.
            val modifier2 = Modifier
            @Suppress("UNCHECKED_CAST")
            MediaCardKt.MediaCard_jMJ28FY(
                it,
                cardWidth,
                cardWidth2,
                logoUrl,
                null,
                false,
                false,
                false,
                false,
                false,
                true,
                false,
                cardMaxLines,
                subtitleLines,
                0,
                false,
                0f,
                false,
                onFocus,
                clickHandler as ZeroArgFunction<Unit>,
                null,
                (if (isMobile) modifier2.fillMaxWidth() else modifier2)
                    .focusRequester(focusRequester)
                    .testTag("collection_item_$index"),
                null,
                null,
                false,
                composer,
                0,
                6,
                0,
                30657520
            )
            // Closes the Box node before its replace group, reversing the start order.
            composer.endNode()
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
            // Returns after a full composition so skipToGroupEnd runs only in the skip path.
            return
        }
        // Nothing changed, so the cell's previous content is kept as is.
        composer.skipToGroupEnd()
    }
}
