package com.zenvaria.tv.data.repository

/** The streaming services that offer a title in [region] (an ISO 3166-1 country), best first. */
data class StreamingServicesResult(
    val services: List<StreamingService>,
    val region: String
)

/** One subscription service of a [StreamingServicesResult]; [logoUrl] is null when TMDB has no logo. */
data class StreamingService(
    val name: String,
    val logoUrl: String?
)
