/*
 * Compares netflixShortOverview's exact output for padded, empty and overlong input, covering
 * whitespace collapsing, the 170-character limit, the cut at a word and the hard-cut fallback.
 */
package com.zenvaria.tv.ui.screens.home

import org.junit.Assert.assertEquals
import org.junit.Test

/** The Netflix billboard's overview: whitespace collapsed, long text cut at a word with "...". */
class NetflixShortOverviewTest {

    @Test
    fun longOverviewsAreCutAtTheLastWordWithinTheLimit() {
        // Short text keeps its words, with each whitespace run made one space.
        assertEquals("A quiet town.", netflixShortOverview("  A quiet\n\ttown.  "))
        assertEquals("", netflixShortOverview(""))
        // 168 characters, then a word that crosses the 170 mark: the cut falls before it, and the
        // comma left at the end goes.
        val long = "x".repeat(167) + ", overflowing words"
        assertEquals("x".repeat(167) + "...", netflixShortOverview(long))
        // Without a space in the first 170 characters the hard cut stays.
        assertEquals("y".repeat(170) + "...", netflixShortOverview("y".repeat(200)))
    }
}
