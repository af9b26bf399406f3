/*
 * Declares the Retrofit calls on the TMDB v3 API and the Gson classes their JSON decodes into.
 * Each call builds one request from path ids, the API key and optional filters; Retrofit drops
 * null query values, so unset filters and languages are not sent. Every constructor parameter in
 * the data classes has a default, so Kotlin emits a no-argument constructor that Gson uses. Keys
 * missing from the JSON therefore keep these defaults (0, empty lists, null), while a key sent as
 * JSON null is still written as null. Two helper predicates classify decoded images and videos for
 * the screens that pick logos and trailers.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * TMDB v3 endpoints read directly by the repositories. The key is passed on every call
 * ([com.zenvaria.tv.util.Constants.TMDB_API_KEY]) and stays empty until the build provides one.
 */
interface TmdbApi {

    /**
     * Full details of one movie by TMDB id. No language is passed, so text comes in the server's
     * default language.
     */
    @GET("movie/{id}")
    suspend fun getMovieDetails(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): TmdbMovieDetails

    /**
     * Series details, including the season list and [TmdbTvDetails.numberOfSeasons] that callers
     * can use to know which season numbers exist.
     */
    @GET("tv/{id}")
    suspend fun getTvDetails(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): TmdbTvDetails

    /**
     * One season with its episodes. A null [language] is left out of the query, which keeps the
     * server default.
     */
    @GET("tv/{tv_id}/season/{season}")
    suspend fun getTvSeason(
        @Path("tv_id") tvId: Int,
        @Path("season") season: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbSeasonDetails

    /**
     * Several seasons in one request: [seasons] is the append list, for example
     * "season/1,season/2"; each season comes back as a member of that name.
     */
    @GET("tv/{tv_id}")
    suspend fun getTvSeasons(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query(value = "append_to_response", encoded = true) seasons: String,
        @Query("language") language: String? = null
    ): JsonObject

    /**
     * Certifications and release dates grouped by country; see [TmdbCountryReleaseDates].
     */
    @GET("movie/{id}/release_dates")
    suspend fun getMovieReleaseDates(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): TmdbReleaseDatesResponse

    /**
     * The series counterpart of movie release dates: one rating string per country.
     */
    @GET("tv/{id}/content_ratings")
    suspend fun getTvContentRatings(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): TmdbContentRatingsResponse

    /** Movies, series and people matching [query] in one list; [TmdbSearchItem.mediaType] tells them apart. */
    @GET("search/multi")
    suspend fun searchMulti(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1
    ): TmdbPagedResults

    /** This week's (or today's, [timeWindow] "day") most watched titles; [mediaType] is "movie" or "tv". */
    @GET("trending/{media_type}/{time_window}")
    suspend fun getTrending(
        @Path("media_type") mediaType: String,
        @Path("time_window") timeWindow: String,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1
    ): TmdbPagedResults

    /** [mediaType] is "movie" or "tv". */
    @GET("{media_type}/{id}/similar")
    suspend fun getSimilar(
        @Path("media_type") mediaType: String,
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbPagedResults

    /** [genres] joins ids with "," (all must match) or "|" (any may match). */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("api_key") apiKey: String,
        @Query(value = "with_genres", encoded = true) genres: String?,
        @Query("sort_by") sortBy: String,
        @Query("vote_count.gte") minVotes: Int,
        @Query("page") page: Int,
        @Query("primary_release_date.gte") dateFrom: String? = null,
        @Query("primary_release_date.lte") dateTo: String? = null,
        @Query("language") language: String? = null,
        @Query("vote_average.gte") minRating: Double? = null,
        @Query("vote_average.lte") maxRating: Double? = null,
        @Query("with_original_language") originalLanguage: String? = null,
        @Query("certification_country") certificationCountry: String? = null,
        @Query("certification.lte") certification: String? = null
    ): TmdbPagedResults

    /**
     * Series discover differs from [discoverMovies] in three ways: dates filter `first_air_date`,
     * it adds `with_keywords`, and it has no certification filters. Genres are sent encoded, so
     * the "," and "|" separators reach the server unescaped.
     */
    @GET("discover/tv")
    suspend fun discoverTv(
        @Query("api_key") apiKey: String,
        @Query(value = "with_genres", encoded = true) genres: String?,
        @Query("sort_by") sortBy: String,
        @Query("vote_count.gte") minVotes: Int,
        @Query("page") page: Int,
        @Query("with_keywords") keywords: String? = null,
        @Query("first_air_date.gte") dateFrom: String? = null,
        @Query("first_air_date.lte") dateTo: String? = null,
        @Query("language") language: String? = null,
        @Query("vote_average.gte") minRating: Double? = null,
        @Query("vote_average.lte") maxRating: Double? = null,
        @Query("with_original_language") originalLanguage: String? = null
    ): TmdbPagedResults

    /** A discover page of [mediaType] ("movie" or "tv") with the query [params] of a collection source. */
    @GET("discover/{media_type}")
    suspend fun discover(
        @Path("media_type") mediaType: String,
        @Query("api_key") apiKey: String,
        @QueryMap params: Map<String, String>,
        @Query("page") page: Int,
        @Query("language") language: String? = null
    ): TmdbPagedResults

    /** Logos of a title; [languages] is the include_image_language list, for example "en,null". */
    @GET("{media_type}/{id}/images")
    suspend fun getImages(
        @Path("media_type") mediaType: String,
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("include_image_language") languages: String? = null
    ): TmdbImagesResponse

    /**
     * By default the `combined_credits` append fills [TmdbPerson.combinedCredits]. Passing another
     * [append] value leaves that field null.
     */
    @GET("person/{id}")
    suspend fun getPerson(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("append_to_response") append: String = "combined_credits",
        @Query("language") language: String? = null
    ): TmdbPerson

    /** [mediaType] is "movie" or "tv"; TV credits are the aggregate of all seasons' casts. */
    @GET("{media_type}/{id}/credits")
    suspend fun getCredits(
        @Path("media_type") mediaType: String,
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbCredits

    /**
     * Both ids are nullable, so a title with no IMDb or TVDB id decodes to null rather than an
     * empty or zero value.
     */
    @GET("{media_type}/{id}/external_ids")
    suspend fun getExternalIds(
        @Path("media_type") mediaType: String,
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): TmdbExternalIds

    /**
     * No page parameter is sent, so only the first page of reviews is returned.
     */
    @GET("{media_type}/{id}/reviews")
    suspend fun getReviews(
        @Path("media_type") mediaType: String,
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): TmdbReviewsResponse

    /** Where a title streams, by country. */
    @GET("{media_type}/{id}/watch/providers")
    suspend fun getWatchProviders(
        @Path("media_type") mediaType: String,
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): TmdbWatchProvidersResponse

    /** Trailers, teasers and clips of a title. */
    @GET("{media_type}/{id}/videos")
    suspend fun getVideos(
        @Path("media_type") mediaType: String,
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): TmdbVideosResponse

    /**
     * A collection's movies are decoded as [TmdbSearchItem]s in [TmdbCollection.parts], so they
     * can be shown with the same list code as search results.
     */
    @GET("collection/{id}")
    suspend fun getCollection(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbCollection

    /**
     * Retrofit resolves the relative paths above against this base. The trailing slash keeps the
     * `3/` segment in every resolved URL.
     */
    companion object {
        /** Base URL of the TMDB v3 API. */
        const val BASE_URL = "https://api.themoviedb.org/3/"
    }
}

/**
 * [runtime] is nullable and stays null when TMDB sends none. [belongsToCollection] is null for a
 * movie outside any collection.
 */
data class TmdbMovieDetails(
    val id: Int = 0,
    val title: String? = null,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    val runtime: Int? = null,
    @SerializedName("original_language") val originalLanguage: String? = null,
    @SerializedName("genres") val genres: List<TmdbGenre> = emptyList(),
    @SerializedName("belongs_to_collection") val belongsToCollection: TmdbCollectionRef? = null
)

/**
 * A genre with its numeric id, as listed in details and used in discover's `with_genres`.
 */
data class TmdbGenre(val id: Int = 0, val name: String? = null)

/** The collection a movie belongs to (for example a film series). */
data class TmdbCollectionRef(
    val id: Int = 0,
    val name: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null
)

/**
 * The result of [TmdbApi.getCollection]; an absent `parts` key decodes to an empty list.
 */
data class TmdbCollection(
    val id: Int = 0,
    val name: String? = null,
    val parts: List<TmdbSearchItem> = emptyList()
)

/**
 * Only `cast` is declared, so any crew in the response is ignored when decoding.
 */
data class TmdbCredits(val cast: List<TmdbCastCredit> = emptyList())

/**
 * [order] is the billing position from the credits response; it is 0 when absent, which ties with
 * the first-billed entry.
 */
data class TmdbCastCredit(
    val id: Int = 0,
    val name: String? = null,
    val character: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null,
    val order: Int = 0
)

/**
 * The result of [TmdbApi.getExternalIds], for either a movie or a series.
 */
data class TmdbExternalIds(
    @SerializedName("imdb_id") val imdbId: String? = null,
    @SerializedName("tvdb_id") val tvdbId: Int? = null
)

/**
 * Only the results list of the first page is kept; paging fields are not decoded.
 */
data class TmdbReviewsResponse(val results: List<TmdbReview> = emptyList())

/**
 * A review's [id] is a string, unlike the numeric ids of titles and people.
 */
data class TmdbReview(
    val id: String = "",
    val author: String? = null,
    val content: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("author_details") val authorDetails: TmdbReviewAuthor? = null
)

/**
 * [rating] is nullable, so a review whose author gave no score stays distinct from a score of 0.
 */
data class TmdbReviewAuthor(val rating: Double? = null)

/** Watch providers by ISO 3166-1 country code. */
data class TmdbWatchProvidersResponse(val results: Map<String, TmdbRegionProviders> = emptyMap())

/** A country's providers; [flatrate] are the subscription services. */
data class TmdbRegionProviders(val flatrate: List<TmdbWatchProvider> = emptyList())

/**
 * [displayPriority] is kept as given and is 0 when absent.
 */
data class TmdbWatchProvider(
    @SerializedName("provider_name") val providerName: String? = null,
    @SerializedName("logo_path") val logoPath: String? = null,
    @SerializedName("display_priority") val displayPriority: Int = 0
)

/**
 * [episodeRunTime] may be empty for a series without typical runtimes. [seasons] is nullable,
 * unlike the other lists here, so callers must handle both null and empty.
 */
data class TmdbTvDetails(
    val id: Int = 0,
    val name: String? = null,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("episode_run_time") val episodeRunTime: List<Int> = emptyList(),
    val seasons: List<TmdbSeason>? = null,
    @SerializedName("original_language") val originalLanguage: String? = null,
    @SerializedName("genres") val genres: List<TmdbGenre> = emptyList(),
    @SerializedName("number_of_seasons") val numberOfSeasons: Int = 0,
    val networks: List<TmdbNetwork> = emptyList()
)

/** A TV network of a series (its logo as a TMDB file path). */
data class TmdbNetwork(
    val id: Int = 0,
    val name: String? = null,
    @SerializedName("logo_path") val logoPath: String? = null
)

/** A season entry of [TmdbTvDetails.seasons]. */
data class TmdbSeason(
    val id: Int = 0,
    val name: String? = null,
    @SerializedName("season_number") val seasonNumber: Int = 0,
    @SerializedName("episode_count") val episodeCount: Int = 0,
    @SerializedName("air_date") val airDate: String? = null
)

/**
 * The result of [TmdbApi.getTvSeason]; with no `episodes` key it decodes to an empty list.
 */
data class TmdbSeasonDetails(
    val id: Int = 0,
    val name: String? = null,
    @SerializedName("season_number") val seasonNumber: Int = 0,
    @SerializedName("air_date") val airDate: String? = null,
    val episodes: List<TmdbEpisode> = emptyList()
)

/**
 * [runtime] is nullable per episode, so an episode can lack a length even when its season has one.
 */
data class TmdbEpisode(
    val id: Int = 0,
    val name: String? = null,
    val overview: String? = null,
    @SerializedName("season_number") val seasonNumber: Int = 0,
    @SerializedName("episode_number") val episodeNumber: Int = 0,
    @SerializedName("air_date") val airDate: String? = null,
    @SerializedName("still_path") val stillPath: String? = null,
    val runtime: Int? = null
)

/**
 * The result of [TmdbApi.getMovieReleaseDates].
 */
data class TmdbReleaseDatesResponse(
    val id: Int = 0,
    val results: List<TmdbCountryReleaseDates> = emptyList()
)

/** Release dates of one country (ISO 3166-1 code). */
data class TmdbCountryReleaseDates(
    @SerializedName("iso_3166_1") val iso31661: String = "",
    @SerializedName("release_dates") val releaseDates: List<TmdbReleaseDate> = emptyList()
)

/**
 * [type] is TMDB's numeric release kind, kept as sent and 0 when absent. [certification] may be
 * null or blank for releases without a rating.
 */
data class TmdbReleaseDate(
    val certification: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    val type: Int = 0
)

/**
 * The result of [TmdbApi.getTvContentRatings].
 */
data class TmdbContentRatingsResponse(
    val id: Int = 0,
    val results: List<TmdbContentRating> = emptyList()
)

/** TV rating of one country (ISO 3166-1 code). */
data class TmdbContentRating(
    @SerializedName("iso_3166_1") val iso31661: String = "",
    val rating: String? = null
)

/** A poster, backdrop or logo of an images response. */
data class TmdbImage(
    @SerializedName("file_path") val filePath: String = "",
    @SerializedName("iso_639_1") val iso6391: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    @SerializedName("vote_average") val voteAverage: Double = 0.0
)

/** A trailer, teaser or clip of a videos response. */
data class TmdbVideo(
    val key: String? = null,
    val name: String? = null,
    val site: String? = null,
    val type: String? = null,
    val official: Boolean = false,
    @SerializedName("iso_639_1") val iso6391: String? = null
)

/** True for an image without language, i.e. one that carries no title text. */
fun isTextlessImage(image: TmdbImage): Boolean =
    image.iso6391.isNullOrBlank() || image.iso6391 == "xx"

/** True for a video hosted on YouTube with a key to play it by. */
fun isPlayableYouTubeVideo(video: TmdbVideo): Boolean =
    video.site.equals("YouTube", ignoreCase = true) && !video.key.isNullOrBlank()

/** One page of a search, discover or similar list. */
data class TmdbPagedResults(
    val page: Int = 1,
    val results: List<TmdbSearchItem> = emptyList(),
    @SerializedName("total_pages") val totalPages: Int = 0
)

/** A movie, series or person of a list; movies carry [title], series and people [name]. */
data class TmdbSearchItem(
    val id: Int = 0,
    @SerializedName("media_type") val mediaType: String? = null,
    val title: String? = null,
    val name: String? = null,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("vote_count") val voteCount: Int = 0,
    val popularity: Double = 0.0,
    @SerializedName("genre_ids") val genreIds: List<Int> = emptyList(),
    @SerializedName("known_for") val knownFor: List<TmdbSearchItem> = emptyList()
)

/**
 * The result of [TmdbApi.getVideos]; [isPlayableYouTubeVideo] selects entries that can be played.
 */
data class TmdbVideosResponse(
    val results: List<TmdbVideo> = emptyList()
)

/**
 * All three image groups are decoded, but which ones come back depends on the
 * `include_image_language` filter sent. A missing group is an empty list.
 */
data class TmdbImagesResponse(
    val logos: List<TmdbImage> = emptyList(),
    val posters: List<TmdbImage> = emptyList(),
    val backdrops: List<TmdbImage> = emptyList()
)

/** A person with the combined movie and TV credits appended. */
data class TmdbPerson(
    val id: Int = 0,
    val name: String? = null,
    val biography: String? = null,
    val birthday: String? = null,
    @SerializedName("place_of_birth") val placeOfBirth: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null,
    @SerializedName("combined_credits") val combinedCredits: TmdbCombinedCredits? = null
)

/**
 * Cast and crew credits reuse [TmdbSearchItem], so each entry's [TmdbSearchItem.mediaType] tells
 * movie credits from series credits.
 */
data class TmdbCombinedCredits(
    val cast: List<TmdbSearchItem> = emptyList(),
    val crew: List<TmdbSearchItem> = emptyList()
)
