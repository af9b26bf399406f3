/*
 * Suspend function that returns the opposite of the given flag.
 */
package com.zenvaria.tv.ui.screens.home

internal class HomeScreenMobileHeroCarouselClosure10x1x2 : suspend (Boolean) -> Boolean {
    override suspend fun invoke(current: Boolean): Boolean = !current
}
