/*
 * Tests pure layout functions of the details page with hand-worked numbers: the TV hero bounds as
 * the rows expand over it, the backdrop height by orientation, and the artwork chosen on phones.
 */
package com.zenvaria.tv.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How the details page sizes its hero and picks artwork on TV and phone. */
class DetailsResponsiveLayoutTest {
    @Test
    fun rowsGrowOverTheHeroWhichMovesUpByTheSameAmount() {
        val resting = resolveDetailsTvHeroBounds(1000, 700, 400, 800, 0f, 12f)
        // Resting rows get what the hero and gap leave: 1000 - 712 = 288.
        assertEquals(DetailsTvHeroBounds(rowsHeightPx = 288, heroOffsetYPx = 0), resting)

        val half = resolveDetailsTvHeroBounds(1000, 700, 400, 800, 0.5f, 12f)
        // Halfway, the rows gain half of 800 - 288 = 512, that is 256, giving 544, and the hero
        // moves up by the same 256.
        assertEquals(DetailsTvHeroBounds(rowsHeightPx = 544, heroOffsetYPx = -256), half)

        // Progress is clamped, and expanded rows never exceed the container.
        assertEquals(
            DetailsTvHeroBounds(rowsHeightPx = 1000, heroOffsetYPx = -712),
            resolveDetailsTvHeroBounds(1000, 700, 400, 5000, 3f, 12f)
        )
        // A hero taller than the container leaves no resting rows.
        assertEquals(0, resolveDetailsTvHeroBounds(500, 900, 400, 300, 0f, 12f).rowsHeightPx)
    }

    @Test
    fun backdropHeightFollowsOrientation() {
        // Arguments are width then height in dp; these two landscape sizes give 330 and 360.
        assertEquals(330f, resolveDetailsBackdropHeightDp(1000f, 600f), 0.01f)
        assertEquals(360f, resolveDetailsBackdropHeightDp(2000f, 1000f), 0.01f)
        // Portrait: 1.5x width, capped at 84% of the height.
        assertEquals(540f, resolveDetailsBackdropHeightDp(360f, 800f), 0.01f)
        // 400 x 600: 1.5 x 400 = 600 is over 84% of 600 = 504, so the cap wins.
        assertEquals(504f, resolveDetailsBackdropHeightDp(400f, 600f), 0.01f)
    }

    @Test
    fun portraitPrefersADistinctPosterAndBlankUrlsCountAsMissing() {
        val poster = "https://img/p/abc.jpg"
        val backdrop = "https://img/b/xyz.jpg"
        // The Boolean reports whether the chosen image is the poster.
        assertEquals(MobileDetailsArtworkSource(poster, true), mobileDetailsArtworkSource(poster, backdrop, portrait = true))
        assertEquals(MobileDetailsArtworkSource(backdrop, false), mobileDetailsArtworkSource(poster, backdrop, portrait = false))
        // The same file under two sizes is one image, so portrait falls back to the backdrop.
        assertEquals(
            MobileDetailsArtworkSource("https://img/w780/same.jpg", false),
            mobileDetailsArtworkSource("https://img/w342/same.jpg", "https://img/w780/same.jpg", portrait = true)
        )
        // A blank backdrop counts as missing, so even landscape falls back to the poster.
        assertEquals(MobileDetailsArtworkSource(poster, true), mobileDetailsArtworkSource(poster, " ", portrait = false))
        // With no usable image at all, the result is null.
        assertNull(mobileDetailsArtworkSource("", null, portrait = true))
    }
}
