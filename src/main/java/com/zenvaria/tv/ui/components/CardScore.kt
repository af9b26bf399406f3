/*
 * Pairs a card's rating text with whether it came from IMDb.
 */
package com.zenvaria.tv.ui.components

data class CardScore(
    val value: String,
    val isImdb: Boolean,
)
