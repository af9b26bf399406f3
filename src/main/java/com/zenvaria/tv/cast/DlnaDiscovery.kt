/*
 * Finds DLNA renderers in two phases: a timed loop multicasts SSDP M-SEARCH datagrams and collects
 * the LOCATION header from each reply, then each collected description URL is fetched and parsed
 * in parallel on the IO dispatcher. The location set is filled only while listening and read only
 * after the socket and multicast lock are released, so fetching never overlaps listening.
 * headerValue extracts LOCATION from replies, readDescription fetches the XML and hands it to
 * parseDescription, and parseDescription uses childText and resolve to build a DlnaDevice.
 */
package com.zenvaria.tv.cast

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.CancellationException
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.w3c.dom.Element

/**
 * UPnP/SSDP discovery for DLNA media renderers.
 *
 * Multicast an M-SEARCH datagram to 239.255.255.250:1900, collect the LOCATION
 * URL from each response, then fetch each device's XML description and pick out
 * the AVTransport service. The SSDP socket IO is blocking java.net - callers must
 * run it off the main thread.
 */
object DlnaDiscovery {

    private const val TAG = "DlnaDiscovery"
    private const val SSDP_ADDR = "239.255.255.250"
    private const val SSDP_PORT = 1900

    // Each search sends one M-SEARCH per target.
    private val SEARCH_TARGETS = listOf(
        "urn:schemas-upnp-org:device:MediaRenderer:1",
        "urn:schemas-upnp-org:service:AVTransport:1"
    )

    /**
     * Listen for SSDP responses for [timeoutMs], then fetch every found
     * description and report each device through [onFound]. Holds a multicast
     * lock while listening. Each device id is reported once.
     */
    suspend fun discover(
        context: Context,
        timeoutMs: Long = 5000L,
        shouldStop: () -> Boolean = { false },
        onFound: (DlnaDevice) -> Unit
    ) {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // Any exception while creating or acquiring the lock is swallowed, leaving lock null so
        // discovery proceeds without it and the release in finally is skipped.
        val lock = runCatching {
            wifi?.createMulticastLock("arvio-dlna")?.apply {
                // With reference counting on, the single acquire here is balanced by the single
                // release in the finally block.
                setReferenceCounted(true)
                acquire()
            }
        }.getOrNull()

        // A set drops the same LOCATION repeated across replies and both search targets, while
        // keeping arrival order for the fetch phase.
        val locations = java.util.LinkedHashSet<String>()
        var socket: DatagramSocket? = null
        try {
            // Creating the socket unbound lets reuseAddress be set before bind, and port 0 picks
            // any free local port.
            val s = DatagramSocket(null).apply {
                reuseAddress = true
                bind(InetSocketAddress(0))
                // A short receive timeout lets the loop wake regularly to recheck the deadline,
                // shouldStop, interruption and resend timing.
                soTimeout = 400
            }
            socket = s
            val group = InetAddress.getByName(SSDP_ADDR)

            fun search() {
                for (st in SEARCH_TARGETS) {
                    val msg = buildString {
                        append("M-SEARCH * HTTP/1.1\r\n")
                        append("HOST: $SSDP_ADDR:$SSDP_PORT\r\n")
                        append("MAN: \"ssdp:discover\"\r\n")
                        append("MX: 2\r\n")
                        append("ST: $st\r\n")
                        append("USER-AGENT: Android UPnP/1.0 ARVIO/1.0\r\n")
                        append("\r\n")
                    }.toByteArray()
                    // A failed send is ignored so the other search target is still sent.
                    runCatching {
                        s.send(DatagramPacket(msg, msg.size, group, SSDP_PORT))
                    }
                }
            }

            search()
            // Re-broadcast up to twice, 1.2 s apart, to catch late responders.
            val end = System.currentTimeMillis() + timeoutMs
            var resends = 0
            val buf = ByteArray(4096)
            while (System.currentTimeMillis() < end && !shouldStop() && !Thread.currentThread().isInterrupted) {
                // For example, with timeoutMs 5000 and 1300 ms passed, resends is 0 and 1300 >
                // 1200, so a second search goes out; the next needs more than 2400 ms.
                val elapsed = timeoutMs - (end - System.currentTimeMillis())
                if (resends < 2 && elapsed > (resends + 1) * 1200L) {
                    search()
                    resends++
                }
                val packet = DatagramPacket(buf, buf.size)
                try {
                    s.receive(packet)
                } catch (_: SocketTimeoutException) {
                    continue
                }
                // Only packet.length bytes are decoded because buf is reused; a reply longer than
                // 4096 bytes arrives truncated.
                val response = String(packet.data, 0, packet.length)
                headerValue(response, "LOCATION")?.let { locations.add(it) }
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown; other failures are logged, and any locations gathered so
            // far are still fetched.
            if (e is CancellationException) throw e
            Log.w(TAG, "SSDP discovery failed", e)
        } finally {
            runCatching { socket?.close() }
            runCatching { lock?.release() }
        }

        // A stop requested during listening skips all HTTP fetches and reports nothing.
        if (shouldStop()) return

        // Fetch descriptions in parallel.
        coroutineScope {
            locations.map { location ->
                async(Dispatchers.IO) {
                    // A failed fetch or parse yields null for that location, so one bad device
                    // does not stop the others.
                    runCatching { readDescription(location) }
                        .onFailure { e ->
                            if (e is CancellationException) throw e
                            Log.w(TAG, "description failed for $location: ${e.message}")
                        }
                        .getOrNull()
                }
            }.awaitAll()
                .filterNotNull()
                .distinctBy { it.id }
                .forEach(onFound)
        }
    }

    internal fun headerValue(response: String, name: String): String? {
        // Only the first line whose header name matches counts.
        val line = response.lineSequence().firstOrNull { line ->
            line.substringBefore(':', line).trim().equals(name, ignoreCase = true)
        } ?: return null
        return line.substringAfter(':', line).trim().takeIf { it.isNotEmpty() }
    }

    private fun readDescription(location: String): DlnaDevice? {
        // Connect and read timeouts of 2500 ms bound each device fetch; a malformed location or
        // failed connection throws to discover's runCatching.
        val conn = (URL(location).openConnection() as HttpURLConnection).apply {
            connectTimeout = 2500
            readTimeout = 2500
        }
        val xml = try {
            conn.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8)
        } finally {
            conn.disconnect()
        }
        return parseDescription(location, xml)
    }

    /**
     * Returns the first device that lists an AVTransport service, or null when none does;
     * malformed XML throws to the caller.
     */
    internal fun parseDescription(location: String, xml: String): DlnaDevice? {
        val factory = DocumentBuilderFactory.newInstance().apply {
            // Without namespace awareness, tagName keeps any prefix, which childText strips when
            // matching.
            isNamespaceAware = false
            // Descriptions come from arbitrary network devices: refuse external entities where supported.
            runCatching { setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
        }
        val doc = factory.newDocumentBuilder().parse(xml.byteInputStream())
        val root = doc.documentElement

        // A missing or blank URLBase falls back to the description URL as the base for relative
        // control URLs.
        val urlBase = childText(root, "URLBase").orEmpty().ifBlank { location }

        // Devices in document order; the first one with an AVTransport service wins.
        val devices = root.getElementsByTagName("device")
        for (i in 0 until devices.length) {
            val device = devices.item(i) as? Element ?: continue
            // Only the device's own services, not nested devices'.
            val services = device.getElementsByTagName("service")
            var avTransport: String? = null
            var renderingControl: String? = null
            for (j in 0 until services.length) {
                val service = services.item(j) as? Element ?: continue
                // A service counts only when it sits in a serviceList that is a direct child of
                // this device.
                if (service.parentNode?.parentNode != device) continue
                val type = childText(service, "serviceType") ?: continue
                val controlUrl = childText(service, "controlURL") ?: continue
                // If a device lists several AVTransport services, the last one's URL is kept.
                when {
                    type.contains(":AVTransport:", ignoreCase = true) ->
                        avTransport = resolve(urlBase, controlUrl)
                    type.contains(":RenderingControl:", ignoreCase = true) ->
                        renderingControl = resolve(urlBase, controlUrl)
                }
            }
            if (avTransport != null) {
                return DlnaDevice(
                    id = childText(device, "UDN") ?: location,
                    friendlyName = childText(device, "friendlyName").orEmpty().ifBlank { "DLNA TV" },
                    manufacturer = childText(device, "manufacturer").orEmpty(),
                    modelName = childText(device, "modelName").orEmpty(),
                    avTransportControlUrl = avTransport,
                    renderingControlUrl = renderingControl
                )
            }
        }
        return null
    }

    /**
     * Searches direct children only, matching either the exact tag or a prefixed one such as
     * "x:tag"; the trimmed text may be empty.
     */
    private fun childText(parent: Element, tag: String): String? {
        val nodes = parent.childNodes
        for (i in 0 until nodes.length) {
            val child = nodes.item(i) as? Element ?: continue
            if (child.tagName == tag || child.tagName.substringAfter(':', child.tagName) == tag) {
                return child.textContent?.trim()
            }
        }
        return null
    }

    internal fun resolve(base: String, path: String): String =
        if (path.startsWith("http://") || path.startsWith("https://")) path
        else URL(URL(base), path).toString()
}
