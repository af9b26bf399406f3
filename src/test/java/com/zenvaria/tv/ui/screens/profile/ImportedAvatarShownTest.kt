/*
 * Starts the full app on its profile picker and checks that a profile with an imported avatar
 * shows that image, while one without keeps its drawn initial. Setup writes a solid green PNG,
 * creates two profiles through ProfileRepository, and imports the image for one of them before
 * MainActivity launches. Native graphics mode lets the test draw the window into a bitmap and
 * count real pixels.
 */
package com.zenvaria.tv.ui.screens.profile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.repository.ProfileAvatarImageManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** "Who's watching" from the app's start draws a profile's imported avatar image in place of its initial. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ZenvariaApplication::class)
class ImportedAvatarShownTest {
    /**
     * Null until the activity is built, so closeApp does nothing if the test failed before launch.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        val activity = controller?.get() ?: return
        // The activity goes through pause, stop and destroy before settleAfterClose runs.
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
        // No later test of this JVM meets a profile whose image file is gone.
        runBlocking { activity.profilesDataStore.edit { it.clear() } }
    }

    @Test
    fun anImportedAvatarIsShownInPlaceOfTheDrawnOne() {
        val app = RuntimeEnvironment.getApplication()
        val green = 0xFF20C040.toInt()
        val png = File(app.cacheDir, "avatar.png")
        // Writes a 64 × 64 image of a single colour, so its pixels can be found in the screenshot.
        png.outputStream().use { Bitmap.createBitmap(IntArray(64 * 64) { green }, 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val repository = ProfileRepository(app)
        runBlocking {
            // Both stores are cleared first, so only Ana and Ben exist.
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
            val ana = repository.createProfile(Profile(id = "", name = "Ana"))
            repository.createProfile(Profile(id = "", name = "Ben"))
            val avatar = ProfileAvatarImageManager(app).importAvatar(ana.id, Uri.fromFile(png).toString())
            // The import yields a version and a storage path, which only reach the profile once it
            // is updated with them.
            repository.updateProfile(ana.copy(avatarVersion = avatar.version, avatarStoragePath = avatar.storagePath))
        }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        val screen = AppScreen(activity)
        // Both names must be on screen, and no lone "A", Ana's initial, anywhere.
        screen.waitUntil("Ana's image in place of her initial") { screen.shows("Ben") && screen.shows("Ana") && !screen.shows("A") }
        // Ben has no image: his initial stays.
        assertTrue(screen.shows("B"))
        val root = activity.window.decorView
        // Draws the decor view into a bitmap of its own size.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        // More than 1_000 pixels of exactly the avatar's green show the image was drawn.
        assertTrue(pixels.count { it == green } > 1_000)
    }
}
