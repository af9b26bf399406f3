/*
 * Orders music content for display: it moves chart shelves to the front of the home screen, picks
 * the order of search result sections, and sorts tracks by relevance. Both order and rankTracks
 * rely on trackScore, which compares the SpotifyImport-normalized query, title and artist.
 * wantsPlaylists decides from the words of the query whether playlists should come first.
 */
package com.zenvaria.tv.music

object MusicSearchRanking {

    fun arrangeHome(shelves: List<MusicShelf>, lead: Int = 4): List<MusicShelf> {
        // Filtering keeps each group's input order, so shelves move only as blocks.
        val personal = shelves.filter { ChartsSource.isChartShelf(it.key) }
        val others = shelves.filterNot { ChartsSource.isChartShelf(it.key) }
        val keep = lead + personal.count { ChartsSource.isPersonalShelf(it.key) }
        // Example: with lead 4 and six chart shelves, one of them personal, keep is 5. The first
        // five chart shelves come first, then every non-chart shelf, then the sixth chart shelf.
        return personal.take(keep) + others + personal.drop(keep)
    }

    fun order(query: String, result: MusicSearchResult): List<SearchSection> {
        val nq = SpotifyImport.normalize(query)
        // The query joins its own aliases, so an artist whose normalized name equals either one
        // counts as a hit.
        val names = (result.aliases.map(SpotifyImport::normalize) + nq).toSet()
        val artistHit = result.artists.any { it.name.normalize() in names }
        // A score of at least 6 needs an exact title match or an artist-plus-title match; aliases
        // are not passed here.
        val trackHit = result.tracks.any { trackScore(query, it) >= 6 }
        // Playlists lead only when some exist, the query reads like a playlist search, and no
        // track matches that strongly.
        if (result.playlists.isNotEmpty() && wantsPlaylists(query) && !trackHit) {
            return listOf(SearchSection.PLAYLISTS, SearchSection.TRACKS, SearchSection.ALBUMS, SearchSection.ARTISTS)
        }
        return when {
            // Tracks stay first when the query names an artist and also exactly equals some track
            // title.
            artistHit && result.tracks.any { it.title.normalize() == nq } ->
                listOf(SearchSection.TRACKS, SearchSection.ALBUMS, SearchSection.ARTISTS, SearchSection.PLAYLISTS)
            artistHit ->
                listOf(SearchSection.ARTISTS, SearchSection.TRACKS, SearchSection.ALBUMS, SearchSection.PLAYLISTS)
            else ->
                listOf(SearchSection.TRACKS, SearchSection.ALBUMS, SearchSection.ARTISTS, SearchSection.PLAYLISTS)
        }
    }

    /**
     * Tracks with equal scores keep their input order, because the original index breaks ties.
     */
    fun rankTracks(query: String, tracks: List<MusicTrack>, aliases: List<String> = emptyList()): List<MusicTrack> =
        tracks.withIndex()
            .sortedWith(
                compareByDescending<IndexedValue<MusicTrack>> { trackScore(query, it.value, aliases) }
                    .thenBy { it.index }
            )
            .map { it.value }

    internal fun trackScore(query: String, track: MusicTrack, aliases: List<String> = emptyList()): Int {
        val nq = SpotifyImport.normalize(query)
        val nt = SpotifyImport.normalize(track.title)
        val na = SpotifyImport.normalize(track.artist)
        // An empty query or title scores 0, even when the artist matches.
        if (nq.isEmpty() || nt.isEmpty()) return 0
        var s = 0
        when {
            nt == nq -> s = 6
            // Accepts the query as artist then title, or title then artist, joined by one space.
            na.isNotEmpty() && (nq == "$na $nt" || nq == "$nt $na") -> s = 6
            // A title inside the query scores 4 when it covers at least half the query's length,
            // otherwise 2. For example, a 5-character title in an 11-character query gives 10 <
            // 11, so it scores 2.
            nq.contains(nt) && nt.length * 2 >= nq.length -> s = 4
            nq.contains(nt) -> s = 2
            nt.contains(nq) -> s = 3
            else -> if (nt.split(' ').any { it.length > 2 && it in nq.split(' ') }) s = 1
        }
        // Example: query "queen bohemian rhapsody", title "bohemian rhapsody", artist "queen" (all
        // as normalized). The artist-plus-title case gives 6, this adds 2, and the raw-text bonus
        // below adds 1, for a score of 9.
        if (na.isNotEmpty() && (nq.contains(na) || na.contains(nq))) s += 2
        // An alias of the query names this track's artist.
        if (aliases.any { MusicNameLookup.isArtist(track.artist, it) }) s += 4
        // Uses the raw trimmed, lowercased text rather than the normalized forms, and only rewards
        // tracks that already scored.
        if (s > 0 && query.trim().lowercase().contains(track.title.trim().lowercase())) s += 1
        return s
    }

    fun wantsPlaylists(query: String): Boolean {
        val n = SpotifyImport.normalize(query)
        if (n.isEmpty()) return false
        // Matches whole words of the normalized query, split on single spaces.
        if (n.split(' ').any { it in PLAYLIST_WORDS }) return true
        return DECADE.matches(query.lowercase())
    }

    private fun String.normalize() = SpotifyImport.normalize(this)

    /**
     * A set, so repeated words collapse into one entry.
     */
    private val PLAYLIST_WORDS = setOf(
        "playlist", "playlists", "hits", "top", "mix", "best", "charts", "chart", "songs", "music",
        "radio", "", "workout", "running", "chill", "party", "throwback", "classics", "essentials",
        "vibes", "focus", "study", "sleep", "relax", "lofi", "christmas", "summer", "love", "",
        "roadtrip", "decade", "oldies", "anthems", "hot", "new", "fitness", "training", "cardio",
        "dinner", "morning",
        "afspeellijst", "liedjes", "", "nummers", "feest", "sportschool", "hardlopen",
        "kerst", "zomer",
        "nederlandstalig", "nederlandse", "beste",
        // German
        "lieder", "musik", "beste", "fitnessstudio", "laufen", "weihnachten", "sommer",
        "deutsche", "schlager",
        // French, Spanish, Italian, Portuguese
        "musique", "chansons", "tubes",
        "musica", "canciones", "exitos", "exitos",
        "canzoni",
        "musicas", "sucessos",
    )

    private val DECADE = Regex("")
}
