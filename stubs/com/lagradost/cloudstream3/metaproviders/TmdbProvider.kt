// Stand-in for CloudStream's TMDB-keyed provider base (com.lagradost.cloudstream3.metaproviders),
// which no registry serves: the runner only tells it apart from search-based providers.
package com.lagradost.cloudstream3.metaproviders

import com.lagradost.cloudstream3.MainAPI

/** A provider whose loadLinks takes the TMDB identity of a title rather than a page of its site. */
abstract class TmdbProvider : MainAPI()
