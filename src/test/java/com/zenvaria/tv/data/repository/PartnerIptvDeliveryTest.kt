/*
 * Checks how PartnerIptvDelivery.parse reads a partner's JSON body into playlists, catalogs and
 * permissions, and which bodies it refuses. The body helper builds one delivery that parses, and
 * each named argument swaps in one part of it, so every refusal case differs from the accepted
 * body in a single place. Every parse is given the fixed clock now, so the lease checks depend on
 * the lease text and not on when the test runs.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** A partner's delivery read into playlists, catalogs and permissions, and the deliveries it refuses. */
class PartnerIptvDeliveryTest {
    /**
     * Fixed clock in epoch milliseconds for every parse. The default lease is twelve hours after
     * it and parses, while the refused lease is two days after it.
     */
    private val now = Instant.parse("2026-01-01T00:00:00Z").toEpochMilli()

    /**
     * Each argument is pasted in as raw JSON text. The defaults give one iptv service with
     * credentials on a panel's player_api.php address, one enabled and one disabled catalog, and
     * all five permission flags.
     */
    private fun body(
        lease: String = "2026-01-01T12:00:00Z",
        services: String = """[{"kind": "iptv", "id": "main", "name": "Main", "url": "http://panel.example/panel/player_api.php?x=1",
            "credentials": {"username": "u", "password": "p"}, "iptv": {"catchup": false}}]""",
        catalogs: String = """[{"id": "news", "name": "News", "sourceType": "addon", "addonId": "a"},
            {"id": "off", "name": "Off", "sourceType": "addon", "enabled": false}]""",
        permissions: String = """{"editCatalogs": true, "addConnections": false, "editAppearance": false,
            "editPlayback": true, "editMetadata": false}""",
    ): JsonObject = JsonParser.parseString(
        """{"managed": true, "active": true, "organizationId": "acme", "revision": 3, "leaseUntil": "$lease",
           "config": {"catalogs": $catalogs, "collectionUrls": [], "settings": {}},
           "permissions": $permissions, "services": $services}""",
    ).asJsonObject

    @Test
    fun xtreamPanelBecomesPlaylistWithGuideAndNamespacedCatalogs() {
        // The non-null assertion says an active, well-formed delivery never comes back as null.
        val delivery = PartnerIptvDelivery.parse(body(), now)!!
        val playlist = delivery.playlists.single()
        // The id joins a partner prefix, the organizationId acme and the service id main.
        assertEquals("partner-acme-main", playlist.id)
        // The player_api.php path segment becomes get.php. The query is rebuilt from the
        // credentials plus type and output, so the service's own x=1 parameter is not carried
        // over.
        assertEquals(
            "http://panel.example/panel/get.php?username=u&password=p&type=m3u_plus&output=ts",
            playlist.m3uUrl,
        )
        // The guide address is built the same way on xmltv.php, with only the credentials in its
        // query.
        assertEquals("http://panel.example/panel/xmltv.php?username=u&password=p", playlist.xmltvUrl)
        // The guide is on even though the service JSON says nothing about it, and catchup follows
        // the service's false flag.
        assertTrue(playlist.guide && !playlist.catchup)
        // The disabled catalog is dropped; the other gets the organization's prefix.
        assertEquals(listOf("partner-acme-news"), delivery.catalogs.map { it.id })
        assertTrue(delivery.hasCatalogConfiguration && delivery.permissions.editCatalogs)
        // A delivery that is not active is no delivery.
        val inactive = body().apply { addProperty("active", false) }
        // An inactive delivery gives null instead of throwing, unlike the refusals in the third
        // test.
        assertNull(PartnerIptvDelivery.parse(inactive, now))
    }

    @Test
    fun aProfilesPlaybackSettingIsEditableOnlyWithThePlaybackPermission() {
        val key = "profile_default_auto_play_next"
        // The playback key is refused with only appearance rights and allowed with playback
        // rights.
        assertFalse(PartnerPreferencePolicy.allowed(key, PartnerPermissions(editAppearance = true)))
        assertTrue(PartnerPreferencePolicy.allowed(key, PartnerPermissions(editPlayback = true)))
    }

    @Test
    fun refusesBadLeaseDuplicatesUnsupportedServicesMissingCredentialsAndPermissions() {
        // Duplicate catalog ids are refused even when the source types differ. The permissions
        // case leaves out four of the five flags.
        val refusals = listOf(
            body(lease = "2026-01-03T00:00:00Z") to "Invalid lease",
            body(catalogs = """[{"id": "a", "name": "A", "sourceType": "trakt"}, {"id": "a", "name": "B", "sourceType": "mdblist"}]""") to
                "Duplicate catalog",
            body(services = """[{"kind": "ftp", "id": "x", "url": "http://h/"}]""") to "Unsupported service",
            body(services = """[{"kind": "iptv", "id": "x", "url": "http://h/panel/"}]""") to "Customer credentials required",
            body(permissions = """{"editCatalogs": true}""") to "Missing permission",
        )
        // Each case must throw IllegalArgumentException rather than return null, and its message
        // must match exactly.
        refusals.forEach { (json, message) ->
            val error = assertThrows(IllegalArgumentException::class.java) { PartnerIptvDelivery.parse(json, now) }
            assertEquals(message, error.message)
        }
    }
}
