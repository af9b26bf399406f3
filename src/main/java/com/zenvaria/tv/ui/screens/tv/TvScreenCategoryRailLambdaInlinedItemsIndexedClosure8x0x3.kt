package com.zenvaria.tv.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import unnamed.ComposableItemContent

class TvScreenCategoryRailLambdaInlinedItemsIndexedClosure8x0x3(
    private val items: List<Any>,
    private val isFocused: Boolean,
    private val focusedGroupIndex: Int,
    private val favoriteGroups: Set<String>,
    private val showMenuForIndex: Int,
    private val onGroupClick: Function1<Int, Unit>,
    private val onGroupLongPress: Function1<Int, Unit>,
    private val onDismissMenu: Function0<Unit>,
    private val onToggleFavorite: Function1<String, Unit>,
    private val onToggleHidden: Function1<String, Unit>,
    private val onMoveUp: Function1<String, Unit>,
    private val onMoveToTop: Function1<String, Unit>,
    private val onMoveDown: Function1<String, Unit>,
) : ComposableItemContent<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var mask = changed
        val activeComposer = composer
        // When the caller did not state whether the scope changed (bits 1 and 2 of changed are
        // zero), ask the composer and record 4 for changed or 2 for unchanged.
        if ((changed and 6) == 0) {
            mask = mask or if (activeComposer.changed(scope)) 4 else 2
        }
        // Same check for the index, in bits 16 and 32: 32 means changed, 16 means unchanged.
        if ((changed and 48) == 0) {
            mask = mask or if (activeComposer.changed(index)) 32 else 16
        }
        // Bits 1, 2, 16 and 128 together: a result of 146 means neither the scope nor the index
        // changed, so the body may be skipped unless the composer forces it.
        if (activeComposer.shouldExecute((mask and 147) != 146, mask and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, mask, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val group = items[index] as String
            // The replace group wraps every remembered slot below; the order of rememberedValue
            // reads must stay fixed or the slots would hand back the wrong lambdas.
            activeComposer.startReplaceGroup(467955652)
            val groupFocused = isFocused && index == focusedGroupIndex
            val groupFavorite = favoriteGroups.contains(group)
            val groupShowMenu = index == showMenuForIndex
            // Isolates the index bits and flips them; a value above 32 means the caller gave no
            // certain answer, so the index must be compared directly.
            val indexChangeBits = (mask and 112) xor 48
            // The click lambda is rebuilt only when the callback or the index changes, so the row
            // sees a stable lambda across recompositions.
            var keyChanged = activeComposer.changed(onGroupClick) or
                ((indexChangeBits > 32 && activeComposer.changed(index)) || (mask and 48) == 32)
            var onClick = activeComposer.rememberedValue()
            // Composer.Empty marks a slot that has never been filled, so the first composition
            // always stores a lambda.
            if (keyChanged || onClick === Composer.Empty) {
                onClick = { onGroupClick.invoke(index); Unit }
                activeComposer.updateRememberedValue(onClick)
            }
            onClick as Function0<Unit>
            keyChanged = activeComposer.changed(onGroupLongPress) or
                ((indexChangeBits > 32 && activeComposer.changed(index)) || (mask and 48) == 32)
            var onLongPress = activeComposer.rememberedValue()
            if (keyChanged || onLongPress === Composer.Empty) {
                onLongPress = { onGroupLongPress.invoke(index); Unit }
                activeComposer.updateRememberedValue(onLongPress)
            }
            onLongPress as Function0<Unit>
            // Group-based actions are keyed on the group name rather than the index, so they stay
            // correct when rows are reordered.
            keyChanged = activeComposer.changed(onToggleFavorite) or activeComposer.changed(group)
            var onToggleFavoriteAction = activeComposer.rememberedValue()
            if (keyChanged || onToggleFavoriteAction === Composer.Empty) {
                onToggleFavoriteAction = { onToggleFavorite.invoke(group); Unit }
                activeComposer.updateRememberedValue(onToggleFavoriteAction)
            }
            onToggleFavoriteAction as Function0<Unit>
            keyChanged = activeComposer.changed(onToggleHidden) or activeComposer.changed(group)
            var onHiddenAction = activeComposer.rememberedValue()
            if (keyChanged || onHiddenAction === Composer.Empty) {
                onHiddenAction = { onToggleHidden.invoke(group); Unit }
                activeComposer.updateRememberedValue(onHiddenAction)
            }
            onHiddenAction as Function0<Unit>
            keyChanged = activeComposer.changed(onMoveUp) or activeComposer.changed(group)
            var onMoveUpClick = activeComposer.rememberedValue()
            if (keyChanged || onMoveUpClick === Composer.Empty) {
                onMoveUpClick = { onMoveUp.invoke(group); Unit }
                activeComposer.updateRememberedValue(onMoveUpClick)
            }
            onMoveUpClick as Function0<Unit>
            keyChanged = activeComposer.changed(onMoveToTop) or activeComposer.changed(group)
            var onMoveToTopClick = activeComposer.rememberedValue()
            if (keyChanged || onMoveToTopClick === Composer.Empty) {
                onMoveToTopClick = { onMoveToTop.invoke(group); Unit }
                activeComposer.updateRememberedValue(onMoveToTopClick)
            }
            onMoveToTopClick as Function0<Unit>
            keyChanged = activeComposer.changed(onMoveDown) or activeComposer.changed(group)
            var onMoveDownClick = activeComposer.rememberedValue()
            if (keyChanged || onMoveDownClick === Composer.Empty) {
                onMoveDownClick = { onMoveDown.invoke(group); Unit }
                activeComposer.updateRememberedValue(onMoveDownClick)
            }
            onMoveDownClick as Function0<Unit>
            GroupRailItem(
                group,
                groupFocused,
                groupFavorite,
                groupShowMenu,
                onClick,
                onLongPress,
                onDismissMenu,
                onToggleFavoriteAction,
                onHiddenAction,
                onMoveUpClick,
                onMoveToTopClick,
                onMoveDownClick,
                activeComposer,
                0,
                0,
                0,
            )
            activeComposer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previously emitted content is kept as it is.
            activeComposer.skipToGroupEnd()
        }
    }
}
