/*
 * Drives automatic bilingual subtitles for the selected stream. On each composition it reads the
 * player UI state, the bilingual settings store and the bridge overrides. A keyed effect then
 * waits half a second, re-checks its inputs, builds candidates from the subtitle list and the
 * embedded store, asks SmartBilingualPlanner for a SmartPlan, and applies it through the view
 * model, the translation manager's secondary source and its notices. Remembered holders keyed on
 * the stream URL restart with each new stream. A plan key and a notice key stop repeated
 * evaluations from re-applying a plan or re-posting a notice.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import com.zenvaria.tv.ui.screens.player.PlayerViewModel
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager
import kotlinx.coroutines.delay

/**
 * Automatic bilingual subtitles for the selected stream.
 *
 * This is glue: the actual decision is delegated to [SmartBilingualPlanner]. This
 * composable reads state, hands the planner its inputs, and translates the resulting
 * [SmartPlan] into side effects on the player ViewModel, the dual-track secondary
 * source, and the status / notice surfaces.
 *
 * Per-stream state is keyed on the SELECTED STREAM URL.
 */
@Composable
fun SmartBilingualController(
    viewModel: PlayerViewModel,
    uiState: PlayerUiState,
    store: EmbeddedSubtitleStore,
    audioLanguage: () -> String?,
    restartingStream: Boolean = false,
) {
    val context = LocalContext.current
    // Remembered without keys, so one settings store serves this composable for its whole
    // lifetime.
    val settingsStore = remember { BilingualSubtitleSettingsStore.from(context) }
    val settings by settingsStore.settings.collectAsState()
    // A null profile id counts as "not loaded", which keeps shouldStayActive false.
    val bilingualProfileId by settingsStore.loadedProfileId.collectAsState()

    // Tell the view model once the bilingual settings of the current profile are loaded.
    LaunchedEffect(bilingualProfileId, settings.smartEnabled, settings.generationMode) {
        // Re-checks on every profile or settings change, so onBilingualPolicyReady can be called
        // more than once for the same profile.
        if (settingsStore.isLoadedForCurrentProfile()) {
            viewModel.onBilingualPolicyReady()
        }
    }

    val manager = viewModel.translationManager
    val stream = uiState.selectedStreamUrl
    // The long-running effect reads the newest uiState through this holder after its pause, not
    // the snapshot captured when it started.
    val latest = rememberUpdatedState(uiState)

    // The pick nonce at stream start serves as a baseline; a later nonce means the user picked a
    // subtitle since, e.g. baseline 4 and current nonce 5.
    val pickBaseline = remember(stream) { mutableIntStateOf(uiState.subtitleUserPickNonce) }
    val pinUserSelection = remember(stream) { mutableStateOf(false) }

    // Secondary candidate ids marked unreliable by the lookup watcher; the set is passed to the
    // planner and cleared on each new request.
    val unreliable = remember(stream) { mutableStateOf<Set<String>>(emptySet()) }
    val lastNoticeKey = remember(stream) { mutableStateOf<String?>(null) }
    val activeSecondaryId = remember(stream) { mutableStateOf<String?>(null) }
    // Key of the last applied plan; null makes the next evaluation apply whatever the planner
    // returns.
    val appliedPlanKey = remember(stream) { mutableStateOf<String?>(null) }

    val primaryOverride by BilingualPlayerBridge.primaryOverride.collectAsState()
    val secondaryOverride by BilingualPlayerBridge.secondaryOverride.collectAsState()

    // When the stream changes, drop the previous stream's smart-bilingual state and the
    // bridge's overrides and status.
    LaunchedEffect(stream) {
        // The remembered holders above are already fresh because they are keyed on the stream;
        // this clears the shared view-model and bridge state as well.
        viewModel.resetSmartBilingualForStream()
        BilingualPlayerBridge.primaryOverride.value = null
        BilingualPlayerBridge.secondaryOverride.value = null
        BilingualPlayerBridge.status.value = null
    }

    DisposableEffect(Unit) {
        SmartBilingualControllerSmartBilingualControllerLambdaInlinedOnDisposeClosure26x0x1()
    }

    // A new smart-bilingual request re-reads the user's pick and clears the per-request state.
    val seenRequest = remember { mutableIntStateOf(uiState.smartBilingualRequestNonce) }
    // seenRequest starts at the current nonce, so the effect's first run does nothing and only
    // later nonce changes count as requests.
    LaunchedEffect(uiState.smartBilingualRequestNonce) {
        if (uiState.smartBilingualRequestNonce != seenRequest.intValue) {
            seenRequest.intValue = uiState.smartBilingualRequestNonce
            // Pins when a pick happened and a subtitle is selected, e.g. baseline 4, nonce 5,
            // selection non-null gives true; the baseline then moves to 5 so the next request
            // compares afresh.
            pinUserSelection.value =
                uiState.subtitleUserPickNonce != pickBaseline.intValue &&
                    uiState.selectedSubtitle != null
            pickBaseline.intValue = uiState.subtitleUserPickNonce
            unreliable.value = emptySet()
            lastNoticeKey.value = null
        }
    }

    LaunchedEffect(Unit) {
        // Collection starts once and is cancelled only when the controller leaves composition.
        BilingualPlayerBridge.requests.collect(SmartBilingualControllerSmartBilingualControllerClosure5x1x1(viewModel))
    }

    // Turning the global switch off stops smart bilingual for the current video.
    val wasGloballyEnabled = remember { mutableStateOf(settings.smartEnabled) }
    LaunchedEffect(settings.smartEnabled) {
        // Only a true-to-false transition stops the feature; an initial false or a false-to-true
        // change just updates the remembered flag.
        if (wasGloballyEnabled.value && !settings.smartEnabled) {
            viewModel.stopSmartBilingualForVideo()
        }
        wasGloballyEnabled.value = settings.smartEnabled
    }

    // Arrival of embedded tracks / cue ingestion is observed by polling the store once a second.
    val tapSignature by produceState("", stream) {
        // The loop restarts per stream. The signature changes only when a track appears, changes,
        // or gets its first cue, e.g. "3:en:English:false" becoming "3:en:English:true", so the
        // main effect is not re-keyed per cue.
        while (true) {
            value = store.tracks().joinToString("|") {
                "${it.trackId}:${it.languageTag}:${it.label}:${store.cueCount(it.trackId) > 0}"
            }
            delay(1000)
        }
    }

    // After three unreliable secondary lookups in a row, mark the active secondary as
    // unreliable; the update is posted to the main thread.
    DisposableEffect(manager, stream) {
        // The strike count is local to this effect instance and starts at zero whenever the
        // manager or stream changes.
        var strikes = 0
        manager.onSecondaryLookup = { lookup ->
            if (lookup.status == DualTrackSecondarySource.Status.UNRELIABLE) {
                // Three UNRELIABLE lookups in a row reach 3 and reset the count; an ALIGNED lookup
                // resets it, and any other status leaves it unchanged.
                if (++strikes >= 3) {
                    strikes = 0
                    val secondaryId = activeSecondaryId.value
                    if (secondaryId != null) {
                        Handler(Looper.getMainLooper()).post {
                            // Re-checked when the posted block runs, so a mark is dropped if a
                            // different secondary became active in between.
                            if (activeSecondaryId.value == secondaryId) {
                                unreliable.value = unreliable.value + secondaryId
                            }
                        }
                    }
                }
            } else if (lookup.status == DualTrackSecondarySource.Status.ALIGNED) {
                strikes = 0
            }
        }
        SmartBilingualControllerSmartBilingualControllerLambdaInlinedOnDisposeClosure38x0x1(manager)
    }

    // A nonce change with no subtitle selected means the user's pick has not landed yet; smart
    // mode stays off until it does.
    val currentUserPickPending =
        uiState.subtitleUserPickNonce != pickBaseline.intValue &&
            uiState.selectedSubtitle == null
    val loadedForCurrentProfile =
        bilingualProfileId != null && settingsStore.isLoadedForCurrentProfile()
    // Selection-pending is passed as false here because the effect checks it separately, so a
    // pending selection only pauses evaluation instead of tearing smart mode down.
    val shouldStayActive =
        loadedForCurrentProfile &&
            uiState.smartBilingualRequest.shouldRun(
                settings.smartEnabled,
                uiState.isLiveAudioTranslating,
                uiState.isFindingBestMatch,
                false
            ) &&
            !currentUserPickPending

    // Any key change cancels a running evaluation, including one inside its pause, so only the
    // last input change reaches the planner.
    LaunchedEffect(
        shouldStayActive,
        uiState.subtitleSelectionPending,
        restartingStream,
        settings.generationMode,
        settings.primaryLanguage,
        settings.secondaryLanguage,
        uiState.subtitles,
        tapSignature,
        unreliable.value,
        stream,
        primaryOverride,
        secondaryOverride,
        uiState.selectedSubtitle?.id,
        uiState.smartBilingualActive,
        uiState.subtitleUserPickNonce,
        uiState.smartBilingualRequestNonce,
        pinUserSelection.value
    ) {
        if (!shouldStayActive) {
            // Off / loading / user pick pending: tear down any smart state we still own.
            appliedPlanKey.value = null
            BilingualPlayerBridge.status.value = null
            // Reads smartBilingualActive through latest so the leave call reflects the state at
            // this moment.
            if (latest.value.smartBilingualActive) viewModel.leaveSmartBilingual()
            return@LaunchedEffect
        }
        if (uiState.subtitleSelectionPending) return@LaunchedEffect
        // Empty subtitles just wait; uiState.subtitles is a key, so their arrival re-runs the
        // effect.
        if (restartingStream || latest.value.subtitles.isEmpty()) return@LaunchedEffect
        // Stability pause: a single evaluation per inputs-change, not per arriving cue.
        delay(500)
        // Reads the view model and settings store directly, since the composition-time values may
        // be 500 ms stale.
        val settled = viewModel.uiState.value
        val watchedSettings = settingsStore.settings.value
        val userPicked = settled.subtitleUserPickNonce != pickBaseline.intValue &&
            settled.selectedSubtitle == null
        // The same stream, feature intent, generation mode and language pair must still
        // hold after the pause before the player is touched.
        if (!settingsStore.isLoadedForCurrentProfile() ||
            settled.selectedStreamUrl != stream ||
            userPicked ||
            watchedSettings.smartEnabled != settings.smartEnabled ||
            watchedSettings.generationMode != settings.generationMode ||
            watchedSettings.primaryLanguage != settings.primaryLanguage ||
            watchedSettings.secondaryLanguage != settings.secondaryLanguage ||
            !settled.smartBilingualRequest.shouldRun(
                watchedSettings.smartEnabled,
                settled.isLiveAudioTranslating,
                settled.isFindingBestMatch,
                settled.subtitleSelectionPending
            )
        ) return@LaunchedEffect

        // Candidates are rebuilt from the settled subtitles, so bindings to tap tracks follow
        // tracks that arrived during the pause.
        val candidates = buildCandidates(settled.subtitles, store)
        // Only text candidates are offered as choices; the last argument is true only for embedded
        // candidates bound to a tap track.
        BilingualPlayerBridge.tracks.value = candidates
            .filter { it.isText }
            .map { candidate ->
                val languageName = candidate.language?.localName
                val label = candidate.label
                    ?.takeIf { it.isNotBlank() && it != candidate.language?.localName }
                BilingualPlayerBridge.TrackChoice(
                    candidate.id,
                    listOfNotNull(languageName, label).joinToString(" · ").ifBlank { candidate.id } +
                        if (candidate.isEmbedded) "" else bt(" (addon)"),
                    candidate.isEmbedded && candidate.tapTrackId != null
                )
            }

        // The user selection counts as pinned if a request pinned it or a pick with a selection
        // happened since the baseline.
        val plan = SmartBilingualPlanner.plan(
            SmartBilingualPlanner.Input(
                candidates,
                settings.primaryLanguage,
                settings.secondary,
                audioLanguage(),
                settled.selectedSubtitle?.id,
                pinUserSelection.value ||
                    (settled.subtitleUserPickNonce != pickBaseline.intValue && settled.selectedSubtitle != null),
                viewModel.isAiTranslationConfigured(),
                unreliable.value,
                settings.generationMode,
                primaryOverride,
                secondaryOverride
            )
        )
        // Idempotence: identical effective situation => no-op.
        val planKey = when (plan) {
            is SmartPlan.MergeEmbedded -> "A:${plan.primary.id}:${plan.secondary.id}"
            is SmartPlan.AiTranslate -> "B:${plan.primary.id}:${plan.target.tag}"
            is SmartPlan.PrimaryOnly -> "P:${plan.primary.id}:${plan.why}"
            is SmartPlan.Unavailable -> "U:${plan.why}"
        }
        // Unavailable never counts as matching, so an Unavailable plan is re-applied on every
        // evaluation, though postNotice still suppresses its repeated notice.
        val selectedIsPlannedPrimary = when (plan) {
            is SmartPlan.MergeEmbedded -> latest.value.selectedSubtitle?.id == plan.primary.id
            is SmartPlan.AiTranslate -> latest.value.selectedSubtitle?.id == plan.primary.id
            is SmartPlan.PrimaryOnly -> latest.value.selectedSubtitle?.id == plan.primary.id
            is SmartPlan.Unavailable -> false
        }
        // A matching plan key only skips while smart mode is active and the planned
        // primary is still the selected subtitle.
        if (planKey == appliedPlanKey.value &&
            latest.value.smartBilingualActive &&
            plan !is SmartPlan.Unavailable &&
            selectedIsPlannedPrimary
        ) return@LaunchedEffect
        // The key is recorded before applying; if a branch returns early, the skip above still
        // needs active smart mode with the planned primary selected, so the plan is tried again
        // later.
        appliedPlanKey.value = planKey

        BilingualPlayerBridge.status.value = describe(plan, settings.generationMode)
        // associateBy keeps the last subtitle for a duplicate id.
        val byId = settled.subtitles.associateBy { it.id }
        when (plan) {
            is SmartPlan.MergeEmbedded -> {
                // Merging needs the primary in the subtitle list and a tap track for the
                // secondary; either missing leaves the player untouched.
                val primaryStremio = byId[plan.primary.id] ?: return@LaunchedEffect
                val secondaryTap = plan.secondary.tapTrackId ?: return@LaunchedEffect
                // Reuse an existing DualTrackSecondarySource only for this exact pair of
                // tracks; a different pair gets a fresh source bound to its own tracks.
                val existing = manager.secondarySource
                // The source is compared on both track ids, so swapping only the primary also
                // builds a new source.
                val source = if (existing == null ||
                    existing.getSecondaryTrackId() != secondaryTap ||
                    existing.getPrimaryTrackId() != plan.primary.tapTrackId
                ) {
                    DualTrackSecondarySource(store, plan.primary.tapTrackId, secondaryTap)
                } else existing
                // Set before activation so UNRELIABLE strikes from the new source are charged to
                // this secondary.
                activeSecondaryId.value = plan.secondary.id
                viewModel.activateSmartBilingualMerge(primaryStremio)
                manager.secondarySource = source
                val kind =
                    if (plan.ambiguousScript) BilingualNotice.Kind.MERGING_AMBIGUOUS_SCRIPT
                    else BilingualNotice.Kind.MERGING_EMBEDDED
                // Ambiguous-script notices name only the secondary track, by its label or else its
                // language tag.
                val labels =
                    if (plan.ambiguousScript) "${plan.secondary.label ?: plan.secondary.languageTag}"
                    else "${plan.primaryLanguage?.localName ?: primaryStremio.label} + " +
                        plan.secondaryLanguage.localName
                postNotice(manager, lastNoticeKey, kind, labels, "merge:${plan.primary.id}:${plan.secondary.id}")
            }
            is SmartPlan.AiTranslate -> {
                val primaryStremio = byId[plan.primary.id] ?: return@LaunchedEffect
                // Clearing the active secondary makes any pending unreliable mark from a merge get
                // dropped.
                activeSecondaryId.value = null
                viewModel.activateSmartBilingualAi(primaryStremio, plan.target.translationTargetName)
                postNotice(
                    manager, lastNoticeKey, plan.why, plan.target.localName,
                    "ai:${plan.primary.id}:${plan.target.tag}:${plan.why}"
                )
            }
            is SmartPlan.PrimaryOnly -> {
                val primaryStremio = byId[plan.primary.id] ?: return@LaunchedEffect
                activeSecondaryId.value = null
                viewModel.activateSmartBilingualPrimaryOnly(primaryStremio)
                // Only the same-language case names the content language; every other
                // primary-only reason names the user's secondary language.
                val named = if (plan.why == BilingualNotice.Kind.SAME_LANGUAGE) {
                    plan.primary.language?.localName ?: settings.secondary.localName
                } else settings.secondary.localName
                postNotice(
                    manager, lastNoticeKey, plan.why, named,
                    "primary:${plan.primary.id}:${plan.why}:${settings.secondaryLanguage}"
                )
            }
            is SmartPlan.Unavailable -> {
                activeSecondaryId.value = null
                viewModel.leaveSmartBilingual()
                // No language applies here, so the detail is an empty string.
                postNotice(manager, lastNoticeKey, plan.why, "", "none:${plan.why}")
            }
        }
    }
}

/** Posts a notice unless the same notice key was already posted. */
private fun postNotice(
    manager: SubtitleTranslationManager,
    lastNoticeKey: MutableState<String?>,
    kind: BilingualNotice.Kind,
    detail: String?,
    key: String,
) {
    // Only the immediately preceding key is compared, so keys A, B, A post three notices.
    if (lastNoticeKey.value == key) return
    lastNoticeKey.value = key
    manager.bilingualNotice.value = BilingualNotice(kind, detail)
}

/**
 * Adapt the subtitle pool to planner candidates, binding each embedded entry to a
 * non-bitmap tap track by format id (the full id or the part after ':') or, failing that,
 * by language tag and label. Each tap track is bound at most once.
 */
fun buildCandidates(
    subtitles: List<Subtitle>,
    store: EmbeddedSubtitleStore,
): List<SubtitleCandidate> {
    // Bitmap tap tracks are never bound, so bitmap status can come only from the subtitle itself
    // for them.
    val taps = store.tracks().filter { !it.isBitmap }
    // Tap track ids already bound; a track claimed by an earlier subtitle is skipped by later
    // ones, in list order.
    val bound = LinkedHashSet<Int>()
    return subtitles.map { subtitle ->
        val tap =
            if (!subtitle.isEmbedded) null
            else taps.firstOrNull {
                // A subtitle id "emb:3" matches formatId "emb:3" or "3"; without a colon,
                // substringAfter returns the whole id.
                it.trackId !in bound &&
                    (it.formatId == subtitle.id || it.formatId == subtitle.id.substringAfter(':', subtitle.id))
            }?.also { bound += it.trackId }
                ?: SubtitleLanguage.ofTrack(subtitle.lang, subtitle.label)?.tag?.let { tag ->
                    taps.firstOrNull {
                        // The language fallback requires the same tag, and a tap label that is
                        // null or equal to the subtitle's label.
                        it.trackId !in bound && it.language?.tag == tag &&
                            (it.label == null || it.label == subtitle.label)
                    }?.also { bound += it.trackId }
                }
        // Non-embedded subtitles get no tap track. A blank or "und" language falls back to the
        // tap's tag, a blank label to the tap's label or "", and bitmap is true if either side
        // says so.
        SubtitleCandidate(
            subtitle.id,
            subtitle.lang.takeUnless { it.isBlank() || it == "und" } ?: tap?.languageTag,
            subtitle.label.ifBlank { tap?.label ?: "" },
            subtitle.isEmbedded,
            subtitle.isBitmap || (tap?.isBitmap == true),
            subtitle.isForced,
            tap?.trackId
        )
    }
}

/** One-line status text for a plan. */
fun describe(plan: SmartPlan, mode: BilingualGenerationMode): String = run {
    // The mode label prefixes every status line, including Unavailable.
    val modeLabel = when (mode) {
        BilingualGenerationMode.AUTO -> bt("Auto")
        BilingualGenerationMode.MERGE -> bt("Merge")
        BilingualGenerationMode.AI_TRANSLATE -> bt("AI Translate")
    }
    // Unavailable has no primary, so its line is the mode label and the notice message only.
    when (plan) {
        is SmartPlan.MergeEmbedded ->
            String.format(
                bt("%s · merging %s + %s (no AI)"),
                modeLabel,
                plan.primary.describeName(),
                plan.secondary.describeName()
            )
        is SmartPlan.AiTranslate ->
            String.format(
                bt("%s · %s + AI %s"),
                modeLabel,
                plan.primary.describeName(),
                plan.target.localName
            )
        is SmartPlan.PrimaryOnly -> String.format(
            bt("%s · %s only — %s"),
            modeLabel,
            plan.primary.describeName(),
            BilingualNotice(plan.why).message()
        )
        is SmartPlan.Unavailable -> "$modeLabel · ${BilingualNotice(plan.why).message()}"
    }
}

/**
 * Names fall back from the language's local name to the label, then to the id.
 */
private fun SubtitleCandidate.describeName(): String = language?.localName ?: label ?: id
