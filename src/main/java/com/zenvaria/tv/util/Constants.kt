/*
 * Build-time service identifiers and endpoints held as compile-time constants, plus a flag
 * choosing the cloud-sync backend; each const is inlined into its callers, so a change needs them
 * recompiled.
 */
package com.zenvaria.tv.util

/**
 * Service endpoints and credentials built into the app. Keys, secrets and the hosts they belong
 * to are left empty here: they come from the builder of the app, not from the source.
 */
object Constants {
    const val TMDB_API_KEY = ""
    const val TRAKT_CLIENT_ID = ""
    const val TRAKT_CLIENT_SECRET = ""
    const val MDBLIST_CLIENT_ID = ""
    const val SIMKL_CLIENT_ID = ""
    const val SUPABASE_URL = ""
    const val SUPABASE_ANON_KEY = ""
    const val NETLIFY_BACKEND_URL = ""

    /** Partner deliveries sync through the Netlify backend. */
    const val USE_NETLIFY_CLOUD_SYNC = true
}
