/*
 * Fetches an Xtream panel's account info from player_api.php, URL-encoding the username and
 * password into the query, and passes the response body to parseXtreamServerZone to obtain the
 * server ZoneId. A non-success status or any thrown error, such as a network or parse failure,
 * yields null instead of propagating.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.network.OkHttpProvider
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

/** Asks the panel's player_api.php for its account info and reads the server time zone from it. */
internal class IptvRepositoryEnsureXtreamServerZoneZoneClosure(
    private val creds: IptvRepository.XtreamCredentials,
    private val repository: IptvRepository
) : suspend (CoroutineScope) -> ZoneId? {
    override suspend fun invoke(scope: CoroutineScope): ZoneId? {
        return try {
            val url = buildString {
                append("${creds.baseUrl}/player_api.php?")
                append("username=${repository.urlEncodeQuery(creds.username)}&")
                append("password=${repository.urlEncodeQuery(creds.password)}")
            }
            // When the provider supplies no user agent, a fixed VLC user agent string is sent
            // instead.
            val ua = OkHttpProvider.userAgentOr("VLC/3.0.20 LibVLC/3.0.20")
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", ua)
                .header("Accept", "application/json,*/*")
                .get()
                .build()
            // The use block closes the response even if reading or parsing the body throws.
            repository.catchupProbeHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    null
                } else {
                    parseXtreamServerZone(response.body?.string())
                }
            }
        } catch (_: Throwable) {
            null
        }
    }
}
