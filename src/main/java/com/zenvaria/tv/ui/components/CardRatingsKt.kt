@file:JvmName("CardRatingsKt")

package com.zenvaria.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.zenvaria.tv.data.model.MediaItem

/**
 * Card rating read for mobile composables.
 *
 * Returns the item's own IMDb rating if present, otherwise the IMDb rating resolved
 * through [CardRatings], falling back to the TMDB/numeric item rating once resolution
 * has completed. Returns null when disabled or while resolution is still pending.
 */
@Composable
fun rememberMobileCardRating(item: MediaItem, enabled: Boolean): CardScore? {
    if (!enabled) return null
    val embedded = mobileCardRating(item.imdbRating)
    if (embedded != null) return CardScore(embedded, isImdb = true)
    if (item.id <= 0) {
        // Items without a positive id have nothing to resolve.
        return mobileCardRating(item.tmdbRating, item.rating)?.let { CardScore(it, isImdb = false) }
    }
    // Keyed on type and id, so a recycled card with a new item triggers a fresh request.
    LaunchedEffect(item.mediaType, item.id) {
        CardRatings.request(item.mediaType, item.id)
    }
    // A missing key means the lookup is still pending, so nothing is shown yet; an empty string
    // means it finished without a rating.
    val resolved = CardRatings.imdb[CardRatings.key(item.mediaType, item.id)] ?: return null
    // An empty or unparseable resolved rating falls back to the TMDB or numeric rating, marked as
    // not IMDb.
    return mobileCardRating(resolved)?.let { CardScore(it, isImdb = true) }
        ?: mobileCardRating(item.tmdbRating, item.rating)?.let { CardScore(it, isImdb = false) }
}
