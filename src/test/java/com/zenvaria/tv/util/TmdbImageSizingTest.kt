/*
 * Tests TmdbImageSizing.forSlot and cardArtworkKind. forSlot swaps the size segment after /t/p/ in
 * a TMDB image URL for the smallest listed width that covers a slot. The width needed is the
 * larger of the slot width and the width its height implies at the kind's aspect ratio. Beyond the
 * largest listed width the URL asks for original. URLs of another host, or with nothing after the
 * size, come back as given.
 */
package com.zenvaria.tv.util

import com.zenvaria.tv.util.TmdbImageSizing.Kind
import org.junit.Assert.assertEquals
import org.junit.Test

/** Which TMDB size a slot gets, and which URLs are left alone. */
class TmdbImageSizingTest {
    private val poster = "https://image.tmdb.org/t/p/original/abc.jpg"
    private val backdrop = "https://image.tmdb.org/t/p/w1280/xyz.jpg"

    /**
     * The path segment after /t/p/, e.g. "w185" from .../t/p/w185/abc.jpg.
     */
    private fun size(url: String) = url.substringAfter("/t/p/").substringBefore('/')

    @Test
    fun theSmallestListedWidthCoveringTheSlotIsChosen() {
        // A 160 px poster slot takes w185, the smallest poster width of at least 160; 185 still
        // fits it exactly, and 186 moves up to w342.
        assertEquals("https://image.tmdb.org/t/p/w185/abc.jpg", TmdbImageSizing.forSlot(poster, 160, 0, Kind.POSTER))
        assertEquals("w185", size(TmdbImageSizing.forSlot(poster, 185, 0, Kind.POSTER)))
        assertEquals("w342", size(TmdbImageSizing.forSlot(poster, 186, 0, Kind.POSTER)))
        // Backdrops use their own widths: 200 px gets w300, and 301 px skips to w780.
        assertEquals("w300", size(TmdbImageSizing.forSlot(backdrop, 200, 0, Kind.BACKDROP)))
        assertEquals("w780", size(TmdbImageSizing.forSlot(backdrop, 301, 0, Kind.BACKDROP)))
    }

    @Test
    fun aTallSlotNeedsTheWidthItsHeightImpliesAtTheKindsAspectRatio() {
        // 600 px high at 2:3 needs 400 px wide.
        assertEquals("w500", size(TmdbImageSizing.forSlot(poster, 100, 600, Kind.POSTER)))
        // 450 px high at 16:9 needs 800 px wide.
        assertEquals("w1280", size(TmdbImageSizing.forSlot(backdrop, 100, 450, Kind.BACKDROP)))
    }

    @Test
    fun slotsLargerThanEveryListedSizeGetTheOriginal() {
        // 781 px is wider than w780, the largest poster width, so the URL asks for original.
        assertEquals("original", size(TmdbImageSizing.forSlot(poster, 781, 0, Kind.POSTER)))
        // 1080 px high at 16:9 implies 1920 px wide, beyond w1280, the largest backdrop width.
        assertEquals("original", size(TmdbImageSizing.forSlot(backdrop, 1920, 1080, Kind.BACKDROP)))
    }

    @Test
    fun otherUrlsAndUrlsWithoutASizeSegmentComeBackUnchanged() {
        // A non-TMDB host, a TMDB URL with nothing after its size segment, and an empty string are
        // all returned as given.
        val others = listOf("https://example.org/t/p/w500/a.jpg", "https://image.tmdb.org/t/p/original", "")
        for (url in others) assertEquals(url, TmdbImageSizing.forSlot(url, 300, 300, Kind.POSTER))
    }

    @Test
    fun aCardIsABackdropOnlyWhenBackdropsArePreferredAndTheArtIsThatBackdrop() {
        // The only case giving BACKDROP: the art URL equals the backdrop URL and backdrops are
        // preferred.
        assertEquals(Kind.BACKDROP, TmdbImageSizing.cardArtworkKind(backdrop, backdrop, preferBackdrop = true))
        assertEquals(Kind.POSTER, TmdbImageSizing.cardArtworkKind(backdrop, backdrop, preferBackdrop = false))
        assertEquals(Kind.POSTER, TmdbImageSizing.cardArtworkKind(poster, backdrop, preferBackdrop = true))
        // With no backdrop the art cannot match one, so the card stays a poster.
        assertEquals(Kind.POSTER, TmdbImageSizing.cardArtworkKind(poster, null, preferBackdrop = true))
    }
}
