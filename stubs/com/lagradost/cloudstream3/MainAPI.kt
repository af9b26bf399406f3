// Stand-in for CloudStream's provider API (com.lagradost.cloudstream3), which no registry serves:
// only the members the app's extension runner calls. Extensions built against the real library
// are loaded on a device; here the runner drives providers written against this stand-in.
package com.lagradost.cloudstream3

import com.lagradost.cloudstream3.utils.ExtractorLink

/** Content types a provider declares. */
enum class TvType {
    /**
     * CloudStream's TvType has more values, Torrent and NSFW among them, that are missing here.
     */
    Movie,
    AnimeMovie,
    TvSeries,
    Anime,
    OVA,
    Cartoon,
    AsianDrama,
    Documentary,
    Live,
    Others
}

/** A provider: searches a site, loads a title page and resolves its links. */
abstract class MainAPI {
    open var name: String = ""
    open var mainUrl: String = ""
    open val supportedTypes: Set<TvType> = setOf(TvType.Movie, TvType.TvSeries)

    /**
     * Unoverridden search, load and loadLinks give null or false here; CloudStream's MainAPI
     * throws NotImplementedError.
     */
    open suspend fun search(query: String): List<SearchResponse>? = null

    open suspend fun load(url: String): LoadResponse? = null

    open suspend fun loadLinks(
        data: String,
        isCasting: Boolean,
        subtitleCallback: (SubtitleFile) -> Unit,
        callback: (ExtractorLink) -> Unit
    ): Boolean = false
}

/** One search hit. */
interface SearchResponse {
    val name: String
    val url: String
    val type: TvType?
}

data class MovieSearchResponse(
    override val name: String,
    override val url: String,
    override val type: TvType? = TvType.Movie,
    val year: Int? = null
) : SearchResponse

data class TvSeriesSearchResponse(
    override val name: String,
    override val url: String,
    override val type: TvType? = TvType.TvSeries,
    val year: Int? = null
) : SearchResponse

/** A loaded title page. */
interface LoadResponse {
    val name: String
    val url: String
}

data class MovieLoadResponse(
    override val name: String,
    override val url: String,
    val dataUrl: String
) : LoadResponse

data class TvSeriesLoadResponse(
    override val name: String,
    override val url: String,
    val episodes: List<Episode>
) : LoadResponse

/** An episode of a series; [data] is what loadLinks takes. */
data class Episode(
    val data: String,
    val season: Int? = null,
    val episode: Int? = null
)

data class SubtitleFile(
    val lang: String,
    val url: String
)
