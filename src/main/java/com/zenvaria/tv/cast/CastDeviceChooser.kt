/*
 * Runs the cast device picker as a dialog. Each search round registers a media router callback
 * that keeps the Cast list current, and runs a DLNA search on the IO dispatcher into a second
 * list. Both lists are merged into one keyed LazyColumn with Cast routes first, and each row's
 * closure handles the choice. Search again bumps the round, which disposes the old callback and
 * starts both searches afresh; Cancel and dismissing call onDismiss.
 */
package com.zenvaria.tv.cast

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.zenvaria.tv.R
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lists Google Cast routes and DLNA renderers found on the network; choosing one casts to it.
 * [canCast] false makes a choice report the local source instead.
 */
@Composable
fun CastDeviceChooserDialog(
    castManager: CastManager,
    onDismiss: () -> Unit,
    canCast: () -> Boolean = castManager::canCast,
) {
    val context = LocalContext.current
    // The two lists are kept apart, so replacing the Cast list from a router callback leaves the
    // DLNA results alone, and the reverse.
    val googleTargets = remember { mutableStateListOf<CastTarget.Google>() }
    val dlnaTargets = remember { mutableStateListOf<CastTarget.Dlna>() }
    var searchRound by remember { mutableIntStateOf(0) }
    var searching by remember { mutableStateOf(true) }

    // Keyed on the round, so each new round first disposes the previous effect's result and then
    // registers a fresh callback.
    DisposableEffect(searchRound) {
        registerRouteCallback(castManager, context, googleTargets, this)
    }
    LaunchedEffect(searchRound) {
        // The DLNA list is emptied at the start of each round, so renderers that no longer answer
        // drop out. searching turns false only when the IO work returns.
        searching = true
        dlnaTargets.clear()
        withContext(Dispatchers.IO, CastDeviceChooserCastDeviceChooserDialogClosure3x1x1(context, dlnaTargets))
        searching = false
    }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .background(Color(0xFF1C1C1E), RoundedCornerShape(16.dp))
                .padding(vertical = 16.dp),
        ) {
            Text(
                text = stringResource(R.string.cast_chooser_title),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            )
            // The list is rebuilt on each recomposition with Cast routes first. For example, two
            // Cast routes and one renderer give three rows, with the renderer last.
            val targets = ArrayList<CastTarget>(googleTargets.size + dlnaTargets.size).apply {
                addAll(googleTargets)
                addAll(dlnaTargets)
            }
            // With no rows, the text says "searching" while the DLNA round runs and "none found"
            // after it. Cast routes can still appear later through the callback.
            if (targets.isEmpty()) {
                Text(
                    text = stringResource(
                        if (searching) R.string.cast_chooser_searching else R.string.cast_chooser_none_found
                    ),
                    color = Color.White.copy(alpha = 0.55f),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                )
            }
            LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                addTargetItems(targets, onDismiss, castManager, canCast, context, this)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                // The button is disabled while a round runs, so a new round cannot start over a
                // running one.
                TextButton(onClick = { searchRound++ }, enabled = !searching) {
                    Text(stringResource(R.string.cast_chooser_search_again))
                }
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.cast_chooser_cancel))
                }
            }
        }
    }
}

/**
 * The key must differ for every target in the list, because LazyColumn rejects a key that is used
 * twice.
 */
fun getTargetKey(target: CastTarget): String = target.key

/** Replaces [googleTargets] with the router's enabled, non-default routes matching [selector]. */
fun refreshGoogleTargets(
    router: MediaRouter,
    googleTargets: SnapshotStateList<CastTarget.Google>,
    selector: MediaRouteSelector,
) {
    // The default route is this device's own output, so it is left out. For example, a default
    // route, one disabled route and two enabled matching routes give two targets.
    val routes = router.routes
        .filter { !it.isDefault && it.isEnabled && it.matchesSelector(selector) }
        .map { CastTarget.Google(it) }
    // Clear followed by addAll replaces the whole list, so routes gone from the router drop out on
    // the next refresh.
    googleTargets.clear()
    googleTargets.addAll(routes)
}

/**
 * Watches the media router for Cast routes while the chooser is shown; without the Cast framework
 * there is no selector and nothing is registered.
 */
internal fun registerRouteCallback(
    castManager: CastManager,
    context: Context,
    googleTargets: SnapshotStateList<CastTarget.Google>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // This is set only after addCallback returns, so it stays null when registration throws. The
    // dispose result receives it together with the router.
    val registered = AtomicReference<MediaRouter.Callback?>(null)
    // If getInstance throws, the error is caught and handled the same way as a missing router.
    val router = runCatching { MediaRouter.getInstance(context) }.getOrNull()
    val selector = castManager.routeSelector()
    if (router != null && selector != null) {
        val callback = CastDeviceChooserCastDeviceChooserDialogCallbackClosure2x1x1(router, googleTargets, selector)
        runCatching {
            // The active-scan flag makes the router search for devices actively while the callback
            // is registered.
            router.addCallback(selector, callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)
            registered.set(callback)
        }
        // Lists the routes the router already knows at once, without waiting for the first
        // callback.
        refreshGoogleTargets(router, googleTargets, selector)
    }
    return CastDeviceChooserCastDeviceChooserDialogLambdaInlinedOnDisposeClosure10x0x1(registered, scope, router)
}

/** One row per target, keyed by [getTargetKey]. */
internal fun addTargetItems(
    targets: ArrayList<CastTarget>,
    onDismiss: () -> Unit,
    castManager: CastManager,
    canCast: () -> Boolean,
    context: Context,
    scope: LazyListScope,
) {
    @Suppress("UNCHECKED_CAST")
    val targetKey = CastTargetMapper() as (Any?) -> Any
    // count is the merged size. The key and content type are computed per index from the same
    // list, and each row's content receives its index.
    scope.items(
        count = targets.size,
        key = CastDeviceChooserCastDeviceChooserDialogLambdaInlinedItemsDefaultClosure12x0x1x0x2(targetKey, targets),
        contentType = CastDeviceChooserCastDeviceChooserDialogLambdaInlinedItemsDefaultClosure12x0x1x0x3(
            CastDeviceChooserCastDeviceChooserDialogLambdaInlinedItemsDefaultClosure12x0x1x0x1,
            targets,
        ),
    ) { index ->
        CastDeviceChooserCastDeviceChooserDialogLambdaInlinedItemsDefaultClosure12x0x1x0x4(
            targets,
            canCast,
            castManager,
            onDismiss,
            context,
        )(this, index)
    }
}
