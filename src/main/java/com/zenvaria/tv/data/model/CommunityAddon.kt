/*
 * Community add-on entries, the installed add-ons that match them by manifest id, and the
 * configure page of an installed add-on.
 */
package com.zenvaria.tv.data.model

/**
 * An add-on of the community list: its name and description, the manifest address it installs from
 * ([transportUrl]), the id its manifest declares ([manifestId]), the content types it serves and,
 * for an add-on set up on its own page before install, that page ([configureUrl]).
 */
data class CommunityAddon(
    val name: String,
    val description: String,
    val transportUrl: String,
    val manifestId: String,
    val types: List<String>,
    val configureUrl: String?
) {
    /** The installed add-ons that are setups of this one: those whose manifest id is [manifestId]. */
    fun installedSetups(installed: List<Addon>): List<Addon> =
        installed.filter { (it.manifest?.id ?: it.id) == manifestId }
}

/**
 * The page where this installed add-on's setup is changed: for an add-on whose manifest says it is
 * configurable, its manifest address with `configure` in place of `manifest.json`; else null.
 */
fun Addon.getSettingsPageUrl(): String? {
    // Only an add-on whose manifest flags it as configurable has a settings page; a missing
    // manifest counts as not configurable.
    if (manifest?.configurable != true) return null
    // The query and trailing slashes are cut off first, so ".../abc/manifest.json?x=1" becomes
    // ".../abc/manifest.json" and finally ".../abc/configure".
    val manifestUrl = transportUrl?.substringBefore('?')?.trimEnd('/') ?: return null
    // Any address that does not end in /manifest.json gives null.
    if (!manifestUrl.endsWith("/manifest.json")) return null
    return manifestUrl.removeSuffix("manifest.json") + "configure"
}
