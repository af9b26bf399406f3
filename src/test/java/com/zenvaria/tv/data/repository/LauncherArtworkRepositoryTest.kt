/*
 * Renders launcher artwork for a continue watching item through LauncherArtworkRepository and
 * reads it back through LauncherArtworkProvider with the content resolver. The first test checks
 * the URI's authority and file name, that the served bytes open like a JPEG, that only artwork
 * names and read mode are accepted, and that each profile gets its own file. The second test makes
 * the backdrop download fail and checks that artwork is still produced, but under a name other
 * than the regular key.
 */
package com.zenvaria.tv.data.repository

import android.net.Uri
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.provider.LauncherArtworkProvider
import com.zenvaria.tv.whileLooping
import java.io.FileNotFoundException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Launcher artwork rendered to JPEG and served through the provider declared in the manifest. A
 * ParcelFileDescriptor can't be closed under Robolectric on JDK 17, so the descriptors are left open.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherArtworkRepositoryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Lazy, so the repository is built from the application Robolectric set up for the running
     * test.
     */
    private val repository by lazy { LauncherArtworkRepository(app) }
    private val item = ContinueWatchingItem(id = 438631, title = "Dune", mediaType = MediaType.MOVIE, progress = 40)

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun renderedArtworkIsServedReadOnlyPerProfile() {
        val uri = whileLooping { repository.artworkFor(item, "p1", "en", null) }.uri!!
        assertEquals(LauncherArtworkProvider.AUTHORITY, uri.authority)
        // The file name is the key built from the same item, profile, language and null argument,
        // plus .jpg, so tests can predict it.
        assertEquals("${launcherArtworkKey(item, "p1", "en", null)}.jpg", uri.lastPathSegment)
        val resolver = app.contentResolver
        assertTrue(resolver.openFileDescriptor(uri, "r")!!.statSize > 0)
        val header = resolver.openInputStream(uri)!!.readNBytes(2)
        // Masking with 0xFF turns the signed bytes into 0..255 before comparing them with the JPEG
        // start marker.
        assertEquals(listOf(0xFF, 0xD8), header.map { it.toInt() and 0xFF })
        // Only artwork names are served, and never for writing.
        val other = Uri.parse("content://${LauncherArtworkProvider.AUTHORITY}/settings.jpg")
        assertThrows(FileNotFoundException::class.java) { resolver.openFileDescriptor(other, "r") }
        // Write mode raises SecurityException even for a valid artwork URI.
        assertThrows(SecurityException::class.java) { resolver.openFileDescriptor(uri, "w") }
        // Another profile gets its own file.
        val second = whileLooping { repository.artworkFor(item, "p2", "en", null) }.uri!!
        // Only the profile differs, yet the URI changes, so the profile is part of the file name.
        assertNotEquals(uri, second)
        assertTrue(resolver.openFileDescriptor(second, "r")!!.statSize > 0)
    }

    @Test
    fun failedBackgroundIsStoredUnderFallbackName() {
        // A single 404 is queued, so the one backdrop download fails.
        server.enqueue(MockResponse().setResponseCode(404))
        server.start()
        val withBackdrop = item.copy(backdropPath = server.url("/backdrop.jpg").toString())
        val uri = whileLooping { repository.artworkFor(withBackdrop, "p1", "en", null) }.uri!!
        // The regular name stays free, so a later call fetches the background again.
        assertNotEquals("${launcherArtworkKey(withBackdrop, "p1", "en", null)}.jpg", uri.lastPathSegment)
        assertTrue(app.contentResolver.openFileDescriptor(uri, "r")!!.statSize > 0)
    }
}
