// Stand-in for NiceHttp's client wrapper (com.lagradost.nicehttp), which no registry serves:
// only the member the extension runner uses.
package com.lagradost.nicehttp

import okhttp3.OkHttpClient

/** Wraps the OkHttp client extensions send their requests through. */
class Requests(var baseClient: OkHttpClient = OkHttpClient())
