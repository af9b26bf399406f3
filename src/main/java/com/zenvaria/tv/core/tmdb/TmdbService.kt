package com.zenvaria.tv.core.tmdb

import javax.inject.Inject

/**
 * TMDB access handed to external (CloudStream) extensions by [com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner].
 * It has no dependencies, so Hilt builds it through [TmdbService_Factory].
 */
class TmdbService @Inject constructor()
