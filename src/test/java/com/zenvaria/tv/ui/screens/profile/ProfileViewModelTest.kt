/*
 * Edits and switches profiles through ProfileViewModel, built from real repositories over the
 * app's profile DataStore and avatar files. Work runs on other threads and posts to the main
 * looper, so helpers pump that looper. await polls the UI state, and onMainLooper runs suspending
 * repository calls on IO while idling the main looper until they finish. The view model is lazy
 * and clears the profile store when first built, so each test starts from the single default
 * profile.
 */
package com.zenvaria.tv.ui.screens.profile

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.model.ProfileColors
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.ProfileAvatarImageManager
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSession
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.util.profilesDataStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Editing a profile through the view model over the real profile store and avatar files. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileViewModelTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These are lazy and shared, so the view model and the test's own checks use the same
     * repository, manager and watchlist instances.
     */
    private val repository by lazy { ProfileRepository(app) }
    private val avatars by lazy { ProfileAvatarImageManager(app) }
    private val profiles by lazy { ProfileManager(app, repository) }
    private val watchlist by lazy { WatchlistRepository(app, profiles) }
    private val viewModel by lazy {
        // The store is cleared before the view model exists, so it starts on an empty store.
        onMainLooper { app.profilesDataStore.edit { it.clear() } }
        // The Trakt and TMDB APIs come from AppModule's provider functions over plain OkHttpClient
        // instances.
        val traktApi = AppModule.provideTraktApi(OkHttpClient(), AppModule.provideGson())
        val trakt = TraktRepository(traktApi, AppModule.provideTmdbApi(OkHttpClient(), AppModule.provideGson()), profiles, TraktSession(app, profiles, traktApi))
        ProfileViewModel(
            repository, profiles, app, AuthRepository(app, OkHttpClient()),
            CloudSyncRepository(AuthRepository(app, OkHttpClient()), repository), IptvRepository(app, profiles), avatars,
            trakt, WatchHistoryRepository(), watchlist
        )
    }

    /**
     * flushDataStores runs with the view model after every test.
     */
    @After
    fun stop() = flushDataStores(viewModel)

    /**
     * Pumps the main looper and checks the state every 10 ms for up to 10 s. On timeout it fails,
     * naming what was awaited and showing the last state.
     */
    private fun await(what: String, done: (ProfileUiState) -> Boolean): ProfileUiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(viewModel.uiState.value)) return viewModel.uiState.value
            Thread.sleep(10)
        }
        error("timed out waiting for $what: ${viewModel.uiState.value}")
    }

    private fun <T> onMainLooper(block: suspend () -> T): T {
        // The block runs on IO under GlobalScope rather than on the test thread, so this thread
        // can keep idling the main looper while it waits.
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Reached only once result has completed, so await returns its value or rethrows its
        // failure without blocking.
        return runBlocking { result.await() }
    }

    private fun edit(change: (ProfileUiState) -> ProfileUiState) {
        val profile = await("the first profile") { it.profiles.isNotEmpty() }.profiles.first()
        viewModel.showEditDialog(profile)
        // Sets the dialog's fields by updating _uiState directly, then saves.
        viewModel._uiState.update(change)
        viewModel.updateProfile()
    }

    @Test
    fun anEditIsSavedWithItsColourAndImportedAvatar() {
        val image = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The name has spaces around it, colour index 9 is chosen, and the avatar is a local file
        // URI.
        edit { it.copy(newProfileName = " Ana ", selectedColorIndex = 9, useCustomAvatarImage = true, selectedAvatarImageUri = "file://${image.path}") }

        await("the saved edit") { it.editingProfile == null && it.toastType == ToastType.SUCCESS }
        val saved = onMainLooper { repository.getProfiles() }.first()
        // The name is saved trimmed, and colour index 9 is expected to come back as
        // ProfileColors.getByIndex(1).
        assertEquals("Ana" to ProfileColors.getByIndex(1), saved.name to saved.avatarColor)
        assertTrue(saved.avatarVersion > 0 && saved.avatarStoragePath != null)
        // The picked image's bytes are copied unchanged into the profile's avatar file.
        assertEquals(listOf<Byte>(1, 2, 3), avatars.avatarFile(saved.id).readBytes().toList())

        // Leaving the imported image drops its file and version.
        edit { it.copy(useCustomAvatarImage = false) }
        // Turning the custom image off resets avatarVersion to 0 and deletes the file.
        await("the second edit") { state -> state.profiles.first().avatarVersion == 0L }
        assertFalse(avatars.avatarFile(saved.id).exists())
    }

    @Test
    fun anAvatarThatCannotBeReadLeavesTheProfileAsItWas() {
        // The URI points at a file that does not exist, so the import fails.
        edit { it.copy(newProfileName = "Renamed", useCustomAvatarImage = true, selectedAvatarImageUri = "file:///missing/picked.png") }

        val state = await("the error") { it.toastType == ToastType.ERROR }
        // The edit dialog stays open after the error.
        assertTrue(state.editingProfile != null)
        // The stored name is still the default profile's, so the rename was not saved either.
        assertEquals("Profile 1", onMainLooper { repository.getProfiles() }.first().name)
    }

    @Test
    fun switchingProfilesDropsTheLastProfilesCachedWatchlistAndPickingItAgainKeepsIt() {
        val first = await("the profiles") { it.profiles.isNotEmpty() }.profiles.first()
        viewModel.selectProfile(first)
        await("the pick") { it.activeProfile?.id == first.id && !it.isSwitchingProfile }
        onMainLooper { watchlist.syncFromTraktOrder(listOf(MediaItem(id = 11, title = "Movie")), first.id) }
        onMainLooper { watchlist.getLocalWatchlistItems() }
        // Reading the local watchlist fills the cache with the synced item.
        assertEquals(listOf(11), watchlist.getCachedItems().map { it.id })

        // Picking the already active profile again keeps the cache.
        viewModel.selectProfile(first)
        await("the same pick") { !it.isSwitchingProfile }
        assertEquals(listOf(11), watchlist.getCachedItems().map { it.id })

        val second = onMainLooper { repository.createProfile(Profile(id = "", name = "Second")) }
        viewModel.selectProfile(second)
        await("the switch") { it.activeProfile?.id == second.id && !it.isSwitchingProfile }
        // Pointing the manager back at the first profile does not refill the cache, so an empty
        // cache shows that the switch dropped it.
        profiles.setCurrentProfileId(first.id)
        assertTrue(watchlist.getCachedItems().isEmpty())
    }
}
