package com.zenvaria.tv.ui.components

/**
 * Selectable visual styles for the mobile home hero section; IMMERSIVE and POSTER are the only
 * options.
 */
enum class MobileHomeHeroStyle {
    IMMERSIVE,
    POSTER
}
