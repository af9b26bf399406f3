/*
 * Exercises CatalogRepository against the Robolectric application and its real preferences
 * DataStores, both wiped before every test so each one starts with no profiles and no saved
 * catalogs. The repository reads the active profile through a ProfileManager built over the same
 * ProfileRepository the tests use. Creating or activating a profile through profiles therefore
 * changes which catalog list every later repository call reads and writes. Edit methods return a
 * boolean that is true only when something changed. Defaults are seeded once per profile, and a
 * kids catalog's members are recorded only while that catalog is approved for the profile.
 */
package com.zenvaria.tv.data.repository

import android.app.Application
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The profiles' catalogs through [CatalogRepository] over the app's settings store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatalogRepositoryTest {
    private val app by lazy { RuntimeEnvironment.getApplication() }
    /**
     * This one instance backs the ProfileManager and is also used directly by the tests, so a
     * profile switch made here is what the repository sees.
     */
    private val profiles by lazy { ProfileRepository(app) }
    /**
     * Catalogs are stored through the app's Gson, so the later equality check on a full
     * CatalogConfig covers that serializer's round-trip.
     */
    private val repository by lazy { CatalogRepository(app, AppModule.provideGson(), ProfileManager(app, profiles)) }
    /**
     * The tests below rely on what remains being exactly trending_movies then trending_tv, in that
     * order.
     */
    private val defaults = MediaRepository.buildPreinstalledDefaults().filterNot { it.id == "favorite_tv" }
    /**
     * Its id matches none of the defaults, so adding it appends a third entry.
     */
    private val custom = CatalogConfig(id = "mdb_top", title = "Top", sourceType = CatalogSourceType.MDBLIST, sourceUrl = "https://mdblist.com/lists/a/top")

    @Before
    fun clear() {
        // Both stores are cleared because catalogs are kept per profile: a profile or
        // active-profile choice left by an earlier test would change whose list getCatalogs reads.
        runBlocking {
            app.settingsDataStore.edit { it.clear() }
            app.profilesDataStore.edit { it.clear() }
        }
    }

    /**
     * Nested runBlocking lets this helper be called from inside the tests' own runBlocking bodies.
     */
    private fun ids() = runBlocking { repository.getCatalogs().map { it.id } }

    @Test
    fun catalogsAreAddedRemovedAndMovedInOrder() = runBlocking {
        // With nothing stored yet for the profile, the call returns the list it seeded, equal to
        // its input.
        assertEquals(defaults, repository.ensurePreinstalledDefaults(defaults))
        assertTrue(repository.addCatalog(custom))
        assertEquals(listOf("trending_movies", "trending_tv", "mdb_top"), ids())
        // The whole config comes back as it was saved.
        assertEquals(custom, repository.getCatalogs().last())

        // Trace: [trending_movies, trending_tv, mdb_top] becomes [trending_movies, mdb_top,
        // trending_tv] when mdb_top moves up, then [mdb_top, trending_movies, trending_tv] when
        // trending_movies moves down.
        assertTrue(repository.moveCatalogUp("mdb_top"))
        assertTrue(repository.moveCatalogDown("trending_movies"))
        assertEquals(listOf("mdb_top", "trending_movies", "trending_tv"), ids())
        assertTrue(repository.removeCatalog("trending_tv"))
        assertEquals(listOf("mdb_top", "trending_movies"), ids())
        // observeCatalogs emits the same stored list, so its first value already reflects the
        // removal.
        assertEquals(listOf("mdb_top", "trending_movies"), repository.observeCatalogs().first().map { it.id })
    }

    @Test
    fun editsThatChangeNothingSayDefaultsComeOnceAndEachProfileHasItsOwn() = runBlocking {
        repository.ensurePreinstalledDefaults(defaults)
        // Already there, the first moved up, the last moved down, an unknown id: nothing changes.
        assertFalse(repository.addCatalog(defaults[0].copy(title = "Other")))
        assertFalse(repository.moveCatalogUp("trending_movies"))
        assertFalse(repository.moveCatalogDown("trending_tv"))
        assertFalse(repository.removeCatalog("missing"))
        assertFalse(repository.moveCatalogUp("missing"))
        // Because every call above returned false, the order is still the seeded one.
        assertEquals(listOf("trending_movies", "trending_tv"), ids())

        // Defaults seed a profile once: catalogs removed by the user stay removed.
        repository.removeCatalog("trending_movies")
        repository.removeCatalog("trending_tv")
        // The profile's list is now empty, yet nothing is reseeded, so emptiness is not what
        // decides seeding.
        assertEquals(emptyList<CatalogConfig>(), repository.ensurePreinstalledDefaults(defaults))

        // Another profile gets its own list, and the first one's is kept apart.
        val kid = profiles.createProfile(Profile(id = "kid", name = "Kid"))
        // From here on every repository call reads and writes the kid's list.
        profiles.setActiveProfile(kid.id)
        // The new profile gets the full defaults, untouched by the first profile's removals.
        assertEquals(defaults, repository.ensurePreinstalledDefaults(defaults))
        repository.addCatalog(custom)
        assertEquals(listOf("trending_movies", "trending_tv", "mdb_top"), ids())
        // With no active profile, getCatalogs returns an empty list rather than either profile's
        // catalogs.
        profiles.clearActiveProfile()
        assertEquals(emptyList<String>(), ids())
    }

    @Test
    fun anApprovedKidsCatalogRecordsItsTitlesAndARevokeDropsThem() = runBlocking {
        val kid = Profile(id = "kid", name = "Kid")
        // The two keys differ only in their last part, so they name two separate catalogs that can
        // be approved or revoked on their own.
        val top = KidsTrustedCatalogs.catalogKey("addon", "movie", "top")
        val other = KidsTrustedCatalogs.catalogKey("addon", "movie", "new")
        // The observed member set holds these as type/id strings, such as MOVIE/603.
        fun members(vararg ids: Int) = ids.map { KidsTrustedCatalogs.member(top, MediaType.MOVIE, it) }

        // A catalog not approved records nothing.
        repository.recordKidsCatalogMembers(kid, top, members(603))
        assertEquals(emptySet<String>(), repository.observeKidsCatalogMembers("kid").first())

        // Approval is stored per profile id and covers both keys in one call.
        repository.setKidsCatalogApproval("kid", listOf(top, other), approve = true)
        repository.recordKidsCatalogMembers(kid, top, members(603, 604))
        repository.recordKidsCatalogMembers(kid, other, listOf(KidsTrustedCatalogs.member(other, MediaType.TV, 7)))
        // Members of both approved catalogs are merged into one set, movies and series alike.
        assertEquals(setOf("MOVIE/603", "MOVIE/604", "TV/7"), repository.observeKidsCatalogMembers("kid").first())
        // Another profile has approved nothing.
        assertEquals(emptySet<String>(), repository.observeKidsCatalogMembers("other").first())

        // A revoke drops that catalog's titles and keeps the other's.
        repository.setKidsCatalogApproval("kid", listOf(top), approve = false)
        assertEquals(setOf("TV/7"), repository.observeKidsCatalogMembers("kid").first())
        // Recording for the revoked catalog is ignored, just as it was before approval.
        repository.recordKidsCatalogMembers(kid, top, members(605))
        assertEquals(setOf("TV/7"), repository.observeKidsCatalogMembers("kid").first())
    }
}
