/*
 * Checks, under Robolectric with a plain Application, that the packaged resource table matches the
 * generated R class. It checks three things: every R id resolves back to its own type and name,
 * the trailer layout inflates a media3 PlayerView, and an id from media3's own R class resolves
 * under the app's package.
 */
package com.zenvaria.tv

import android.app.Application
import android.view.LayoutInflater
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The resources aapt packaged (target/aapt/resources.ap_) hold every id of R.java under its own name. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PackagedResourcesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun everyIdOfRJavaNamesItsResource() {
        var count = 0
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                // Style fields in R carry underscores where the style names carry dots, so a field
                // Theme_App is compared as Theme.App. Every other type is compared by its field
                // name unchanged.
                val name = if (type.simpleName == "style") field.name.replace('_', '.') else field.name
                assertEquals("com.zenvaria.tv:${type.simpleName}/$name", context.resources.getResourceName(field.getInt(null)))
                count++
            }
        }
        // The floor proves the loops really walked R's nested classes: with no nested classes or
        // fields, the loop would pass while checking nothing.
        assertTrue(count > 2000)
    }

    @Test
    fun trailerLayoutInflatesThePlayerViewWithLibraryResources() {
        val view = LayoutInflater.from(context).inflate(R.layout.trailer_player_view, null)
        assertTrue(view is PlayerView)
        assertEquals(R.id.trailer_player_view, view.id)
    }

    @Test
    fun libraryRClassesPointAtTheMergedResources() {
        val id = androidx.media3.ui.R.string.exo_controls_play_description
        assertEquals("com.zenvaria.tv:string/exo_controls_play_description", context.resources.getResourceName(id))
    }
}
