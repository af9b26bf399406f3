package com.zenvaria.tv.ui.components

import com.zenvaria.tv.util.parseRatingValue
import java.util.Locale

/**
 * The first of [ratings] above zero, with one decimal ("8.6", "7.0"), for the rating on mobile
 * cards; null when none is.
 */
internal fun mobileCardRating(vararg ratings: String?): String? =
    ratings.asSequence()
        .map(::parseRatingValue)
        .firstOrNull { it > 0f }
        ?.let { String.format(Locale.US, "%.1f", it) }
