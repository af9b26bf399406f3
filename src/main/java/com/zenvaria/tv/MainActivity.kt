/*
 * Starts the app's one screen and keeps it fed: onCreate launches background work on
 * lifecycleScope, reads the launcher and partner requests from the intent and builds the settings
 * flows. It then composes ZenvariaApp inside the language, device type and theme providers.
 * ZenvariaApp owns navigation: it turns the active profile into a load state and decides when the
 * user is past profile selection. Only after that point may the pending launcher request, a
 * partner link, the bottom bar and the sports hosts act. pendingLauncherRequest is written by
 * onCreate, onNewIntent and the app's consume callback, while partner links pass through the
 * inbox, whose pending value the composition collects.
 */
package com.zenvaria.tv

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRequest
import com.zenvaria.tv.data.repository.IdleReturnCoordinator
import com.zenvaria.tv.data.repository.AppUsageAnalyticsRepository
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PartnerDeliveryRepository
import com.zenvaria.tv.data.repository.PartnerOpenLinkResolver
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.navigation.AppNavigation
import com.zenvaria.tv.navigation.PartnerOpenLinkInbox
import com.zenvaria.tv.navigation.PartnerOpenRequest
import com.zenvaria.tv.navigation.PartnerOpenTarget
import com.zenvaria.tv.navigation.PendingPartnerOpenLink
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.ui.components.AppBottomBar
import com.zenvaria.tv.ui.components.AppBottomBarClearance
import com.zenvaria.tv.ui.components.AppBottomBarMode
import com.zenvaria.tv.ui.components.KidsNavigation
import com.zenvaria.tv.ui.components.LocalBottomBarHeight
import com.zenvaria.tv.ui.components.LocalBottomBarInset
import com.zenvaria.tv.ui.components.ObserveNavigationVisibility
import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.PartnerOpenLinkDialog
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.navigationSection
import com.zenvaria.tv.ui.components.visibleNavigationItems
import com.zenvaria.tv.ui.screens.tv.live.SportsReminderHost
import com.zenvaria.tv.ui.screens.tv.live.SportsScoreAlertHost
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.ui.theme.ZenvariaTheme
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.LocalDeviceType
import com.zenvaria.tv.util.detectDeviceType
import com.zenvaria.tv.util.settingsDataStore
import dagger.Lazy
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The app's one activity. It applies the theme, accent, OLED and language settings and the device
 * mode, and hosts the navigation graph from profile selection on. A launcher continue-watching
 * request in its intent is kept until it can be opened.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Every dependency is a dagger.Lazy, so none is built until its first get(); later get() calls
     * return that same instance.
     */
    @Inject
    lateinit var idleReturnCoordinator: Lazy<IdleReturnCoordinator>

    @Inject
    lateinit var profileRepository: Lazy<ProfileRepository>

    @Inject
    lateinit var authRepository: Lazy<AuthRepository>

    @Inject
    lateinit var iptvRepository: Lazy<IptvRepository>

    @Inject
    lateinit var mediaRepository: Lazy<MediaRepository>

    @Inject
    lateinit var traktRepository: Lazy<TraktRepository>

    @Inject
    lateinit var watchHistoryRepository: Lazy<WatchHistoryRepository>

    @Inject
    lateinit var watchlistRepository: Lazy<WatchlistRepository>

    @Inject
    lateinit var profileManager: Lazy<ProfileManager>

    @Inject
    lateinit var partnerDeliveryRepository: Lazy<PartnerDeliveryRepository>

    @Inject
    lateinit var appUsageAnalyticsRepository: Lazy<AppUsageAnalyticsRepository>

    @Inject
    lateinit var partnerOpenLinkResolver: Lazy<PartnerOpenLinkResolver>

    @Inject
    lateinit var partnerOpenLinkInbox: Lazy<PartnerOpenLinkInbox>

    /** The launcher request of the last intent, until it has been opened. */
    private val pendingLauncherRequest = mutableStateOf<LauncherContinueWatchingRequest?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The partner delivery is kept in step while the app is in the foreground.
        lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED, MainActivityOnCreateClosure1x1(this@MainActivity)) }
        // A recreated activity, after a rotation for example, gets the same intent again. Reading
        // it only on a fresh start keeps a launcher request or partner link that was already
        // opened from opening a second time.
        if (savedInstanceState == null) {
            pendingLauncherRequest.value = LauncherContinueWatchingRequest.fromIntent(intent)
            PartnerOpenRequest.fromIntent(intent)?.let { partnerOpenLinkInbox.get().offer(it) }
        }

        // Whether "who is watching" is skipped; counts only once the settings were read.
        val skipProfileSelectionState = mutableStateOf(false)
        val skipProfileSelectionRead = mutableStateOf(false)
        lifecycleScope.launch {
            // The closure is given the state object, not its value, and fills it. The read flag is
            // set only after invoke returns, so if the closure throws, skipping stays off.
            MainActivityOnCreateClosure4x1x1(this@MainActivity, skipProfileSelectionState).invoke(this)
            skipProfileSelectionRead.value = true
        }

        // The sign-in state is checked once; cached live TV data is warmed now and refreshed later.
        lifecycleScope.launch { MainActivityOnCreateClosure6x1(this@MainActivity).invoke(this) }
        lifecycleScope.launch { MainActivityOnCreateClosure6x2(this@MainActivity).invoke(this) }
        // The app open is recorded once the sign-in check has settled.
        if (savedInstanceState == null) lifecycleScope.launch { appUsageAnalyticsRepository.get().recordAppOpen() }

        // The settings flows are built once per activity, outside setContent, so recomposition
        // does not create new flows and restart their collection.
        val settings = settingsDataStore.data
        val deviceModeFlow = MainActivityOnCreateLambdaInlinedMapClosure3x0x1(settings)
        val oledBlackFlow = MainActivityOnCreateLambdaInlinedMapClosure3x6x1(settings)
        val accentColorFlow = MainActivityOnCreateLambdaInlinedMapClosure3x8x1(settings)

        setContent {
            val inbox: Any? = partnerOpenLinkInbox.get()
            val pendingPartnerOpenLink by partnerOpenLinkInbox.get().pending.collectAsState()
            val activeProfileId = profileRepository.get().activeProfileId.collectAsState(initial = null)
            // Remembered without keys, the language flow is built once per composition. It is
            // handed the activeProfileId State itself rather than its current value.
            val languageFlow = remember { MainActivityOnCreateLambdaInlinedMapClosure3x13x1(settings, activeProfileId) }
            // The initial empty language makes localizedContext return the activity unchanged
            // until the first value arrives.
            val appLanguageState = languageFlow.collectAsState(initial = "")
            val appLanguage by appLanguageState
            // TMDB texts follow the app language.
            LaunchedEffect(appLanguage) { MainActivityOnCreateClosure4x2x1(this@MainActivity, appLanguageState).invoke(this) }
            // Until the settings are read, the first frames are drawn with no device override,
            // oledBlack false and a null accent.
            val deviceModeOverride by deviceModeFlow.collectAsState(initial = null)
            val oledBlack by oledBlackFlow.collectAsState(initial = false)
            val accentColor by accentColorFlow.collectAsState(initial = null)

            val deviceType = remember(deviceModeOverride) {
                // The override matches an entry's name in any letter case; null or unknown text
                // finds no entry and falls back to detectDeviceType. Being keyed on the override,
                // detection reruns only when the override changes.
                DeviceType.entries.firstOrNull { it.name.equals(deviceModeOverride, ignoreCase = true) }
                    ?: detectDeviceType(this@MainActivity)
            }
            // Keyed on the language, a new context is made only when the language changes.
            // Providing it as LocalContext gives everything below resources in that language,
            // while the activity's own resources stay as they are.
            val localizedContext = remember(appLanguage) { localizedContext(appLanguage) }

            CompositionLocalProvider(
                LocalContext provides localizedContext,
                LocalDeviceType provides deviceType
            ) {
                ZenvariaTheme(accentColor = accentColor, oledBlack = oledBlack) {
                    // Each recomposition passes fresh lambdas and a fresh switch-profile object
                    // built from the current repository instances. The consume callback sets the
                    // field to null, which recomposes with no request.
                    ZenvariaApp(
                        profileRepository = profileRepository.get(),
                        skipProfileSelection = skipProfileSelectionRead.value && skipProfileSelectionState.value,
                        pendingLauncherRequest = pendingLauncherRequest.value,
                        onConsumeLauncherRequest = { pendingLauncherRequest.value = null },
                        onSwitchProfile = MainActivityZenvariaAppSwitchProfileClosure1x1x1(
                            traktRepository.get(),
                            watchHistoryRepository.get(),
                            watchlistRepository.get(),
                            iptvRepository.get(),
                            profileManager.get(),
                            profileRepository.get()
                        ),
                        pendingPartnerOpenLink = pendingPartnerOpenLink,
                        resolvePartnerOpenLink = MainActivityOnCreateClosure4x3x1x4x1(this@MainActivity),
                        onConsumePartnerOpenLink = MainActivityOnCreateClosure4x3x1x5x1(inbox)
                    )
                }
            }
        }
    }

    /** Coming back after an idle hour pulls the latest progress (see [IdleReturnCoordinator]). */
    override fun onResume() {
        super.onResume()
        idleReturnCoordinator.get().onAppForeground()
    }

    override fun onPause() {
        super.onPause()
        // Together with onResume and onUserInteraction, this gives the coordinator every pause,
        // every resume and every user input the activity sees.
        idleReturnCoordinator.get().markActive()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        idleReturnCoordinator.get().onUserInteraction()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this one. A launcher request found in it
        // replaces any pending one, while an intent without one leaves the pending request in
        // place.
        setIntent(intent)
        LauncherContinueWatchingRequest.fromIntent(intent)?.let { pendingLauncherRequest.value = it }
        // Partner requests are offered to the inbox whether or not the user is past profile
        // selection; ZenvariaApp opens them once the gate below allows it.
        PartnerOpenRequest.fromIntent(intent)?.let { partnerOpenLinkInbox.get().offer(it) }
    }

    /** This activity with its resources in [language] ("en-US"); itself while none is read yet. */
    private fun localizedContext(language: String?): Context {
        // Null or blank, as with the initial empty value, returns the activity itself, whose
        // resources follow its own configuration.
        if (language.isNullOrBlank()) return this
        // The configuration is copied first, so setLocale changes only the new context and not the
        // activity. For example, "en-US" becomes the English, United States locale.
        val configuration = Configuration(resources.configuration).apply {
            setLocale(Locale.forLanguageTag(language))
        }
        return MainActivityOnCreateLocalizedContextClosure4x1x2(this, createConfigurationContext(configuration).resources)
    }

    /**
     * readActiveProfileId casts the state's value with as?, so a null value, or a value of any
     * type but String, reads as no profile.
     */
    companion object {
        /** The active profile id held by [state], or null while none is active. */
        fun readActiveProfileId(state: State<*>): String? = state.value as? String
    }
}

/** The active profile as the app shell sees it: not read yet, or read. */
sealed interface ActiveProfileLoadState {
    /**
     * Loading is the initial state. Loaded wraps the profile itself, so two Loaded values are
     * equal exactly when their profiles are equal.
     */
    data object Loading : ActiveProfileLoadState
    data class Loaded(val profile: Profile) : ActiveProfileLoadState
}

/**
 * The app shell: the navigation graph, and the pending launcher request, which opens once a
 * profile has been picked (or selection is skipped) and then is consumed.
 */
@Composable
fun ZenvariaApp(
    profileRepository: ProfileRepository,
    skipProfileSelection: Boolean,
    pendingLauncherRequest: LauncherContinueWatchingRequest?,
    onConsumeLauncherRequest: () -> Unit,
    navController: NavHostController = rememberNavController(),
    onSwitchProfile: suspend (CoroutineScope) -> Unit = {},
    pendingPartnerOpenLink: PendingPartnerOpenLink? = null,
    resolvePartnerOpenLink: suspend (PartnerOpenRequest) -> PartnerOpenTarget = { error("No partner link resolver") },
    onConsumePartnerOpenLink: (PendingPartnerOpenLink) -> Boolean = { false }
) {
    // The flow object is remembered per repository, so collectAsState keeps a single collection
    // across recompositions. Because filterNotNull drops null profiles, the state stays Loading
    // until the first profile arrives. After that, if the active profile becomes null, the state
    // keeps the last Loaded value.
    val activeProfileFlow = remember(profileRepository) {
        object : Flow<ActiveProfileLoadState> {
            override suspend fun collect(collector: FlowCollector<ActiveProfileLoadState>) {
                profileRepository.activeProfile.filterNotNull()
                    .collect(MainActivityZenvariaAppLambdaInlinedMapClosure7x1x2(collector))
            }
        }
    }
    val activeProfileState by activeProfileFlow.collectAsState(initial = ActiveProfileLoadState.Loading)
    // rememberSaveable keeps the pick across activity recreation, so after a rotation the links
    // and the bottom bar stay open to a user who already picked a profile.
    var profilePicked by rememberSaveable { mutableStateOf(false) }

    // SideEffect runs after each successful recomposition. These shared objects therefore get the
    // current profile's kids flag and lambdas bound to the current navController.
    SideEffect {
        KidsNavigation.hideLiveTv = (activeProfileState as? ActiveProfileLoadState.Loaded)?.profile?.isKids == true
        NewsNavigation.open = { navController.navigate(Screen.News.route) { launchSingleTop = true } }
        MusicNavigation.open = { navController.navigate(Screen.Music.route) { launchSingleTop = true } }
    }
    // This is passed null while the profile is still Loading.
    ObserveNavigationVisibility((activeProfileState as? ActiveProfileLoadState.Loaded)?.profile?.id)

    // Switching profile clears the previous profile's caches and its choice, and goes back to "who is watching".
    val switchScope = rememberCoroutineScope()
    // The cleanup is launched in the composition's scope and not awaited, so navigation to profile
    // selection happens at once while the cleanup runs beside it; leaving the composition cancels
    // the cleanup. Popping up to the graph id inclusive empties the whole back stack, so Back
    // cannot return to the previous profile's screens.
    val switchProfile = {
        switchScope.launch(block = onSwitchProfile)
        profilePicked = false
        navController.navigate(Screen.ProfileSelection.route) {
            popUpTo(navController.graph.id) { inclusive = true }
            launchSingleTop = true
        }
    }

    // A link opens only past profile selection, and once its screen is in the graph.
    val pastProfileSelection = (profilePicked || skipProfileSelection) &&
        activeProfileState is ActiveProfileLoadState.Loaded
    // On touch devices the bottom bar stands in for the TV top bar on the sections' screens; a tap
    // opens a section as the top bar's Enter does. Lists clear the height it covers.
    val touch = LocalDeviceType.current.isTouchDevice
    // Only touch devices watch the back stack. The part after '?' is cut, so a route with
    // arguments such as "x?id=1" compares as "x" against each section's route.
    val route = if (touch) navController.currentBackStackEntryAsState().value?.destination?.route?.substringBefore('?') else null
    val section = SidebarItem.entries.firstOrNull { it.navigationSection() == route }
    val showBottomBar = touch && pastProfileSelection && section != null
    // This holds the clearance last reported by the bar through onClearance. When the bar is
    // hidden, zero is provided instead, so lists do not keep empty space for it.
    var bottomBarClearance by remember { mutableStateOf(AppBottomBarClearance(0f, 0f)) }
    val clearance = bottomBarClearance.takeIf { showBottomBar } ?: AppBottomBarClearance(0f, 0f)
    CompositionLocalProvider(
        LocalBottomBarInset provides clearance.scrollInsetDp.dp,
        LocalBottomBarHeight provides clearance.fullHeightDp.dp
    ) {
        AppNavigation(
            navController = navController,
            onProfileSelected = { profilePicked = true },
            onSwitchProfile = switchProfile,
            currentProfile = (activeProfileState as? ActiveProfileLoadState.Loaded)?.profile
        )
    }
    // Landscape selects the rail mode, and every other orientation selects the standard one.
    if (showBottomBar) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        AppBottomBar(
            items = visibleNavigationItems(),
            selectedItem = section,
            mode = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                AppBottomBarMode.LANDSCAPE_RAIL
            } else AppBottomBarMode.STANDARD,
            onItemClick = { item ->
                if (item != section) when (item) {
                    // Tapping the current section does nothing. Home pops the stack back to the
                    // existing Home entry and reuses it, so Home is never stacked twice.
                    SidebarItem.SEARCH -> navController.navigate(Screen.Search.route) { launchSingleTop = true }
                    SidebarItem.HOME -> navController.navigate(Screen.Home.route) { popUpTo(Screen.Home.route); launchSingleTop = true }
                    SidebarItem.WATCHLIST -> navController.navigate(Screen.Watchlist.route)
                    SidebarItem.TV -> navController.navigate(Screen.Tv.createRoute()) { launchSingleTop = true }
                    SidebarItem.NEWS -> NewsNavigation.open()
                    SidebarItem.MUSIC -> MusicNavigation.open()
                    SidebarItem.SETTINGS -> navController.navigate(Screen.Settings.createRoute()) { launchSingleTop = true }
                }
            },
            onClearance = { bottomBarClearance = it }
        )
    }
    // The effect restarts when either the request or the gate changes. Besides the user being past
    // selection, a request needs the Details screen to be in the graph.
    LaunchedEffect(pendingLauncherRequest, pastProfileSelection) {
        MainActivityZenvariaAppClosure14x1(
            pendingLauncherRequest = pendingLauncherRequest,
            canOpenPendingLink = pastProfileSelection &&
                navController.graph.findNode(Screen.Details.route) != null,
            navController = navController,
            onConsumeLauncherRequest = onConsumeLauncherRequest
        ).invoke(this)
    }

    // A partner link, past profile selection too, is asked of the partner backend while its dialog
    // shows; it opens unless a newer link replaced it meanwhile. Retry asks again after a failure.
    val canOpenPartnerLink = pastProfileSelection && navController.graph.findNode(Screen.Details.route) != null
    // This holds the link whose last resolve failed. The dialog shows a failure only while this
    // equals the pending link, so a newer link starts without the failed state.
    var failedPartnerOpenLink by remember { mutableStateOf<PendingPartnerOpenLink?>(null) }
    // Retry bumps this counter, which is a key of the effect below, so the same link is resolved
    // again.
    var partnerOpenAttempt by remember { mutableIntStateOf(0) }
    LaunchedEffect(pendingPartnerOpenLink, canOpenPartnerLink, partnerOpenAttempt) {
        val link = pendingPartnerOpenLink ?: return@LaunchedEffect
        if (!canOpenPartnerLink) return@LaunchedEffect
        // The failure is cleared before each try, so the dialog switches from its failed view back
        // to waiting.
        failedPartnerOpenLink = null
        val target = try {
            coroutineScope { MainActivityZenvariaAppTargetClosure17x1x1(resolvePartnerOpenLink, link).invoke(this) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            AppLogger.w("ZenvariaApp", "Partner link failed: ${error.message}")
            failedPartnerOpenLink = link
            return@LaunchedEffect
        }
        if (!onConsumePartnerOpenLink(link)) return@LaunchedEffect
        // The navigation pops everything up to and including profile selection, so Back from the
        // linked title does not lead back to "who is watching".
        navController.navigate(Screen.Details.createRoute(target.mediaType, target.mediaId, target.season, target.episode)) {
            popUpTo(Screen.ProfileSelection.route) { inclusive = true }
            launchSingleTop = true
        }
    }
    // Sports reminders and score alerts float over every screen once a profile is in use and live
    // TV is shown to it; a reminder's switch opens live TV.
    val sportsEnabled = pastProfileSelection && SidebarItem.TV in visibleNavigationItems()
    // The host gets lambdas rather than values, so it reads the current destination and
    // navController at the moment it calls them.
    SportsReminderHost(
        enabled = sportsEnabled,
        isOnLiveTv = { navController.currentDestination?.route == Screen.Tv.route },
        openLiveTv = { navController.navigate(Screen.Tv.createRoute()) { launchSingleTop = true } }
    )
    SportsScoreAlertHost(enabled = sportsEnabled)

    // The dialog shows only while a link is waiting and could open. Cancel hands the shown link to
    // the consume callback and ignores its result.
    if (pendingPartnerOpenLink != null && canOpenPartnerLink) {
        PartnerOpenLinkDialog(
            failed = failedPartnerOpenLink == pendingPartnerOpenLink,
            onRetry = { partnerOpenAttempt++ },
            onCancel = { onConsumePartnerOpenLink(pendingPartnerOpenLink) }
        )
    }
}
