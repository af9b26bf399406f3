/*
 * Captures TmdbSeasonDetails as a Gson type token, so the type is available at runtime.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbSeasonDetails
import com.google.gson.reflect.TypeToken

class ReleaseCalendarRepositoryReadSeasonsLambdaInlinedCachedValueClosure0x1 : TypeToken<TmdbSeasonDetails>()
