/*
 * Drives the plugin screen and PluginViewModel, built by the Hilt-generated factory, against a
 * local PluginTestServer under Robolectric. setUp starts the server and clears the plugin data
 * store, so each test starts without repositories. The view model's work does not finish on the
 * test thread, so tests pump the main looper until the state they expect appears.
 */
package com.zenvaria.tv.ui.screens.plugin

import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.zenvaria.tv.R
import com.zenvaria.tv.core.plugin.PluginGraph
import com.zenvaria.tv.core.plugin.PluginManager
import com.zenvaria.tv.core.plugin.PluginTestServer
import com.zenvaria.tv.flushDataStores
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The plugin screen and its view model, made by the factory Hilt uses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PluginScreenTest {
    /**
     * Started in setUp and shut down in tearDown, once per test.
     */
    private val web = PluginTestServer()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var viewModel: PluginViewModel

    @Before
    fun setUp() = runBlocking {
        web.start()
        val graph = PluginGraph(app)
        graph.dataStore.clearAll()
        // The factory takes providers, here lambdas returning the graph's manager and the
        // application.
        viewModel = PluginViewModel_Factory.create({ graph.manager }, { app }).get()
    }

    @After
    fun tearDown() {
        web.server.shutdown()
        // Runs after every test, including a failed one.
        flushDataStores(viewModel)
    }

    /**
     * Idles the main looper every 20 ms until condition holds or 10 s pass. It never fails on its
     * own, so a timeout shows up as the assertions after it failing.
     */
    private fun settle(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun screenAddsARepositoryAndBackLeavesIt() {
        // Serves a manifest naming one scraper, plus the script for that scraper.
        web.serve("/js/manifest.json", """{"name":"Loopback JS","scrapers":[{"id":"one","name":"One"}]}""")
        web.serve("/js/one.js", "function getStreams() { return []; }")
        var backs = 0
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { PluginScreen(onBack = { backs++ }, viewModel = viewModel) }
        // Lets the first composition run before the view model is used.
        shadowOf(Looper.getMainLooper()).idle()

        viewModel.addRepository(web.url("/js/manifest.json"))
        settle { viewModel.uiState.value.scrapers.isNotEmpty() }
        val state = viewModel.uiState.value
        assertEquals(listOf("Loopback JS"), state.repositories.map { it.name })
        assertEquals(listOf("One"), state.scrapers.map { it.name })
        // The message is formatted with the repository name and its provider count, 1.
        assertEquals(app.getString(R.string.plugin_repo_added_with_providers, "Loopback JS", 1), state.message)

        // Back is sent as a key down and up pair, and the screen's onBack must run exactly once.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, backs)
    }

    @Test
    fun invalidAddressesAndFailedAddsShowAnError() {
        // An ftp address is refused at once, so the error is checked without settling first.
        viewModel.addRepository("ftp://example")
        assertEquals(app.getString(R.string.plugin_error_invalid_url), viewModel.uiState.value.error)

        viewModel.addRepository(web.url("/missing.json"))
        settle { !viewModel.uiState.value.isLoading }
        // Formatting the error string with an empty argument gives its fixed prefix, and only that
        // prefix is compared.
        assertTrue(viewModel.uiState.value.error!!.startsWith(app.getString(R.string.plugin_error_add_repo, "")))
        assertTrue(viewModel.uiState.value.repositories.isEmpty())
        // dismissMessage clears the error too.
        viewModel.dismissMessage()
        assertNull(viewModel.uiState.value.error)
    }
}
