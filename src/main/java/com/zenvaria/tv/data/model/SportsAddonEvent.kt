/*
 * Models events read from sports add-on catalogs, along with the helpers around them. The helpers
 * recognise sports add-ons and catalogs, build catalog request URLs, turn catalog previews into
 * events, merge duplicates and relax stale live flags. toSportsAddonEvent keys each preview by
 * installation, meta type and meta id. mergeSportsAddonEvent folds repeated sightings of one key
 * together, and restoredFromDisk clears old live flags on events read back from a
 * SportsAddonEventSnapshot. Card statuses and collection catalog ids use the prefixes in
 * SportsAddonCapabilities.
 */
package com.zenvaria.tv.data.model

import com.zenvaria.tv.data.api.StremioMetaPreview
import java.net.URLEncoder
import java.time.Instant

/**
 * One event listed by a sports add-on catalog. [key] is the add-on installation with the meta
 * type and id, so one event seen in several catalogs of the same add-on folds into one entry.
 * [addonUrl] is the add-on's base address, from which its streams are asked for.
 */
data class SportsAddonEvent(
    val key: String,
    val installation: String,
    val addonId: String,
    val addonName: String,
    val addonUrl: String,
    val catalogId: String,
    val type: String,
    val id: String,
    val title: String,
    val poster: String? = null,
    val background: String? = null,
    val description: String? = null,
    val genres: List<String> = emptyList(),
    val startsAt: Long? = null,
    val live: Boolean = false,
    val fetchedAt: Long = 0L,
) {
    /** Marked live by the add-on and already started, when a start is known. */
    fun isLive(now: Long): Boolean = live && (startsAt == null || startsAt <= now)
}

/** What [com.zenvaria.tv.data.repository.SportsAddonEventDiskCache] stores: events of [installations]. */
data class SportsAddonEventSnapshot(
    val installations: List<String>?,
    val savedAt: Long,
    val events: List<SportsAddonEvent>?,
)

/** A live flag read from disk is trusted only this long after it was fetched. */
private const val RESTORED_LIVE_MS = 30L * 60L * 1_000L

/** The event as restored from disk: a live flag older than half an hour is dropped. */
fun SportsAddonEvent.restoredFromDisk(now: Long): SportsAddonEvent =
    if (live && now - fetchedAt > RESTORED_LIVE_MS) copy(live = false) else this

/**
 * Folds [incoming] into [existing] for the same key: later values win, missing ones keep the
 * earlier; genres are joined. Null for events of different keys.
 */
fun mergeSportsAddonEvent(existing: SportsAddonEvent, incoming: SportsAddonEvent): SportsAddonEvent? {
    // Different keys give null, so events from two installations or with two meta ids never fold
    // together.
    if (existing.key != incoming.key) return null
    // Starting from incoming keeps its title, add-on fields, catalog and fetchedAt. Only the
    // nullable art, description and start fall back to existing, and live stays true once either
    // copy says so. Example: genres [Football, Live] and [Live, UEFA] give [Football, Live, UEFA].
    return incoming.copy(
        poster = incoming.poster ?: existing.poster,
        background = incoming.background ?: existing.background,
        description = incoming.description ?: existing.description,
        genres = (existing.genres + incoming.genres).distinct(),
        startsAt = incoming.startsAt ?: existing.startsAt,
        live = incoming.live || existing.live,
    )
}

/** The identity of an add-on installation: the address it was installed from. */
fun sportsAddonInstallation(addon: Addon): String =
    addon.transportUrl?.takeIf { it.isNotBlank() } ?: addon.url?.takeIf { it.isNotBlank() } ?: addon.id

/**
 * `<base>/<resource>/<type>/<id>[/skip=<n>].json` of [addon], parts URL-encoded; null when the add-on
 * has no address.
 */
fun sportsAddonUrl(addon: Addon, resource: String, type: String, id: String, skip: Int? = null): String? {
    // Trailing slashes are trimmed, so bases with and without a final "/" build the same URL; a
    // null or blank url gives null.
    val base = addon.url?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() } ?: return null
    // URLEncoder encodes for forms and turns spaces into "+". A literal "+" is already "%2B" by
    // then, so the replace only touches spaces: "live tv" becomes "live%20tv".
    fun part(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
    // A null, zero or negative skip adds no segment, so the first page has none. A skip of 20 adds
    // "/skip=20" before ".json".
    val extra = if (skip != null && skip > 0) "/skip=$skip" else ""
    // Example: resource "catalog", type "tv" and id "sports" give "<base>/catalog/tv/sports.json".
    return "$base/$resource/${part(type)}/${part(id)}$extra.json"
}

/** The add-on's catalogs that list sports events. */
fun Addon.sportsEventCatalogs(): List<AddonCatalog> =
    manifest?.catalogs.orEmpty().filter(SportsAddonCapabilities::isSportsCatalog)

/**
 * Matches "live" as a whole word in any case: it matches "LIVE now" but not "delivered" or
 * "Oliver".
 */
private val liveMarker = Regex("\\blive\\b", RegexOption.IGNORE_CASE)

/** The catalog entry as an event of [addon]; null without an id or a name. */
fun StremioMetaPreview.toSportsAddonEvent(
    addon: Addon,
    catalog: AddonCatalog,
    now: Long,
    installation: String,
): SportsAddonEvent? {
    // A blank id or name drops the entry, since the key and the card need both.
    val metaId = id?.takeIf { it.isNotBlank() } ?: return null
    val title = name?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // An entry without its own type takes the catalog's type, and that type then goes into the
    // key.
    val metaType = type?.takeIf { it.isNotBlank() } ?: catalog.type
    // Key example: installation X, type "tv" and id "ev1" give "X|tv|ev1". Live is set when
    // releaseInfo contains the word live or a genre is exactly "live" in any case. A released time
    // that Instant.parse rejects leaves startsAt null.
    return SportsAddonEvent(
        key = "$installation|$metaType|$metaId",
        installation = installation,
        addonId = addon.id,
        addonName = addon.name,
        addonUrl = addon.url.orEmpty(),
        catalogId = catalog.id,
        type = metaType,
        id = metaId,
        title = title,
        poster = safeSportsImage(poster),
        background = safeSportsImage(background),
        description = description,
        genres = genres.orEmpty(),
        startsAt = released?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() },
        live = liveMarker.containsMatchIn(releaseInfo.orEmpty()) || genres.orEmpty().any { liveMarker.matches(it) },
        fetchedAt = now,
    )
}

/** How sports add-ons and their event catalogs are recognised. */
object SportsAddonCapabilities {
    /**
     * Matches sport, sports, live tv, livetv, live event and live events as whole words in any
     * case; "sportsbook" fails the word boundary.
     */
    private val sportsWord = Regex("\\b(sports?|live ?tv|live events?)\\b", RegexOption.IGNORE_CASE)

    /** An add-on whose name, id or catalogs speak of sports or live events. */
    fun isSportsLiveTvAddon(addon: Addon): Boolean =
        sportsWord.containsMatchIn("${addon.id} ${addon.name}") ||
            addon.manifest?.catalogs.orEmpty().any(::isSportsCatalog)

    /** A catalog of sports events, by its type, id or name. */
    fun isSportsCatalog(catalog: AddonCatalog): Boolean =
        sportsWord.containsMatchIn("${catalog.type} ${catalog.id} ${catalog.name.orEmpty()}")

    /** Status of a card that stands for a sports add-on event: `sports:<event key>`. */
    const val SPORTS_HOME_STATUS_PREFIX = "sports:"

    /** Status of a sports card that can't be opened yet: `sports-locked:<event key>`. */
    const val SPORTS_LOCKED_STATUS_PREFIX = "sports-locked:"

    /** Catalog id of a sport's collection of add-on events: `sports_collection_<sport id>`. */
    const val SPORTS_COLLECTION_PREFIX = "sports_collection_"

    /**
     * A locked status starts with "sports-" rather than "sports:", so this check and
     * isSportsLockedStatus never both hold.
     */
    fun isSportsHomeStatus(status: String?): Boolean = status?.startsWith(SPORTS_HOME_STATUS_PREFIX) == true

    fun isSportsLockedStatus(status: String?): Boolean = status?.startsWith(SPORTS_LOCKED_STATUS_PREFIX) == true

    /** The sport of a sports collection catalog id; null for any other id. */
    fun sportIdFromCollectionCatalogId(catalogId: String): String? =
        catalogId.takeIf { it.startsWith(SPORTS_COLLECTION_PREFIX) }
            ?.removePrefix(SPORTS_COLLECTION_PREFIX)
            ?.takeIf { it.isNotBlank() }

    /**
     * Whether what plays is live TV or a sports event: live playback, a stream from a sports
     * add-on, or (when [allowSportsGenreHint], for add-on items) a title that speaks of sports.
     */
    fun isLiveStreamOrSportsItem(
        mediaType: MediaType,
        contentId: Int,
        selectedAddonId: String?,
        fallbackTitle: String?,
        isLiveTv: Boolean,
        installedAddons: List<Addon>,
        allowSportsGenreHint: Boolean,
    ): Boolean {
        // Live TV decides the answer before any add-on lookup.
        if (isLiveTv) return true
        // An id that matches no installed add-on counts as no add-on and falls through to the
        // title hint.
        val addon = selectedAddonId?.let { id -> installedAddons.firstOrNull { it.id == id } }
        if (addon != null && isSportsLiveTvAddon(addon)) return true
        // Example: the title "Premier League Live TV" passes only when allowSportsGenreHint is
        // true.
        return allowSportsGenreHint && sportsWord.containsMatchIn(fallbackTitle.orEmpty())
    }
}
