/*
 * Tests pure helpers: parseRatingValue reads a rating string as a float, mobileCardRating picks
 * the first rating above zero, and the genre maps give string resources per TMDB id.
 */
package com.zenvaria.tv.ui.components

import com.zenvaria.tv.R
import com.zenvaria.tv.util.parseRatingValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Which rating a card shows, and the genre names of TMDB ids. */
class CardRatingRulesTest {
    @Test
    fun theFirstRatingAboveZeroIsShownWithOneDecimal() {
        // A comma decimal and a /10 suffix are both read, so "8,6/10" gives 8.6.
        assertEquals(8.6f, parseRatingValue("8,6/10"))
        assertEquals(0f, parseRatingValue("N/A"))
        assertEquals("7.0", mobileCardRating("", "0.0", "7"))
        assertEquals("8.6", mobileCardRating("8.6", "7.1"))
        assertNull(mobileCardRating(null, "", "n/a"))
    }

    @Test
    fun genreIdsAreNamedPerMediaType() {
        assertEquals(R.string.collections_genre_action, movieGenreNameRes(28))
        assertNull(tvGenreNameRes(28))
        assertEquals(R.string.tmdb_genre_action_adventure, tvGenreNameRes(10759))
        assertNull(movieGenreNameRes(10759))
    }
}
