/*
 * Runs the whole app under Robolectric against one local server, whose answers come from a
 * path-to-response map that each test fills. The tests then drive the live TV screen through
 * clicks, key events and the TvViewModel. openLiveTv clears stored state, picks the first profile,
 * waits for the profile-scoped config key, saves the playlists and navigates straight to the TV
 * route. Most tests then poll screen labels, focus or view-model state. openSportsGuide builds on
 * it by installing a sports add-on and entering the sports guide, and AppScreen.press sends D-pad
 * keys with frames between them. Leanback and touchscreen feature flags, set before launch, choose
 * the TV or phone layout.
 */
package com.zenvaria.tv.ui.screens.tv

import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.ui.screens.player.PlayerViewModel
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.ui.screens.tv.live.formatClock
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsPrefs
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * Live TV from the program's start: the real application, Hilt graph, MainActivity and
 * TvViewModel, the playlist and guide addresses set the way the settings save them and served by
 * a local server; the TV route is opened directly.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class LiveTvScreenTest {

    /**
     * Serves playlists, guides, the add-on's files and streams; its dispatcher is set in
     * startServer before it starts.
     */
    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null
    /**
     * Filled by each test before openLiveTv; the lambda runs per request, so a route can count
     * requests or change its answer mid-test.
     */
    private val routes = HashMap<String, () -> MockResponse>()
    /**
     * Taken once per test instance; the guide's programme is placed around it and the grid's
     * expected time labels are computed from it.
     */
    private val now = System.currentTimeMillis()
    /**
     * Formats an instant as year-to-second digits followed by the zone offset, always in UTC, the
     * form the guide's start and stop attributes carry.
     */
    private val xmlTime = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC)

    /**
     * Three channels in two groups; Sport Two has no tvg-id and is later found as p1:2, its
     * position counted from zero.
     */
    private val m3u = """
        #EXTM3U
        #EXTINF:-1 tvg-id="news.uk" group-title="News",News HD
        http://127.0.0.1/news.ts
        #EXTINF:-1 tvg-id="sport.uk" group-title="Sport",Sport One
        http://127.0.0.1/sport.ts
        #EXTINF:-1 group-title="Sport",Sport Two
        http://127.0.0.1/sport2.ts
    """.trimIndent()

    /**
     * Built fresh per call: one News HD programme from ten minutes before now to ten minutes
     * after, so it is on air for the whole test; sport.uk has none.
     */
    private fun xmltv() = """<?xml version="1.0"?>
        <tv>
          <channel id="news.uk"><display-name>News HD</display-name></channel>
          <programme start="${xmlTime.format(Instant.ofEpochMilli(now - 600_000))}" stop="${xmlTime.format(Instant.ofEpochMilli(now + 600_000))}" channel="news.uk">
            <title>Morning News</title>
          </programme>
        </tv>"""

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            // Paths missing from routes get 404, so an unregistered route behaves as a missing
            // file.
            override fun dispatch(request: RecordedRequest) =
                routes[request.requestUrl!!.encodedPath]?.invoke() ?: MockResponse().setResponseCode(404)
        }
        server.start()
    }

    @After
    fun closeApp() {
        // Unpaused before closing, as one test pauses the choreographer and the close and later
        // tests run with frames as usual.
        ShadowChoreographer.setPaused(false)
        controller?.get()?.let { activity ->
            controller?.pause()?.stop()?.destroy()
            AppScreen(activity).settleAfterClose()
        }
        server.shutdown()
    }

    /** Starts the app, picks the first profile, saves [playlists] and opens live TV. */
    private fun openLiveTv(vararg playlists: IptvPlaylistEntry): Pair<MainActivity, AppScreen> {
        val app = RuntimeEnvironment.getApplication()
        // All three stores and the iptv cache are cleared so each test starts at the profile
        // picker with no saved playlists, settings or stream data.
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
            app.streamDataStore.edit { it.clear() }
        }
        File(app.cacheDir, "iptv").deleteRecursively()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
            .also { controller = it }.get()
        val screen = AppScreen(activity)
        // The profile picker shows first on a clean start; the choice becomes active
        // asynchronously, hence polling the repository.
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        screen.waitUntil("the profile to become active") {
            runBlocking { activity.profileRepository.get().getActiveProfile() } != null
        }
        val profileId = runBlocking { activity.profileRepository.get().getActiveProfile() }!!.id
        val iptv = activity.iptvRepository.get()
        // Live TV settings are the active profile's: saved once the app has switched to it.
        screen.waitUntil("the profile's settings keys") { iptv.configKey().name == "profile_${profileId}_iptv_config" }
        whileLooping { iptv.saveConfig(IptvConfig(playlists = playlists.toList())) }

        // The route directly, through the app's own navigation controller (the one the shell hands
        // to NewsNavigation).
        val open = NewsNavigation.open
        // The NavHostController is taken by reflection from NewsNavigation.open's fields; single()
        // fails if there is none or several.
        val navController = open.javaClass.declaredFields
            .map { field -> field.isAccessible = true; field.get(open) }
            .filterIsInstance<NavHostController>().single()
        navController.navigate(Screen.Tv.createRoute())
        return activity to screen
    }

    /**
     * An empty guide path leaves xmltvUrl empty; the id doubles as the name, which sidebar labels
     * such as "p1 · 3" show.
     */
    private fun playlist(id: String, path: String, guide: String = "") = IptvPlaylistEntry(
        id = id, name = id, m3uUrl = server.url(path).toString(), xmltvUrl = if (guide.isEmpty()) "" else server.url(guide).toString()
    )

    @Test
    fun channelsOfAnM3uShowByCategoryWithTheirXmlTvGuide() {
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        routes["/guide.xml"] = { MockResponse().setBody(xmltv()) }
        val (_, screen) = openLiveTv(playlist("p1", "/list.m3u", "/guide.xml"))

        screen.waitUntil("the categories and channels") { screen.shows("News") && screen.shows("News HD") }
        assertTrue(screen.shows("Sport"))
        // The guide arrives after the channel list, so the programme has its own wait.
        screen.waitUntil("the programme on air from the guide") { screen.shows("Morning News") }
        // The rail opens on the first category: Sport's channels are not listed yet.
        assertFalse(screen.shows("Sport One"))
        screen.click("Sport")
        screen.waitUntil("the Sport channels") { screen.shows("Sport One") && screen.shows("Sport Two") }
        assertFalse(screen.shows("News HD"))
    }

    @Test
    fun theGuideGridLaysOutAChannelsXmlTvProgrammeAndPlaysItsChannelWhenPicked() {
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        routes["/guide.xml"] = { MockResponse().setBody(xmltv()) }
        // A TV: leanback without a touchscreen.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
            setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        }
        val (_, screen) = openLiveTv(playlist("p1", "/list.m3u", "/guide.xml"))

        // On a TV the guide is the grid: its cell shows the programme's title with its start time, on the timeline of the hour marks.
        val start = formatClock(now - 600_000)
        screen.waitUntil("the programme's cell in the grid") {
            // windowed(2) finds the title immediately followed by its start time in label order,
            // which places both in one cell.
            screen.labels().windowed(2).any { it == listOf("Morning News", start) }
        }
        // The timeline starts at the half hour at or before now: 1_800_000 ms is 30 minutes, so a
        // clock of 10:47 rounds down to 10:30.
        assertTrue(screen.shows(formatClock((now / 1_800_000) * 1_800_000)))
        // Sport One has no programme in the guide.
        screen.click("Sport")
        screen.waitUntil("the Sport rows") { screen.shows("Sport One") }
        assertTrue(screen.shows(RuntimeEnvironment.getApplication().getString(R.string.live_empty_no_programme)))
        assertFalse(screen.shows("Morning News"))

        // Picking the programme plays its channel: the mini player shows it on air as well.
        screen.click("News")
        screen.waitUntil("the News rows") { screen.shows("Morning News") }
        screen.click("Morning News")
        // Two labels with the title: the grid's cell and the mini player's on-air line.
        screen.waitUntil("the channel playing") { screen.labels().count { it == "Morning News" } == 2 }
    }

    @Test
    fun onATvRightFromAGuideRowFocusesTheProgrammeOnAirAndLeftFromItReturnsToTheChannel() {
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        routes["/guide.xml"] = { MockResponse().setBody(xmltv()) }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
            setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        }
        val (activity, screen) = openLiveTv(playlist("p1", "/list.m3u", "/guide.xml"))
        screen.waitUntil("the programme's cell in the grid") { screen.shows("Morning News") }
        // Down and up go out with no frames between them; the waits below give the UI time to move
        // focus.
        val press = { code: Int ->
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        // Picking the channel puts the guide's focus on its row.
        screen.click("News HD")
        // Clicking the channel also puts focus on its row, the start for Right.
        screen.waitUntil("the focus on the channel's row") { screen.focusIsOn("News HD") }
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        screen.waitUntil("the focus on the programme on air") { screen.focusIsOn("Morning News") }
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        screen.waitUntil("the focus back on the channel's row") { screen.focusIsOn("News HD") }
    }

    @Test
    fun favouritesHiddenGroupsAndTheirOrderShapeTheCategories() {
        // A fourth category, Kids, is appended so hiding and reordering have three groups to work
        // on.
        routes["/list.m3u"] = { MockResponse().setBody(m3u + "\n#EXTINF:-1 group-title=\"Kids\",Cartoons\nhttp://127.0.0.1/kids.ts") }
        val (activity, screen) = openLiveTv(playlist("p1", "/list.m3u"))
        // A live TV view model from the app's Hilt graph.
        val viewModel = ViewModelProvider(activity)[TvViewModel::class.java]
        val groups = { viewModel.uiState.value.groups }
        // Categories start in playlist order: News, Sport, Kids.
        screen.waitUntil("the playlist's categories") { groups() == listOf("News", "Sport", "Kids") }

        // Hidden for p1 only; the call without a playlist id further down shows it again.
        viewModel.toggleHiddenGroup("Sport", "p1")
        screen.waitUntil("Sport hidden") { groups() == listOf("News", "Kids") }
        viewModel.moveGroupToTop("Kids", "p1")
        screen.waitUntil("Kids first") { groups() == listOf("Kids", "News") }
        // A favourite category goes before the saved order; favourite channels get their own first.
        viewModel.toggleFavoriteGroup("News")
        viewModel.toggleFavoriteChannel("p1:news.uk")
        // The favourites group comes first and News, a favourite category, goes before Kids even
        // though Kids was moved to the top.
        screen.waitUntil("the favourites first") { groups() == listOf(FAVORITES_GROUP, "News", "Kids") }
        // The favourites group holds only the favourited channel, addressed by its playlist id and
        // tvg-id.
        assertEquals(listOf("News HD"), viewModel.uiState.value.channelsByGroup.getValue(FAVORITES_GROUP).map { it.name })
        // Without a playlist the switch applies to every enabled playlist: Sport comes back, last.
        viewModel.toggleHiddenGroup("Sport")
        // Sport comes back at the end, after the categories in the saved order.
        screen.waitUntil("Sport shown again") { groups() == listOf(FAVORITES_GROUP, "News", "Kids", "Sport") }
    }

    @Test
    fun withTwoPlaylistsTheSidebarListsEachOnesCategoriesAndItsMenuHidesAGroupInThatPlaylistOnly() {
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        // A TV: leanback without a touchscreen.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
            setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        }
        // Both entries read the same playlist file, so each lists the same three categories.
        val (activity, screen) = openLiveTv(playlist("p1", "/list.m3u"), playlist("p2", "/list.m3u"))
        // The sidebar settles on its selected row with both playlists' categories shown.
        screen.waitUntil("both playlists' categories") {
            // Each playlist's heading shows its name and category count; Sport appearing twice
            // means both playlists' categories are listed.
            screen.shows("p1 · 3") && screen.shows("p2 · 3") && screen.labels().count { it == "Sport" } == 2
        }
        // The focus starts on the selected category (News) of a playlist; the menu's second action hides it there only.
        screen.waitUntil("the focus on a News row") { screen.focusIsOn("News") }
        // Unlike the earlier press, each key is followed by settle, so the menu opens and moves
        // before the next key.
        val press = { code: Int ->
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            screen.settle()
        }
        press(KeyEvent.KEYCODE_MENU)
        screen.waitUntil("the category menu") { screen.shows(activity.getString(R.string.live_menu_hide_category)) }
        // Down moves from the menu's first action to the second, the hide action, and center picks
        // it.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Which playlist's News row got the focus is not fixed, so either one dropping to two
        // categories passes while the other keeps three.
        screen.waitUntil("one playlist's News hidden") {
            (screen.shows("p1 · 2") && screen.shows("p2 · 3")) || (screen.shows("p2 · 2") && screen.shows("p1 · 3"))
        }
        // Sport is still listed under both playlists, so only the focused playlist's News was
        // hidden.
        assertEquals(2, screen.labels().count { it == "Sport" })
    }

    @Test
    fun aFailingPlaylistIsSkippedAndWithNoChannelsTheScreenSaysSo() {
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        // The failing playlist answers 500; list.m3u is registered now but used only after the
        // config changes.
        routes["/down.m3u"] = { MockResponse().setResponseCode(500) }
        val (activity, screen) = openLiveTv(playlist("bad", "/down.m3u"))
        screen.waitUntil("the no-channels message") { screen.shows(activity.getString(R.string.iptv_no_channels)) }

        // A changed source list loads again; the failing playlist stays out of it.
        runBlocking {
            // Saved straight through the repository while the screen is open; the screen picks up
            // the new config and loads again.
            activity.iptvRepository.get().saveConfig(IptvConfig(playlists = listOf(playlist("bad", "/down.m3u"), playlist("p1", "/list.m3u"))))
        }
        screen.waitUntil("the working playlist's channels") { screen.shows("News") && screen.shows("News HD") }
        assertTrue(screen.shows("Sport"))
    }

    @Test
    fun theGuideOfTheCategoryOnScreenIsFetchedWhenTheCategoryOpens() {
        val guideUp = AtomicBoolean(false)
        val guideRequests = AtomicInteger()
        val sportGuide = xmltv().replace("news.uk", "sport.uk").replace("Morning News", "Match Live")
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        // Every guide request is counted; the route answers 503 until guideUp is set, then serves
        // a guide whose only programme is on sport.uk.
        routes["/guide.xml"] = {
            guideRequests.incrementAndGet()
            if (guideUp.get()) MockResponse().setBody(sportGuide) else MockResponse().setResponseCode(503)
        }
        val (_, screen) = openLiveTv(playlist("p1", "/list.m3u", "/guide.xml"))
        screen.waitUntil("the channels") { screen.shows("News HD") }
        // The guide is down while the list loads and the first category's guide is asked for.
        screen.waitUntil("the first guide requests") { guideRequests.get() >= 2 }
        // Lets requests already started finish before the guide comes up and the baseline count is
        // taken.
        screen.settle(2_000)
        guideUp.set(true)
        val before = guideRequests.get()

        screen.click("Sport")
        screen.waitUntil("the Sport channel's programme") { screen.shows("Match Live") }
        // Opening Sport asked the server again instead of reusing the earlier failed answer.
        assertTrue(guideRequests.get() > before)
    }
    @Test
    fun aChannelWhoseGuideIsOnItsWayIsNotAskedForTwice() {
        val guideUp = AtomicBoolean(false)
        val guideRequests = AtomicInteger()
        val sportGuide = xmltv().replace("news.uk", "sport.uk").replace("Morning News", "Match Live")
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        routes["/guide.xml"] = {
            guideRequests.incrementAndGet()
            if (guideUp.get()) MockResponse().setBody(sportGuide).setBodyDelay(800, TimeUnit.MILLISECONDS)
            else MockResponse().setResponseCode(503)
        }
        val (activity, screen) = openLiveTv(playlist("p1", "/list.m3u", "/guide.xml"))
        val viewModel = ViewModelProvider(activity)[TvViewModel::class.java]
        // Waiting for the lookup entry makes sure the prefetch below can resolve the channel id.
        screen.waitUntil("the view model's channels") { viewModel.uiState.value.channelLookup.containsKey("p1:sport.uk") }
        screen.settle(2_000)
        guideUp.set(true)
        val before = guideRequests.get()

        // The second ask comes while the first fetch still waits for the guide.
        viewModel.prefetchVisibleCategoryEpg(listOf("p1:sport.uk"))
        screen.settle(200)
        viewModel.prefetchVisibleCategoryEpg(listOf("p1:sport.uk"))
        screen.waitUntil("the guide in the view model") {
            viewModel.uiState.value.snapshot.nowNext["p1:sport.uk"]?.now?.title == "Match Live"
        }
        screen.settle(1_000)
        // Exactly one request after the baseline: the second call did not start a fetch of its
        // own.
        assertEquals(before + 1, guideRequests.get())
        // With its guide in, the channel is not asked for again.
        viewModel.prefetchVisibleCategoryEpg(listOf("p1:sport.uk"))
        screen.settle(500)
        // Still one: a channel whose guide is already held is skipped.
        assertEquals(before + 1, guideRequests.get())
        flushDataStores(viewModel)
    }

    @Test
    fun aChannelIsFoundByIdItsCatchupHistoryIsReadAndTheSportsBroadcasterIndexHoldsTheStoredLabels() {
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        routes["/guide.xml"] = { MockResponse().setBody(xmltv()) }
        val (activity, screen) = openLiveTv(playlist("p1", "/list.m3u", "/guide.xml"))
        val viewModel = ViewModelProvider(activity)[TvViewModel::class.java]
        // Three channels: News HD, Sport One and Sport Two.
        screen.waitUntil("the view model's channels") { viewModel.uiState.value.channelLookup.size == 3 }
        // cachedNowNext is the repository's guide index; the history read below must come from it.
        screen.waitUntil("the indexed guide") { activity.iptvRepository.get().cachedNowNext.containsKey("p1:news.uk") }

        assertEquals("Sport Two", runBlocking { viewModel.lookupChannelById("p1:2") }?.name)
        // An unknown id gives null rather than throwing.
        assertEquals(null, runBlocking { viewModel.lookupChannelById("p1:none") })

        // With the channel's guide gone from the screen, its history comes back from the index.
        val state = viewModel.uiState.value
        // The on-screen guide is emptied by writing _uiState directly, so only the index can bring
        // the programme back.
        viewModel._uiState.value = state.copy(snapshot = state.snapshot.copy(nowNext = emptyMap()))
        viewModel.refreshCatchupHistoryForChannel("p1:news.uk")
        screen.waitUntil("the channel's history") {
            viewModel.uiState.value.snapshot.nowNext["p1:news.uk"]?.now?.title == "Morning News"
        }

        val index = runBlocking { viewModel.sportsBroadcasterIndex() }
        // idsByName is keyed by the name lower-cased without spaces: Sport One becomes sportone.
        assertEquals(listOf("p1:sport.uk"), index.idsByName["sportone"])
        // Quality marks are left out of the loose names; another provider's index is empty.
        assertEquals(listOf("p1:news.uk"), index.idsByLooseName["news"])
        // channels maps an id to a pair whose second value is the stream URL as written in the
        // playlist.
        assertEquals("http://127.0.0.1/sport2.ts", index.channels["p1:2"]?.second)
        // A provider id other than p1 finds no channels.
        assertTrue(runBlocking { viewModel.sportsBroadcasterIndex("p2") }.channels.isEmpty())
        flushDataStores(viewModel)
    }

    @Test
    fun theCompleteGuideBackfillRunsAfterTheListLoadsAndWaitsWhileAChannelPlays() {
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        routes["/guide.xml"] = { MockResponse().setBody(xmltv()) }
        val (activity, screen) = openLiveTv(playlist("p1", "/list.m3u", "/guide.xml"))
        val viewModel = ViewModelProvider(activity)[TvViewModel::class.java]
        screen.waitUntil("the first complete backfill") {
            // Zero until a backfill completes; the in-progress flag must also be false so the
            // state read next is final.
            viewModel.lastCompleteEpgBackfillCompletedAt > 0 && !viewModel.uiState.value.epgBackfillInProgress
        }
        assertEquals("Morning News", viewModel.uiState.value.snapshot.nowNext["p1:news.uk"]?.now?.title)

        // While a channel plays the backfill is put off, and it runs once playback stops.
        val before = viewModel.lastCompleteEpgBackfillCompletedAt
        // Set by hand in place of a playing channel.
        viewModel.liveTvPlaybackActive = true
        viewModel.startCompleteEpgBackfill(force = true)
        // A deferred backfill leaves its key null, which is how the wait tells it was put off.
        screen.waitUntil("the backfill to be deferred") { viewModel.lastCompleteEpgBackfillKey == null }
        screen.settle(2_500)
        // Unchanged after 2.5 s: no backfill completed while playback was marked active.
        assertEquals(before, viewModel.lastCompleteEpgBackfillCompletedAt)
        // Clearing the flag alone lets the deferred backfill run, with no further call.
        viewModel.liveTvPlaybackActive = false
        screen.waitUntil("the deferred backfill to finish") {
            viewModel.lastCompleteEpgBackfillCompletedAt > before && !viewModel.uiState.value.epgBackfillInProgress
        }
        flushDataStores(viewModel)
    }

    @Test
    fun withLiveAiSubtitlesSetToStartByThemselvesAPlayingChannelStartsTheSessionOnceAGeminiKeyIsGiven() {
        routes["/list.m3u"] = { MockResponse().setBody(m3u) }
        val (activity, screen) = openLiveTv(playlist("p1", "/list.m3u"))
        val app = RuntimeEnvironment.getApplication()
        // Live subtitles are enabled with auto start, and a key is stored under a model setting
        // the session does not accept.
        whileLooping {
            app.settingsDataStore.edit {
                it[LiveAiSubsPrefs.ENABLED] = true
                it[LiveAiSubsPrefs.AUTO_START] = true
                it[stringPreferencesKey("subtitle_ai_model")] = "OPENAI"
                it[stringPreferencesKey("subtitle_ai_api_key")] = "key-1"
            }
        }
        screen.waitUntil("the channels") { screen.shows("News HD") }
        screen.click("News HD")
        // Two labels with the channel name: its row and the mini player.
        screen.waitUntil("the channel playing") { screen.labels().count { it == "News HD" } == 2 }
        // A second click on the playing channel opens it in fullscreen.
        screen.click("News HD")
        // In fullscreen the session tells it has no key: the stored key is not Gemini's.
        val noKey = activity.getString(R.string.live_ai_subs_no_key)
        screen.waitUntil("the session waiting for a key") { screen.shows(noKey) }
        // Only the model setting changes and the key stays key-1; the session then starts with no
        // further click.
        whileLooping { app.settingsDataStore.edit { it[stringPreferencesKey("subtitle_ai_model")] = "GEMINI_FLASH_25" } }
        screen.waitUntil("the session running with Gemini's key") { !screen.shows(noKey) }
    }

    /**
     * On a TV (else on a phone), a sports add-on installed from its address (manifest, event catalog
     * and the event's stream served here) and a playlist with ESPN HD; the sidebar's (the rail's)
     * Sports entry shows the sports guide in place of the channel guide.
     */
    private fun openSportsGuide(tv: Boolean = true): Pair<MainActivity, AppScreen> {
        // A fourth channel in Sport, the one the sports guide shows as a league network's airing.
        routes["/list.m3u"] = { MockResponse().setBody(m3u + "\n#EXTINF:-1 group-title=\"Sport\",ESPN HD\nhttp://127.0.0.1/espn.ts") }
        // Declares catalog and stream resources for type tv with one catalog; its other files are
        // fetched under the manifest's directory, as catalog/tv/sports_events.json and
        // stream/tv/ev1.json.
        routes["/sports/manifest.json"] = {
            MockResponse().setBody(
                """{"id":"org.sports.live","name":"Sports Live","version":"1.0","resources":["catalog","stream"],"types":["tv"],
                "catalogs":[{"type":"tv","id":"sports_events","name":"Live Sports"}]}"""
            )
        }
        routes["/sports/catalog/tv/sports_events.json"] = {
            MockResponse().setBody("""{"metas":[{"id":"ev1","type":"tv","name":"Arsenal vs Chelsea","releaseInfo":"LIVE"}]}""")
        }
        routes["/sports/stream/tv/ev1.json"] = {
            MockResponse().setBody("""{"streams":[{"name":"Sports Live","title":"Arsenal vs Chelsea HD","url":"${server.url("/ev1.ts")}"}]}""")
        }
        // Set before openLiveTv builds the activity, so the layout is chosen at launch.
        if (tv) shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
            setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        }
        val (activity, screen) = openLiveTv(playlist("p1", "/list.m3u"))
        whileLooping {
            // Installed through PlayerViewModel's stream repository; getOrThrow fails the test if
            // the install returns a failure.
            ViewModelProvider(activity)[PlayerViewModel::class.java].streamRepository
                .addCustomAddon(server.url("/sports/manifest.json").toString()).getOrThrow()
        }
        val sports = activity.getString(R.string.live_quick_sports)
        screen.waitUntil("the Sports entry") { screen.shows(sports) }
        if (tv) {
            // From the sidebar's first category, Up and OK open the Sports entry.
            screen.waitUntil("the first category's focus") { screen.focusIsOn("News") }
            // Up from the first category reaches the Sports entry above it, and center opens it.
            screen.press(KeyEvent.KEYCODE_DPAD_UP)
            screen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        } else {
            // The rail lists it first, before the playlist's categories.
            assertTrue(screen.labels().indexOf(sports) < screen.labels().indexOf("News"))
            screen.click(sports)
        }
        // The add-on's match is a card of its teams; the guide of the channels is gone.
        screen.waitUntil("the add-on's event in the sports guide") { screen.shows("Arsenal") && screen.shows("Chelsea") }
        assertFalse(screen.shows("News HD"))
        return activity to screen
    }

    /**
     * A remote's key press: down and up, each followed by frames laid out one by one, as on a device
     * (a longer step runs several frames before one layout, and a focus request made two frames after
     * a sheet opens would come before its rows).
     */
    private fun AppScreen.press(code: Int) {
        // One down time shared by both events, as a device stamps a key press; each event gets its
        // own event time.
        val down = SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // The source is the D-pad, so the event comes in as from a remote; repeat count and
            // meta state are zero.
            controller!!.get().dispatchKeyEvent(KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            // A hundred frames of 1 ms after each event, so each layout runs before the next
            // frame.
            repeat(100) { frame(1) }
        }
    }

    /**
     * The sidebar's Sports entry shows the sports guide: the events of a sports add-on, the team
     * pages of the followed teams, and a league network's channel of the playlist, which plays on
     * the live player.
     */
    @Test
    fun theSportsEntryShowsTheSportsGuideWithAnAddonsEventsAndTheTeamPagesAndPlaysANetworksChannel() {
        val (activity, screen) = openSportsGuide()
        val viewModel = ViewModelProvider(activity)[TvViewModel::class.java]
        // Following a team makes it appear on the team pages checked at the end.
        viewModel.toggleSportsFollow(SportsFollow("team", "Liverpool", "soccer"))

        // The playlist's ESPN is a league network's airing: its card opens the sheet of its channel, which plays on the live player.
        screen.click("ESPN")
        // The sheet's row label is the playlist name, a middle dot and the league-network text.
        val channelRow = "p1 \u00b7 " + activity.getString(R.string.sports_league_network)
        screen.waitUntil("the sheet's channel") { screen.shows(channelRow) }
        screen.click(channelRow)
        // The sheet closes and the mini player above the guide shows the channel.
        screen.waitUntil("the channel playing on the live player") {
            // The sheet row gone and the channel's full name shown twice mark it playing on the
            // live player.
            !screen.shows(channelRow) && screen.labels().count { it == "ESPN HD" } == 2
        }

        // The team pages list the team followed at the start.
        screen.click(activity.getString(R.string.sports_team_pages))
        screen.waitUntil("the followed team's page") { screen.shows("Liverpool") }
        flushDataStores(viewModel)
    }

    /** On a phone the sports guide has its toolbar above the events; the toolbar's Recordings pill opens the recordings list. */
    @Test
    @Config(qualifiers = "en-w411dp-h914dp-port-xxhdpi")
    fun onAPhoneTheRailsSportsEntryShowsTheSportsGuideWithItsToolbarWhoseRecordingsPillOpensTheRecordings() {
        // tv = false leaves leanback unset, so the phone layout of the phone-sized qualifiers is
        // used.
        val (activity, screen) = openSportsGuide(tv = false)
        assertTrue(screen.shows(activity.getString(R.string.live_sports_live_and_upcoming)))

        // The pill is found by the recordings title text.
        screen.click(activity.getString(R.string.recordings_title))
        screen.waitUntil("the recordings list") { screen.shows(activity.getString(R.string.recordings_storage_hint)) }
    }

    /** On a TV, OK on a card opens the event's sheet with its channel focused; Back closes it and the card has focus again. */
    @Test
    fun onATvBackClosesAnEventsSheetAndTheCardItCameFromHasFocusAgain() {
        val (activity, screen) = openSportsGuide()
        // Right from the Sports entry reaches the first card (the add-on's match), Down the league network's.
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Down moves from the add-on's card to the league network's card below it.
        screen.press(KeyEvent.KEYCODE_DPAD_DOWN)
        screen.waitUntil("ESPN's card focused") { screen.focusIsOn("ESPN") }
        // Frames come only as the clock moves, each laid out before the next, as the sheet's rows are on a device.
        ShadowChoreographer.setPaused(true)
        // OK opens the sheet while frames are paused, so its rows are laid out one frame at a time
        // before focus can land on them.
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        val channelRow = "p1 \u00b7 " + activity.getString(R.string.sports_league_network)
        screen.waitUntil("the sheet's channel focused") { screen.focusIsOn(channelRow) }

        // Back closes only the sheet; focus must return to the card that opened it, not to the
        // first card.
        screen.press(KeyEvent.KEYCODE_BACK)
        screen.waitUntil("the sheet closed and ESPN's card focused") { !screen.shows(channelRow) && screen.focusIsOn("ESPN") }
    }

    /**
     * On a TV, an add-on event's sheet has no channel: its first stream pill takes the focus once the
     * add-on's streams arrive, and OK plays that stream on the live player.
     */
    @Test
    fun onATvAnAddonEventsSheetFocusesItsFirstStreamOnceItArrivesAndOkPlaysIt() {
        val played = AtomicBoolean(false)
        // The stream route only records that it was asked for, and answers 404.
        routes["/ev1.ts"] = { played.set(true); MockResponse().setResponseCode(404) }
        val (_, screen) = openSportsGuide()
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        screen.waitUntil("the match's card focused") { screen.focusIsOn("Arsenal") }
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The add-on's name heads its row; the pill below it (the stream) is named by the stream.
        screen.waitUntil("the add-on's stream focused", frameMs = 1) { screen.focusIsOn("Sports Live") && !screen.focusIsOn("Arsenal") }

        screen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // A request for /ev1.ts shows that OK passed the add-on's stream URL to the live player.
        screen.waitUntil("the stream playing on the live player") { played.get() }
    }
}
