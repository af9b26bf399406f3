/*
 * Stateless function object that passes an artwork to fixtureOnlySportsEvent and returns its
 * result, which may be null.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsEventArtwork

internal object SportsMySportsSportsEventsForDayExtraClosure2 : (SportsEventArtwork) -> SportsGuideEvent? {
    override fun invoke(artwork: SportsEventArtwork): SportsGuideEvent? = fixtureOnlySportsEvent(artwork)
}
