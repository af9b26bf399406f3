/*
 * Exercises the pure helpers of KidsTrustedTitles on three approval entries spread over a Trakt
 * row and an MDBList row. It covers key extraction, pruning by the rows that still exist with
 * their source type, pruning by a row's current titles, and filtering by row.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import org.junit.Assert.assertEquals
import org.junit.Test

/** Which kids approvals survive when the trusted rows or their titles change. */
class KidsTrustedTitlesTest {
    private val trakt = CatalogConfig(id = "list", title = "List", sourceType = CatalogSourceType.TRAKT, sourceUrl = "u")
    private val mdb = CatalogConfig(id = "mdb", title = "Mdb", sourceType = CatalogSourceType.MDBLIST)

    @Test
    fun approvalsFollowTheirRowsAndTitles() {
        val a = KidsTrustedTitles.entry(trakt, MediaType.MOVIE, 1)
        val b = KidsTrustedTitles.entry(trakt, MediaType.TV, 2)
        val c = KidsTrustedTitles.entry(mdb, MediaType.MOVIE, 3)
        val entries = setOf(a, b, c)
        // Keys hold only the media type and the id, with no part naming the row.
        assertEquals(setOf("MOVIE/1", "TV/2", "MOVIE/3"), KidsTrustedTitles.keys(entries))
        // A removed row, or one that turned into a preinstalled or add-on row, loses its approvals.
        assertEquals(setOf(a, b), KidsTrustedTitles.retainRows(entries, listOf(trakt)))
        // The Trakt row is now an add-on row, so its two entries go, while the unchanged MDBList
        // row keeps c.
        assertEquals(
            setOf(c),
            KidsTrustedTitles.retainRows(entries, listOf(trakt.copy(sourceType = CatalogSourceType.ADDON), mdb)),
        )
        // A title stays approved only while it was approved before and the row still lists it.
        val kept = KidsTrustedTitles.retainMembers(entries, trakt, setOf(a, b), listOf(MediaType.MOVIE to 1, MediaType.MOVIE to 9))
        // b is dropped because the row no longer lists TV 2, MOVIE 9 is listed but was never
        // approved so it is not added, and c is absent because the result holds only entries of
        // the given row.
        assertEquals(setOf(a), kept)
        assertEquals(setOf(c), KidsTrustedTitles.forRow(entries, mdb))
    }
}
