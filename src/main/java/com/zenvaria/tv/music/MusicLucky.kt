package com.zenvaria.tv.music

import kotlin.random.Random

/**
 * "I'm Feeling Lucky" — picks one surprise out of your own collection:
 * favoured/saved tracks + playlists, falling back to album shelves.
 */
object MusicLucky {
    /**
     * Result of a pick: either a shuffled track list to play in order, or a single album to open.
     */
    sealed interface Pick {
        data class Tracks(val tracks: List<MusicTrack>) : Pick
        data class Album(val album: MusicAlbum) : Pick
    }

    /**
     * Fewer than this many own tracks counts as too thin for a surprise, so albums win outright.
     */
    private const val MIN_OWN = 8
    private const val MAX_TRACKS = 50

    /**
     * pool = favoured/saved tracks + recently played + everything in playlists.
     * Returns null when there's nothing to pick from.
     */
    fun pick(
        collections: MusicCollections,
        taste: MusicTaste,
        shelves: List<MusicShelf>,
        random: Random = Random.Default,
    ): Pick? {
        // Saved/recent first, then everything in playlists, de-duplicated by id.
        val ownRanked = (collections.favoriteTracks + taste.recent)
            .plus(collections.playlists.flatMap { it.tracks })
            .distinctBy { it.id }
        // Avoid charts shelves as a source; favor personal discovery shelves.
        val allAlbums = shelves
            .filterNot { ChartsSource.isChartShelf(it.key) }
            .flatMap { it.albums }
        val discoverAlbums = shelves
            .filter { ChartsSource.isPersonalShelf(it.key) }
            .flatMap { it.albums }
        val chartAlbums = shelves
            .filter { ChartsSource.isChartShelf(it.key) }
            .flatMap { it.albums }

        // Shuffled before the cap so a large library yields a different 50 each time, not always
        // the first saved ones.
        val own: Pick.Tracks? = ownRanked
            .takeIf { it.size >= MIN_OWN }
            ?.let { Pick.Tracks(it.shuffled(random).take(MAX_TRACKS)) }
        val album: Pick.Album? = allAlbums.takeIf { it.isNotEmpty() }?.random(random)?.let(Pick::Album)

        // Blend liked tracks with non-chart albums; leave charts for the rescue
        // tier below so "surprise" still favors taste over chart-top results.
        return when {
            // Coin flip between the two tiers, so neither liked tracks nor albums dominate over
            // repeated presses.
            own != null && album != null -> if (random.nextBoolean()) own else album
            own != null -> own
            album != null -> album
            // Below MIN_OWN but non-empty: played anyway, uncapped, since nothing better exists.
            ownRanked.isNotEmpty() -> Pick.Tracks(ownRanked.shuffled(random))
            discoverAlbums.isNotEmpty() -> discoverAlbums.random(random).let(Pick::Album)
            // Only the first 40 chart albums are eligible, keeping the rescue pick near the top of
            // the chart.
            chartAlbums.isNotEmpty() -> chartAlbums.take(40).random(random).let(Pick::Album)
            else -> null
        }
    }
}
