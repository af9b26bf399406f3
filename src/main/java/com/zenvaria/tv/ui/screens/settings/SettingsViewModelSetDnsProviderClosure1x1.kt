/*
 * Switches the shared OkHttpProvider DNS provider to the one parsed from the captured value, then
 * resolves image.tmdb.org once through it. The addresses come back wrapped in a Result, so a
 * failed lookup is returned as a failure rather than thrown.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.network.OkHttpProvider
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelSetDnsProviderClosure1x1(
    private val value: String
) : suspend (CoroutineScope) -> Result<List<InetAddress>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<InetAddress>> {
        OkHttpProvider.dnsProvider = OkHttpProvider.parseDnsProvider(value)
        // Resolve the image host once through the newly selected DNS provider
        return runCatching { OkHttpProvider.dns.lookup("image.tmdb.org") }
    }
}
