/*
 * Turns one picked Spotify export file into playlists of imported tracks and scores how well a
 * candidate MusicTrack fits an imported one. parse sniffs the content: text starting with a brace
 * goes through Gson into parseJson, and anything else goes through csvRows into parseCsv. score
 * strips titles with baseTitle, compares titles and artists through textScore on normalize's
 * folded form, then applies a duration penalty. match hands the tracks, source and progress
 * callback to SpotifyImportMatchClosure3 inside a coroutine scope.
 */
package com.zenvaria.tv.music

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.Normalizer
import kotlinx.coroutines.coroutineScope

/**
 * Playlist import from Spotify: reads the files of a Spotify account data export
 * (`Playlist*.json`, and `YourLibrary.json` for liked songs) or a playlist exported as CSV,
 * and matches each imported track to a playable track of the user's sources.
 * [normalize] is also the shared name key of the music code.
 */
object SpotifyImport {
    private val MARKS = Regex("""\p{M}+""")
    private val NON_WORD = Regex("""[^\p{L}\p{N}]+""")
    private val BRACKETS = Regex("""\s*[(\[][^)\]]*[)\]]""")
    /**
     * Cuts from a spaced dash to the end, so "Song - Remastered 2011" becomes "Song", while a dash
     * without spaces around it, as in "Jay-Z", stays.
     */
    private val DASH_SUFFIX = Regex("""\s+-\s+.*$""")

    /** Liked songs are imported into favourites under this name. */
    private const val LIKED_NAME = "Liked Songs"

    /** Lower case, accents dropped, punctuation folded to single spaces, trimmed. */
    fun normalize(value: String): String {
        val decomposed = Normalizer.normalize(value.lowercase(), Normalizer.Form.NFD)
        // Example: "AC/DC & Beyoncé!" becomes "ac dc and beyonce". The ampersand is spelled out
        // first, and NON_WORD then folds the slash, the "!" and the doubled spaces into single
        // spaces.
        return decomposed.replace(MARKS, "").replace("&", " and ").replace(NON_WORD, " ").trim()
    }

    /**
     * How likely [candidate] is the same recording as [imported], from 0 to 1: the title weighs
     * 0.6 and the artist 0.4; a known duration more than 10 seconds off costs 0.2.
     */
    fun score(imported: ImportedTrack, candidate: MusicTrack): Double {
        val title = textScore(baseTitle(imported.title), baseTitle(candidate.title))
        // An unknown artist on the imported side does not count against a candidate.
        val artist = if (imported.artist.isBlank()) {
            1.0
        } else {
            // The better result of comparing the full artist strings and comparing their
            // MusicTaste.primaryArtist forms is kept, so the second comparison can only raise the
            // score.
            maxOf(
                textScore(imported.artist, candidate.artist),
                textScore(MusicTaste.primaryArtist(imported.artist), MusicTaste.primaryArtist(candidate.artist)),
            )
        }
        var score = 0.6 * title + 0.4 * artist
        val importedSec = imported.durationMs?.let { it / 1000.0 }
        // Example: title 1.0 and artist 0.8 give 0.6 + 0.32 = 0.92. A 200 s imported track against
        // a 215 s candidate is 15 s off, dropping it to 0.72. No penalty applies without an
        // imported duration or with a candidate duration of 0 or less.
        if (importedSec != null && candidate.durationSec > 0 && kotlin.math.abs(importedSec - candidate.durationSec) > 10.0) {
            score -= 0.2
        }
        return score.coerceIn(0.0, 1.0)
    }

    /** The title without bracketed credits and " - Remastered" style suffixes. */
    private fun baseTitle(title: String): String =
        title.replace(BRACKETS, "").replace(DASH_SUFFIX, "").ifBlank { title }

    /** 1 for equal names, 0.8 when one holds the other as whole words, else the shared-word ratio. */
    private fun textScore(a: String, b: String): Double {
        val na = normalize(a)
        val nb = normalize(b)
        if (na.isEmpty() || nb.isEmpty()) return 0.0
        if (na == nb) return 1.0
        // Padding with spaces makes this a whole-word test: "the beatles" holds "beatles" and
        // scores 0.8, but "love" inside "lovely" does not count.
        if (" $na ".contains(" $nb ") || " $nb ".contains(" $na ")) return 0.8
        val wa = na.split(' ').toSet()
        val wb = nb.split(' ').toSet()
        // Shared words over all distinct words. For example, "red blue green" against "red blue
        // black" gives 2 / 4 = 0.5.
        return (wa intersect wb).size.toDouble() / (wa union wb).size
    }

    /**
     * The playlists in one picked file, by content: a JSON export holds `playlists` (and liked
     * songs under `tracks`), anything else is read as CSV with a header row, named after the file.
     * Playlists without tracks are dropped.
     */
    fun parse(name: String, bytes: ByteArray): List<ImportedPlaylist> {
        // The byte-order mark is removed first; otherwise it would sit before the brace or inside
        // the first CSV header name and hide it.
        val text = String(bytes, Charsets.UTF_8).removePrefix("\uFEFF")
        val trimmed = text.trimStart()
        val playlists = if (trimmed.startsWith("{")) {
            parseJson(JsonParser.parseString(trimmed).asJsonObject)
        } else {
            // Example: "Road Trip.csv" gives the playlist name "Road Trip". A name such as ".csv"
            // would leave nothing, so it is kept whole.
            listOfNotNull(parseCsv(name.substringBeforeLast('.').ifBlank { name }, text))
        }
        return playlists.filter { it.tracks.isNotEmpty() }
    }

    private fun parseJson(root: JsonObject): List<ImportedPlaylist> {
        val playlists = root.list("playlists").map { playlist ->
            ImportedPlaylist(
                name = playlist.str("name").orEmpty(),
                tracks = playlist.list("items").mapNotNull { item ->
                    val track = item.obj("track")
                    val title = track.str("trackName")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                    ImportedTrack(title, track.str("artistName").orEmpty(), track.str("albumName").orEmpty())
                },
            )
        }
        // Liked songs are flat entries under tracks with track, artist and album keys. They become
        // one extra playlist at the end, marked liked, only when at least one entry has a title.
        val liked = root.list("tracks").mapNotNull { item ->
            val title = item.str("track")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            ImportedTrack(title, item.str("artist").orEmpty(), item.str("album").orEmpty())
        }
        return playlists + listOfNotNull(liked.takeIf { it.isNotEmpty() }?.let { ImportedPlaylist(LIKED_NAME, it, liked = true) })
    }

    private fun parseCsv(name: String, text: String): ImportedPlaylist? {
        val rows = csvRows(text)
        val header = rows.firstOrNull()?.map { it.trim().lowercase() } ?: return null
        // Gives the first header position whose name is one of the given names, or -1. A -1 column
        // makes getOrNull return null below, so a missing artist, album or duration column leaves
        // that field empty or null.
        fun column(vararg names: String) = header.indexOfFirst { it in names }
        val title = column("track name", "title", "name")
        if (title < 0) return null
        val artist = column("artist name(s)", "artist name", "artist", "artists")
        val album = column("album name", "album")
        val duration = column("duration (ms)", "track duration (ms)", "duration_ms")
        val tracks = rows.drop(1).mapNotNull { row ->
            val t = row.getOrNull(title)?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            ImportedTrack(
                title = t,
                artist = row.getOrNull(artist)?.trim().orEmpty(),
                album = row.getOrNull(album)?.trim().orEmpty(),
                durationMs = row.getOrNull(duration)?.trim()?.toLongOrNull(),
            )
        }
        return ImportedPlaylist(name, tracks)
    }

    /** RFC 4180 rows: quoted fields may hold commas, line breaks and doubled quotes. */
    private fun csvRows(text: String): List<List<String>> {
        val rows = ArrayList<List<String>>()
        var row = ArrayList<String>()
        val field = StringBuilder()
        var quoted = false
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                // Inside quotes, a doubled quote stands for one quote and both characters are
                // consumed. For example, "a ""b""",c gives the fields a "b" and c. A CRLF pair
                // below counts as one break, so it does not create a blank row.
                quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { field.append('"'); i++ }
                c == '"' -> quoted = !quoted
                !quoted && c == ',' -> { row += field.toString(); field.clear() }
                !quoted && (c == '\n' || c == '\r') -> {
                    if (c == '\r' && text.getOrNull(i + 1) == '\n') i++
                    row += field.toString(); field.clear()
                    if (row.any { it.isNotEmpty() }) rows += row
                    row = ArrayList()
                }
                else -> field.append(c)
            }
            i++
        }
        // Adds the last row when the text does not end with a line break; after a final break this
        // row is empty and is skipped.
        row += field.toString()
        if (row.any { it.isNotEmpty() }) rows += row
        return rows
    }

    /**
     * One result per imported track, in order: its best match at a score of 0.7 or more, else
     * null. [onProgress] gets (done, total) after each search.
     */
    suspend fun match(
        source: MusicSource,
        tracks: List<ImportedTrack>,
        onProgress: (Int, Int) -> Unit,
    ): List<MusicTrack?> = coroutineScope { SpotifyImportMatchClosure3(tracks, source, onProgress).invoke(this) }
}
