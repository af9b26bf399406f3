/*
 * Renders the community addon row at a given list index, passing install and busy flags and a
 * settings or configure link to CommunityAddonRow. While the row is composed, its focus requester
 * sits in a shared map keyed by transport URL. The row's callbacks write that URL into the shared
 * last-focused and selected states. Link opens go straight to the URL on touch devices and
 * otherwise become a QR target.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CommunityAddon
import com.zenvaria.tv.data.model.getSettingsPageUrl


// Item content of the community addons list: one row per addon.
class CommunityAddonsBrowserCommunityAddonsBrowserLambdaInlinedItemsClosure25x1x0x8x0x3(
    private val items: List<CommunityAddon>,
    private val installedAddons: List<Addon>,
    private val installedIds: Set<String>,
    private val busyUrls: Set<String>,
    private val isTouch: Boolean,
    private val onInstall: (CommunityAddon) -> Unit,
    private val onOpenUrl: (String) -> Unit,
    private val rowRequesters: MutableMap<String, FocusRequester>,
    private val lastFocusedUrl: MutableState<String?>,
    private val selectedUrl: MutableState<String?>,
    private val qrTarget: MutableState<Pair<String, String>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val addon = items[i]
        // Remembered so the same requester survives recompositions and stays equal to the one
        // stored in the map.
        val requester = remember { FocusRequester() }
        // Register the row's focus requester while the row is composed.
        DisposableEffect(addon.transportUrl) {
            // The effect is keyed on the transport URL, so if it changes, the old entry is removed
            // before the new one is put.
            rowRequesters.put(addon.transportUrl, requester)
            onDispose {
                rowRequesters.remove(addon.transportUrl)
            }
        }
        // Settings page of the first installed setup that has one.
        val settingsPageUrl: String? = remember(addon, installedAddons) {
            // Recomputed only when the addon or the installed list changes; when no setup yields a
            // page, the null result falls back to the addon's configureUrl.
            addon.installedSetups(installedAddons).firstNotNullOfOrNull { setup ->
                setup.getSettingsPageUrl()
            }
        }
        // Installation is matched by manifest id, while busy state is matched by transport URL.
        val isInstalled: Boolean = installedIds.contains(addon.manifestId)
        val isBusy: Boolean = busyUrls.contains(addon.transportUrl)
        CommunityAddonRow(
            addon,
            isInstalled,
            isBusy,
            isTouch,
            settingsPageUrl ?: addon.configureUrl,
            requester,
            { lastFocusedUrl.value = addon.transportUrl },
            { selectedUrl.value = addon.transportUrl },
            { onInstall.invoke(addon) },
            { url ->
                if (isTouch) {
                    onOpenUrl.invoke(url)
                } else {
                    // Stores the addon name with the URL, for example Pair("Name", url), instead
                    // of opening it.
                    qrTarget.value = Pair(addon.name, url)
                }
            },
        )
    }
}
