package com.zenvaria.tv.data.api

import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Resources of a Stremio add-on. Add-on addresses are user settings, so every call takes the
 * full request URL.
 */
interface StremioAddonApi {
    /** `<base>/stream/<type>/<id>.json` */
    @GET
    suspend fun getAddonStreams(@Url url: String): StremioStreamResponse

    /** `<base>/catalog/<type>/<id>[/skip=<n>].json` */
    @GET
    suspend fun getAddonCatalog(@Url url: String): StremioCatalogResponse

    /** `<base>/subtitles/<type>/<id>[/<extra>].json` */
    @GET
    suspend fun getSubtitles(@Url url: String): StremioSubtitlesResponse
}
