/*
 * Tests clientCatalogPage and ClientCatalogRequest.parse with plain JUnit, since no Android or
 * storage is involved. clientCatalogPage fills one page by calling a fetch lambda repeatedly, and
 * parse turns a delegate address into provider, action, source and media type. The paging tests
 * drive a fake fetch over an in-memory list and record every offset and limit it receives, so both
 * the requests and the kept items can be asserted.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** Paging of client-delegated catalogs and the delegate addresses they are given by. */
class ClientCatalogTest {
    /**
     * The title is derived from the id, so two items with the same id are identical.
     */
    private fun item(id: Int, type: MediaType = MediaType.MOVIE) = MediaItem(id = id, title = "T$id", mediaType = type)

    @Test
    fun pagesAreFilteredDedupedAndFilledUpToTheLimit() = runBlocking {
        val source = listOf(item(1), item(2, MediaType.TV), item(1), item(3), item(4), item(5))
        val requests = mutableListOf<Pair<Int, Int>>()
        val page = clientCatalogPage(
            offset = 0,
            limit = 3,
            mediaType = MediaType.MOVIE,
            filter = ClientCatalogFilter { it.id != 4 },
        ) { offset, limit ->
            requests += offset to limit
            val slice = source.drop(offset).take(limit)
            // The fake reports more while its slice ends before the list does, and never sets
            // nextOffset, so the pager must advance the offset by itself.
            MediaRepository.CategoryPageResult(slice, offset + slice.size < source.size)
        }
        // The series, the repeated id 1 and the filtered id 4 are skipped; each request asks only
        // for what is still missing.
        assertEquals(listOf(1, 3, 5), page.items.map { it.id })
        // Trace: 0..3 yields 1, a series and a repeated 1, keeping 1; two still missing, so 3..5
        // yields 3 and the filtered 4, keeping 3; one missing, so 5..6 yields 5 and the page is
        // full.
        assertEquals(listOf(0 to 3, 3 to 2, 5 to 1), requests)
        assertFalse(page.hasMore)
        // The next offset counts the 6 source items consumed, not the 3 kept.
        assertEquals(6, page.nextOffset)
    }

    @Test
    fun aCursorThatDoesNotMoveEndsPaging() = runBlocking {
        var calls = 0
        // The fetch always claims more but hands back the offset it was given as nextOffset, and
        // each call yields one item against a limit of 10.
        val page = clientCatalogPage(0, 10, null, ClientCatalogFilter { true }) { offset, _ ->
            calls++
            MediaRepository.CategoryPageResult(listOf(item(calls)), hasMore = true, nextOffset = offset)
        }
        // A single call shows the pager stops on a cursor that does not advance instead of asking
        // for the same offset again; hasMore then reads false and the offset stays 0.
        assertEquals(1, calls)
        assertFalse(page.hasMore)
        assertEquals(0, page.nextOffset)
    }

    @Test
    fun delegateAddressesAreParsedByTheirAllowLists() {
        // Actions are mapped rather than copied: the plan segment becomes plantowatch, and
        // type=shows gives TV.
        val simkl = ClientCatalogRequest.parse("simkl://list/plan?type=shows", null)
        assertEquals("simkl", simkl.provider)
        assertEquals("plantowatch", simkl.action)
        assertEquals(MediaType.TV, simkl.mediaType)

        // A hybrid address maps to the trakt provider, its source value is percent-decoded, and
        // with no type in the address the second argument supplies the media type.
        val hybrid = ClientCatalogRequest.parse("hybrid://x/watched?source=a%20b", "movie")
        assertEquals("trakt", hybrid.provider)
        assertEquals("a b", hybrid.source)
        assertEquals(MediaType.MOVIE, hybrid.mediaType)
        // type=all leaves the media type null instead of choosing one.
        assertNull(ClientCatalogRequest.parse("vod://x/recent?type=all", null).mediaType)

        // Each is rejected: a repeated type parameter, an action outside the allow list, an
        // unknown type value, and a scheme that is not a delegate one.
        assertThrows(IllegalArgumentException::class.java) { ClientCatalogRequest.parse("trakt://x/watchlist?type=movie&type=tv", null) }
        assertThrows(IllegalArgumentException::class.java) { ClientCatalogRequest.parse("trakt://x/history", null) }
        assertThrows(IllegalArgumentException::class.java) { ClientCatalogRequest.parse("trakt://x/watchlist?type=anime", null) }
        assertThrows(IllegalArgumentException::class.java) { ClientCatalogRequest.parse("http://x/watchlist", null) }
    }
}
