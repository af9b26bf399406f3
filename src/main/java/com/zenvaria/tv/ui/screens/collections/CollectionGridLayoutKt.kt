package com.zenvaria.tv.ui.screens.collections

/**
 * Decides how many columns a collection/folder grid shows, and how wide each card is, for
 * a given container width.
 *
 * Mobile: as many columns as fit at a minimum card width, with the cards stretched evenly to
 * fill the usable width.
 * TV/desktop: fixed-width cards, with as many columns as fit.
 *
 * [containerWidthDp] is the width before the screen padding is subtracted.
 */
internal fun collectionGridLayout(containerWidthDp: Int, mobile: Boolean, posters: Boolean): CollectionGridLayout {
    val screenPadding = if (mobile) 40 else 84
    // Floor of 1 keeps the division and width positive when padding exceeds the container.
    val usable = (containerWidthDp - screenPadding).coerceAtLeast(1)
    val wantWidth = when {
        posters && mobile -> 120  // posters on mobile
        posters -> 105            // posters on TV/desktop
        mobile -> 200             // 16:9 backdrop cards on mobile
        else -> 210               // 16:9 backdrop cards on TV/desktop
    }.coerceAtMost(usable)
    val gap = 12
    if (mobile) {
        val minCardWidth = if (posters) 110 else 150
        // Adding one gap to usable counts n cards with n-1 gaps. For example, mobile posters in a
        // 400dp container give usable 360 and (372)/(122) = 3 columns.
        val columns = ((usable + gap) / (minCardWidth + gap)).coerceAtLeast(1)
        // Integer division leaves up to columns-1 dp unused. In the example, (360-24)/3 = 112.
        val perCard = (usable - (columns - 1) * gap) / columns
        return CollectionGridLayout(columns, perCard)
    }
    val columns = ((usable + gap) / (wantWidth + gap)).coerceAtLeast(1)
    return CollectionGridLayout(columns, wantWidth)
}
