/*
 * Media router callback that, on each route added, removed or changed event, passes the router,
 * Google target list and selector captured at construction to refreshGoogleTargets. The three
 * handlers are identical, so each of these events leads to the same call.
 */
package com.zenvaria.tv.cast

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

class CastDeviceChooserCastDeviceChooserDialogCallbackClosure2x1x1(
    private val router: MediaRouter,
    private val googleTargets: SnapshotStateList<CastTarget.Google>,
    private val selector: MediaRouteSelector,
) : MediaRouter.Callback() {
    override fun onRouteAdded(mediaRouter: MediaRouter, route: MediaRouter.RouteInfo) =
        refreshGoogleTargets(router, googleTargets, selector)

    override fun onRouteRemoved(mediaRouter: MediaRouter, route: MediaRouter.RouteInfo) =
        refreshGoogleTargets(router, googleTargets, selector)

    override fun onRouteChanged(mediaRouter: MediaRouter, route: MediaRouter.RouteInfo) =
        refreshGoogleTargets(router, googleTargets, selector)
}
