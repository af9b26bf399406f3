/*
 * Captures TmdbTvDetails as a Gson type token, so the type is available at runtime.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbTvDetails
import com.google.gson.reflect.TypeToken

class ReleaseCalendarRepositoryTelevisionReleasesInvokeSuspendInlinedCachedDefaultClosure2x1 : TypeToken<TmdbTvDetails>()
