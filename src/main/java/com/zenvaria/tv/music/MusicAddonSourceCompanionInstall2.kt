package com.zenvaria.tv.music

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/** Fetches the addon's `manifest.json` and parses it, as an Eclipse manifest when it is one. */
suspend fun installAddon(input: String, http: OkHttpClient): MusicAddon {
    val base = MusicAddonSource.normalizeAddonUrl(input)
    // Rejected before any request, so nothing fetches a bare `/manifest.json`.
    if (base.isEmpty()) throw MusicServerException("Enter the addon address")
    val manifest = MusicAddonSource.fetchJson(http, "$base/manifest.json".toHttpUrl())
    // Any manifest not recognized as Eclipse falls back to the plain parser.
    return if (EclipseAddonSource.isEclipseManifest(manifest)) {
        EclipseAddonSource.parseManifest(base, manifest)
    } else {
        MusicAddonSource.parseManifest(base, manifest)
    }
}
