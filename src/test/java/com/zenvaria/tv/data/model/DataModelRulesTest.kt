/*
 * Pins small pure rules of the data model with plain JUnit and no Android runtime. It covers how
 * PlaylistGroupKey joins and splits a playlist id and a group name, how Profile derives a
 * KidsAgeLevel, the window in which an IptvProgram counts as live, and how CatalogConfig picks its
 * collection rail key. Each test builds values directly and asserts on the derived property.
 */
package com.zenvaria.tv.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the shared model holds: scoped group keys, a Kids profile's age level, a programme's air time. */
class DataModelRulesTest {

    @Test
    fun playlistGroupKeysSplitAtTheFirstSeparatorAndBareNamesHaveNoPlaylist() {
        // The separator is "::", and the split happens at the first one only. That lets a group
        // name itself contain "::", so "playlist-1::News::Local" gives back the group
        // "News::Local".
        val stored = PlaylistGroupKey.build("playlist-1", "News::Local")
        assertEquals("playlist-1::News::Local", stored)
        assertEquals("playlist-1", PlaylistGroupKey(stored).playlistId)
        assertEquals("News::Local", PlaylistGroupKey(stored).groupName)

        // A key written before keys were scoped.
        assertNull(PlaylistGroupKey("Sports").playlistId)
        assertEquals("Sports", PlaylistGroupKey("Sports").groupName)

        // An empty playlist or group part is still a scoped key.
        assertEquals("", PlaylistGroupKey("::Movies").playlistId)
        assertEquals("", PlaylistGroupKey("p::").groupName)
    }

    @Test
    fun onlyKidsProfilesHaveALevelAndAnUnknownStoredLevelIsTheStrictest() {
        // kidsLevel is null for a non-Kids profile even when a level is stored. For a Kids
        // profile, a missing level or one that does not match an entry name exactly, such as
        // lowercase "teens", falls back to LITTLE.
        assertNull(Profile(id = "1", name = "Adult", kidsAgeLevel = "TEENS").kidsLevel)
        assertEquals(KidsAgeLevel.TEENS, Profile(id = "2", name = "K", isKids = true, kidsAgeLevel = "TEENS").kidsLevel)
        assertEquals(KidsAgeLevel.LITTLE, Profile(id = "3", name = "K", isKids = true).kidsLevel)
        assertEquals(KidsAgeLevel.LITTLE, Profile(id = "4", name = "K", isKids = true, kidsAgeLevel = "teens").kidsLevel)
        // Entries must be declared in rising maxAge order; the zipWithNext check fails if any
        // neighbouring pair breaks it.
        assertTrue(KidsAgeLevel.entries.zipWithNext().all { (a, b) -> a.maxAge < b.maxAge })
    }

    @Test
    fun aProgrammeIsLiveFromItsStartUpToButNotAtItsEnd() {
        // Live is the half-open window from start inclusive to end exclusive: 999 and 2000 fall
        // outside it, while 1000 and 1999 fall inside.
        val programme = IptvProgram(title = "News", startUtcMillis = 1_000L, endUtcMillis = 2_000L)
        assertFalse(programme.isLive(999L))
        assertTrue(programme.isLive(1_000L))
        assertTrue(programme.isLive(1_999L))
        assertFalse(programme.isLive(2_000L))
    }

    @Test
    fun aCollectionRailKeyWinsOverItsGroupName() {
        // With no rail key, the group kind's name, SERVICE, is used. A set rail key overrides it,
        // and with neither the result is null.
        val byGroup = CatalogConfig("c", "Services", CatalogSourceType.PREINSTALLED, collectionGroupKind = CollectionGroupKind.SERVICE)
        assertEquals("SERVICE", byGroup.getCollectionRailKeyOrGroup())
        assertEquals("rail-1", byGroup.copy(collectionRailKey = "rail-1").getCollectionRailKeyOrGroup())
        assertNull(byGroup.copy(collectionGroupKind = null).getCollectionRailKeyOrGroup())
    }
}
