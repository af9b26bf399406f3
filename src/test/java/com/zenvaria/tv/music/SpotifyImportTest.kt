/*
 * Checks SpotifyImport in three steps. parse turns a JSON or CSV export into playlists of
 * ImportedTrack. match searches each track on a Subsonic server and reports progress. score and
 * normalize decide whether a found song counts as the same. The mock server picks its songs from
 * the "query" parameter alone, so each match depends only on which title the query contains.
 */
package com.zenvaria.tv.music

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Imported playlists are matched against the user's own server (a Subsonic MockWebServer here). */
class SpotifyImportTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun exportedPlaylistsAreMatchedAgainstTheUsersServer() = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A missing query reads as empty, and any query the mock does not know gets an
                // empty song array.
                val query = request.requestUrl!!.queryParameter("query").orEmpty()
                val songs = when {
                    query.contains("Hey Jude") -> """{"id":"s1","title":"Hey Jude - Remastered 2015","artist":"The Beatles","duration":431},
                        {"id":"s2","title":"Hey Jude","artist":"Cover Band","duration":300}"""
                    query.contains("Halo") -> """{"id":"s3","title":"Halo","artist":"Beyoncé","duration":261}"""
                    else -> ""
                }
                return MockResponse().setBody("""{"subsonic-response":{"status":"ok","searchResult3":{"song":[$songs]}}}""")
            }
        }
        val (token, salt) = SubsonicSource.credentials("pw")
        val source = SubsonicSource(OkHttpClient(), MusicServerConfig(MusicServerType.SUBSONIC, server.url("/").toString(), "u", token, salt))
        val export = """{"playlists":[{"name":"Road trip","items":[
                {"track":{"trackName":"Hey Jude","artistName":"The Beatles","albumName":"1"}},
                {"track":{"trackName":"Unknown Tune","artistName":"Nobody"}},
                {"episode":{"episodeName":"A podcast"}}]}],
            "tracks":[{"artist":"Beyonce","album":"I Am","track":"Halo"}]}"""

        val playlists = SpotifyImport.parse("Playlist1.json", export.toByteArray())
        assertEquals(listOf("Road trip" to false, "Liked Songs" to true), playlists.map { it.name to it.liked })
        val all = playlists.flatMap { it.tracks }
        val progress = mutableListOf<Pair<Int, Int>>()
        val matched = SpotifyImport.match(source, all) { done, total -> progress += done to total }

        // Three tracks are matched, because the episode is left out. The unknown one gives null,
        // and the liked track still finds s3 without the accent.
        assertEquals(listOf("s1", null, "s3"), matched.map { it?.id })
        // Progress is reported once per track, misses included, counting 1 to 3 out of 3.
        assertEquals((1..3).map { it to 3 }, progress)
    }

    @Test
    fun csvExportsAreNamedAfterTheirFile() {
        // The CSV starts with a byte-order mark, uses CRLF line ends, and quotes a comma and
        // doubled quotes. The playlist is named after the file without ".csv", and the row with no
        // track name is left out.
        val csv = "\uFEFFTrack URI,Track Name,Artist Name(s),Album Name,Duration (ms)\r\n" +
            "spotify:track:1,\"Love, Actually\",\"Artist \"\"A\"\"\",Album,201000\r\n" +
            "spotify:track:2,,Nobody,,\r\n"
        val playlist = SpotifyImport.parse("Sunday Mix.csv", csv.toByteArray()).single()
        assertEquals("Sunday Mix", playlist.name)
        assertEquals(listOf(ImportedTrack("Love, Actually", "Artist \"A\"", "Album", 201_000L)), playlist.tracks)
        // A playlist with no items yields no playlist at all.
        assertTrue(SpotifyImport.parse("empty.json", """{"playlists":[{"name":"x","items":[]}]}""".toByteArray()).isEmpty())
    }

    @Test
    fun scoringWantsTheSameSongByTheSameArtist() {
        val wanted = ImportedTrack("Halo", "Beyoncé", durationMs = 261_000)
        fun track(title: String, artist: String, sec: Int) = MusicTrack("x", title, artist, "", null, sec, null, "")
        // The same title, an artist differing only by accent, and a duration 1 s longer score
        // exactly 1.0.
        assertEquals(1.0, SpotifyImport.score(wanted, track("Halo", "Beyonce", 262)), 1e-9)
        // A "(Live)" suffix and a "feat." credit still pass the 0.7 bar, while a different artist
        // or a different song stays under it.
        assertTrue(SpotifyImport.score(wanted, track("Halo (Live)", "Beyoncé feat. X", 262)) >= 0.7)
        assertTrue(SpotifyImport.score(wanted, track("Halo", "Someone Else", 261)) < 0.7)
        assertTrue(SpotifyImport.score(wanted, track("Crazy in Love", "Beyoncé", 236)) < 0.7)
        // normalize lowercases and trims the text, turns "/" into a space and "&" into "and", and
        // drops the "!".
        assertEquals("ac dc and friends", SpotifyImport.normalize("  AC/DC & Friends! "))
    }
}
