package com.zenvaria.tv.ui.screens.collections

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.screens.home.HomeFocusState
import com.zenvaria.tv.ui.screens.home.homeRowSupportsViewAll
import com.zenvaria.tv.ui.screens.home.homeRowViewAllIndex
import com.zenvaria.tv.ui.screens.home.isActionableHomeItem
import com.zenvaria.tv.ui.screens.home.navigableHomeItems

/**
 * Sidebar index of the "browse full grid" button, placed right after the
 * filter buttons (one per [ServiceHome.Filter]).
 */
val SERVICE_HOME_GRID_BUTTON_INDEX: Int = ServiceHome.Filter.entries.size

/**
 * Moves focus into row [target]: saves the cursor of the row being left and
 * restores the remembered cursor of the target row.
 */
private fun enterRow(
  focusState: HomeFocusState,
  rows: List<Category>,
  target: Int,
) {
  // The cursor is saved only when a row was actually focused; from the hero, currentRowIndex may
  // hold a stale row whose cursor must not be overwritten.
  if (!focusState.isHeroFocused) {
    rows.getOrNull(focusState.currentRowIndex)?.let { category ->
      focusState.rowItemIndicesByCategoryId[category.id] = focusState.currentItemIndex
    }
  }
  val category = rows[target]
  focusState.isHeroFocused = false
  focusState.currentRowIndex = target
  focusState.preferredCategoryId = category.id
  focusState.currentItemIndex = focusState.restoredItemIndex(
    category,
    focusState.rowItemIndicesByCategoryId[category.id] ?: 0,
  )
  focusState.recordSelection(rows)
}

/**
 * D-pad handling for the category page: updates [focusState] for [key] and
 * returns the [ServiceHomeAction] the UI should perform.
 */
internal fun handleServiceHomeKey(
  key: ServiceHomeKey,
  focusState: HomeFocusState,
  rows: List<Category>,
  hasMore: Map<String, Boolean>,
  billboard: MediaItem?,
  isRtl: Boolean,
  now: Long,
  selectedFilter: ServiceHome.Filter = ServiceHome.Filter.ALL,
  canRetry: Boolean = false,
): ServiceHomeAction {
  // This must run first so the row and item indices used below match the current rows and has-more
  // flags.
  focusState.reconcile(rows, hasMore)
  focusState.userHasNavigated = true
  focusState.lastNavEventTime = now

  // Sidebar: horizontal slides among the filter buttons and the grid button.
  if (focusState.isSidebarFocused) {
    val filters = ServiceHome.Filter.entries
    when (key) {
      ServiceHomeKey.LEFT, ServiceHomeKey.RIGHT -> {
        // Sliding right means index + 1 only in left-to-right layouts; under RTL the xor flips it,
        // so the physical RIGHT key moves toward lower indices.
        val goRight = (key == ServiceHomeKey.RIGHT) xor isRtl
        // The range runs from 0 to the grid button index inclusive, so with N filters there are N
        // + 1 stops and the grid button is always the last one.
        focusState.sidebarFocusIndex =
          (focusState.sidebarFocusIndex + if (goRight) 1 else -1)
            .coerceIn(0, SERVICE_HOME_GRID_BUTTON_INDEX)
        return ServiceHomeAction.Moved
      }

      // Selecting only reports the chosen filter or the grid; focus is left as is.
      ServiceHomeKey.SELECT -> {
        // This is clamped again because the sidebar index is restored from a filter ordinal
        // elsewhere and is only bounded here on LEFT and RIGHT.
        val focused = focusState.sidebarFocusIndex.coerceIn(0, SERVICE_HOME_GRID_BUTTON_INDEX)
        return if (focused == SERVICE_HOME_GRID_BUTTON_INDEX) {
          ServiceHomeAction.OpenGrid
        } else {
          ServiceHomeAction.Filter(filters[focused])
        }
      }
      // No billboard: DOWN drops focus onto the first row instead of a missing hero.
      ServiceHomeKey.DOWN -> {
        focusState.isSidebarFocused = false
        // With no billboard, the hero flag is set before enterRow so that enterRow skips saving a
        // cursor for the row being left, which it would otherwise do for currentRowIndex.
        if (billboard == null && rows.isNotEmpty()) {
          focusState.isHeroFocused = true
          enterRow(focusState, rows, 0)
        } else {
          focusState.isHeroFocused = true
        }
        return ServiceHomeAction.Moved
      }
      // UP in the sidebar is a no-op.
      ServiceHomeKey.UP -> return ServiceHomeAction.Moved
      ServiceHomeKey.BACK -> return ServiceHomeAction.Exit
    }
  }

  if (!focusState.isHeroFocused && rows.isNotEmpty()) {
    val rowIndex = focusState.currentRowIndex.coerceIn(0, rows.lastIndex)
    val category = rows[rowIndex]
    val hasMoreForRow = hasMore[category.id] == true
    when (key) {
      ServiceHomeKey.LEFT, ServiceHomeKey.RIGHT -> {
        val goRight = (key == ServiceHomeKey.RIGHT) xor isRtl
        // When the row has a view-all tile, it sits one past the last navigable item. For example,
        // 5 items give last = 4, or 5 with view-all. An empty row without view-all gives -1, which
        // is clamped to 0.
        val last = (navigableHomeItems(category.items).size - 1) +
          if (homeRowSupportsViewAll(category, hasMoreForRow)) 1 else 0
        focusState.currentItemIndex =
          (focusState.currentItemIndex + if (goRight) 1 else -1).coerceIn(0, last.coerceAtLeast(0))
        focusState.recordSelection(rows)
        return ServiceHomeAction.Moved
      }
      ServiceHomeKey.SELECT -> {
        // The view-all check runs before the item lookup because its index lies past the end of
        // navigableHomeItems, where getOrNull would return null.
        if (focusState.currentItemIndex ==
          homeRowViewAllIndex(category, hasMoreForRow)
        ) {
          return ServiceHomeAction.ViewAll(category.id)
        }
        val item = navigableHomeItems(category.items).getOrNull(focusState.currentItemIndex)
          ?.takeIf(::isActionableHomeItem)
        return if (item != null) ServiceHomeAction.Open(item, play = false) else ServiceHomeAction.Moved
      }
      ServiceHomeKey.DOWN -> {
        if (focusState.currentRowIndex < rows.lastIndex) {
          enterRow(focusState, rows, focusState.currentRowIndex + 1)
        }
        return ServiceHomeAction.Moved
      }
      ServiceHomeKey.UP -> {
        if (focusState.currentRowIndex > 0) {
          enterRow(focusState, rows, focusState.currentRowIndex - 1)
        } else if (billboard != null) {
          toBillboard(focusState, rows)
        } else {
          // No billboard: jump from the top row directly into the sidebar so
          // the filter tabs stay reachable.
          rows.getOrNull(focusState.currentRowIndex)?.let { category ->
            focusState.rowItemIndicesByCategoryId[category.id] = focusState.currentItemIndex
          }
          focusState.isSidebarFocused = true
          // The sidebar opens on the active filter's button, which works because filter buttons
          // are indexed by enum ordinal.
          focusState.sidebarFocusIndex = selectedFilter.ordinal
        }
        return ServiceHomeAction.Moved
      }
      ServiceHomeKey.BACK -> {
        if (billboard != null) {
          toBillboard(focusState, rows)
          return ServiceHomeAction.Moved
        }
        return ServiceHomeAction.Exit
      }
    }
  }

  when (key) {
    ServiceHomeKey.LEFT, ServiceHomeKey.RIGHT -> {
      val goRight = (key == ServiceHomeKey.RIGHT) xor isRtl
      focusState.heroButtonIndex = if (goRight) 1 else 0
      return ServiceHomeAction.Moved
    }
    // The first hero button opens the billboard as a resume, the second does not.
    ServiceHomeKey.SELECT -> {
      // Retry is offered only when there are no rows at all; otherwise SELECT acts on the
      // billboard.
      if (canRetry && rows.isEmpty()) return ServiceHomeAction.Retry
      val item = billboard?.takeIf(::isActionableHomeItem)
      return if (item != null) {
        ServiceHomeAction.Open(item, play = focusState.heroButtonIndex == 0)
      } else {
        ServiceHomeAction.Moved
      }
    }
    ServiceHomeKey.DOWN -> {
      if (rows.isNotEmpty()) {
        enterRow(focusState, rows, 0)
      }
      return ServiceHomeAction.Moved
    }
    // Hero UP routes into the sidebar.
    ServiceHomeKey.UP -> {
      focusState.isSidebarFocused = true
      focusState.sidebarFocusIndex = selectedFilter.ordinal
      return ServiceHomeAction.Moved
    }
    ServiceHomeKey.BACK -> return ServiceHomeAction.Exit
  }
}

/** New page: clears saved row cursors, focuses the hero and requests a scroll reset. */
internal fun HomeFocusState.startFilteredPage() {
  rowItemIndicesByCategoryId.clear()
  rowItemKeysByCategoryId.clear()
  preferredCategoryId = null
  currentRowIndex = 0
  currentItemIndex = 0
  isHeroFocused = true
  heroButtonIndex = 0
  // This is a counter rather than a flag, so each page start is a distinct value the UI can react
  // to, even twice in a row.
  scrollResetRequest += 1
}

private fun toBillboard(
  focusState: HomeFocusState,
  rows: List<Category>,
) {
  // The row cursor is saved before the hero flag is set, so returning down restores it.
  rows.getOrNull(focusState.currentRowIndex)?.let { category ->
    focusState.rowItemIndicesByCategoryId[category.id] = focusState.currentItemIndex
  }
  focusState.recordSelection(rows)
  focusState.isHeroFocused = true
  focusState.heroButtonIndex = 0
}

/** The [ServiceHomeKey] a remote key [event] stands for, or null for keys the page leaves alone. */
internal fun serviceHomeKey(event: KeyEvent): ServiceHomeKey? = when (event.key) {
  Key.DirectionLeft -> ServiceHomeKey.LEFT
  Key.DirectionRight -> ServiceHomeKey.RIGHT
  Key.DirectionUp -> ServiceHomeKey.UP
  Key.DirectionDown -> ServiceHomeKey.DOWN
  Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> ServiceHomeKey.SELECT
  Key.Back, Key.Escape -> ServiceHomeKey.BACK
  else -> null
}
