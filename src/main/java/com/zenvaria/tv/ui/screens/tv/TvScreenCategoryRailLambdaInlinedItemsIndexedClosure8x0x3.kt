/*
 * Renders one category rail row for a lazy list. It reads the group name at the index, derives its
 * focused, favorite and menu flags from the shared parameters, and passes them to GroupRailItem.
 * Click and long press report the row index, while the favorite, hidden and move actions report
 * the group name. onDismissMenu is passed through unchanged.
 */
package com.zenvaria.tv.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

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
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if an element is not a String.
        val group = items[index] as String
        // A row is focused only when the rail is focused and this is the focused index; for
        // example, isFocused true with focusedGroupIndex 2 highlights only row 2.
        val groupFocused = isFocused && index == focusedGroupIndex
        val groupFavorite = favoriteGroups.contains(group)
        // At most one row shows its menu; a showMenuForIndex matching no index shows none.
        val groupShowMenu = index == showMenuForIndex
        // The click lambdas are rebuilt only when the callback or the index changes, so the row
        // sees stable lambdas across recompositions.
        val onClick = remember(onGroupClick, index) { { onGroupClick.invoke(index); Unit } }
        val onLongPress = remember(onGroupLongPress, index) { { onGroupLongPress.invoke(index); Unit } }
        // Keyed on the group name, so if another group lands at this index the actions are rebuilt
        // to target the new name.
        val onToggleFavoriteAction = remember(onToggleFavorite, group) { { onToggleFavorite.invoke(group); Unit } }
        val onHiddenAction = remember(onToggleHidden, group) { { onToggleHidden.invoke(group); Unit } }
        val onMoveUpClick = remember(onMoveUp, group) { { onMoveUp.invoke(group); Unit } }
        val onMoveToTopClick = remember(onMoveToTop, group) { { onMoveToTop.invoke(group); Unit } }
        val onMoveDownClick = remember(onMoveDown, group) { { onMoveDown.invoke(group); Unit } }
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
        )
    }
}
