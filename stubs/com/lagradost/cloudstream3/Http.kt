// Stand-in for CloudStream's shared HTTP client (the `app` requests object of
// com.lagradost.cloudstream3), which no registry serves: only what the extension runner uses.
package com.lagradost.cloudstream3

import com.lagradost.nicehttp.Requests

/** The client every extension makes its requests with. */
var app: Requests = Requests()
