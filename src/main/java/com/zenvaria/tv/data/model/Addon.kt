/*
 * Models an installed add-on and the manifest it serves. An Addon records the addresses it was
 * installed from, its parsed manifest, its update times and flags for install state, enabling and
 * origin. The manifest declares resources, catalogs, content types and id prefixes, both for the
 * whole manifest and per resource.
 */
package com.zenvaria.tv.data.model

/**
 * An installed Stremio-style add-on.
 */
data class Addon(
    val id: String,
    val name: String = "",
    val version: String? = null,
    // Base URL of the add-on.
    val url: String? = null,
    // Manifest URL the add-on was installed from.
    val transportUrl: String? = null,
    val manifest: AddonManifest? = null,
    // Epoch millis of the last setup change and of the last manifest refresh; 0 when unset.
    val setupUpdatedAt: Long = 0L,
    val metadataUpdatedAt: Long = 0L,
    val isInstalled: Boolean = true,
    val isEnabled: Boolean = true,
    // How the add-on's streams are got.
    val runtimeKind: RuntimeKind = RuntimeKind.STREMIO,
    // Added from a URL rather than the built-in list; a partner's add-ons are custom and partner ones.
    val isCustom: Boolean = false,
    val isPartner: Boolean = false
)

/** How an add-on is run: a Stremio add-on answers over its HTTP resources. */
enum class RuntimeKind {
    /**
     * This is the only runtime kind, so every add-on has STREMIO unless a caller sets otherwise.
     */
    STREMIO
}

/**
 * The manifest an add-on serves.
 */
data class AddonManifest(
    val id: String? = null,
    val resources: List<AddonResource> = emptyList(),
    val idPrefixes: List<String>? = null,
    val catalogs: List<AddonCatalog> = emptyList(),
    // Content types the add-on serves ("movie", "series", "anime" ...).
    val types: List<String>? = null,
    // The manifest's behaviorHints.configurable: the add-on has a page that sets it up.
    val configurable: Boolean = false
)

/**
 * A resource ("meta", "stream", "subtitles" ...) of an add-on manifest.
 */
data class AddonResource(
    val name: String,
    val idPrefixes: List<String>? = null,
    val types: List<String>? = null
)
