/*
 * Turns a free-text rating label into a float by reading its first number, with a comma accepted
 * as the decimal mark.
 */
package com.zenvaria.tv.util

private val RATING_NUMBER = Regex("\\d+(?:[.,]\\d+)?")

/**
 * The number a rating label starts with: "8.6" and "8,6/10" give 8.6, "7" gives 7. A blank or
 * unreadable label gives 0, which callers treat as no rating.
 */
fun parseRatingValue(label: String?): Float =
    label?.let { RATING_NUMBER.find(it)?.value?.replace(',', '.')?.toFloatOrNull() } ?: 0f
