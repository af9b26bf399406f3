package com.zenvaria.tv.core.tmdb

import javax.inject.Inject

/**
 * TMDB metadata lookups handed to external (CloudStream) extensions by
 * [com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner]. It has no dependencies, so
 * Hilt builds it through [TmdbMetadataService_Factory].
 */
class TmdbMetadataService @Inject constructor()
