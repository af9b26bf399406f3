/*
 * Sends UPnP AVTransport commands to one DLNA renderer as SOAP POST requests and reads the
 * replies. Each public call builds the arguments for one action and passes them to action, which
 * posts them to the device's control URL and returns the reply text. Query calls then pull a tag
 * from that reply with tagValue and, for positions, convert it with parseTime. The only state is
 * the device, so calls share nothing and may run in any order or at the same time.
 */
package com.zenvaria.tv.cast

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Drives one DLNA media renderer over its UPnP AVTransport SOAP endpoint.
 *
 * Every call is a blocking HTTP exchange, run on [Dispatchers.IO]; a failed exchange yields false
 * or null instead of throwing, so a silent renderer never crashes the caller.
 */
class DlnaController(private val device: DlnaDevice) {

    /**
     * Hands [uri] to the renderer (SetAVTransportURI) and starts it (Play). Play is only sent once
     * the URI was accepted.
     */
    suspend fun load(uri: String, title: String, mimeType: String?): DlnaLoadOutcome {
        val metadata = didl(uri, title, mimeType ?: "video/*")
        // The DIDL text, already escaped field by field inside didl, is escaped again here because
        // it travels as character data inside CurrentURIMetaData.
        val uriAccepted = action(
            "SetAVTransportURI",
            "<CurrentURI>${escape(uri)}</CurrentURI><CurrentURIMetaData>${escape(metadata)}</CurrentURIMetaData>"
        ) != null
        // The && short-circuits, so a refused URI sends no Play, and classifyLoad's second flag is
        // false whenever the first is.
        return classifyLoad(uriAccepted, uriAccepted && play())
    }

    /**
     * Speed 1 asks for normal-rate playback.
     */
    suspend fun play(): Boolean = action("Play", "<Speed>1</Speed>") != null

    suspend fun pause(): Boolean = action("Pause", "") != null

    suspend fun stop(): Boolean = action("Stop", "") != null

    /** Seeks to [positionMs] as a REL_TIME target (h:mm:ss). */
    suspend fun seek(positionMs: Long): Boolean =
        action("Seek", "<Unit>REL_TIME</Unit><Target>${formatTime(positionMs)}</Target>") != null

    /** Playback position in ms (GetPositionInfo RelTime), or null when the renderer gave none. */
    suspend fun positionMs(): Long? =
        action("GetPositionInfo", "")?.let { tagValue(it, "RelTime") }?.let(::parseTime)

    /** CurrentTransportState (PLAYING, STOPPED, TRANSITIONING ...), or null when the query failed. */
    suspend fun transportState(): String? =
        action("GetTransportInfo", "")?.let { tagValue(it, "CurrentTransportState") }

    /** Sends one AVTransport action; the response body on HTTP 2xx, else null. */
    private suspend fun action(name: String, args: String): String? = withContext(Dispatchers.IO) {
        // InstanceID 0 addresses the renderer's default transport instance. args is spliced in
        // unescaped, so callers escape any text they put in it.
        val body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" +
            "<u:$name xmlns:u=\"$AV_TRANSPORT\"><InstanceID>0</InstanceID>$args</u:$name>" +
            "</s:Body></s:Envelope>"
        // Any exception, such as a malformed URL, timeout or I/O error, is logged and turned into
        // null by getOrNull, the same result a refused action gives.
        runCatching {
            val conn = (URL(device.avTransportControlUrl).openConnection() as HttpURLConnection).apply {
                // Both timeouts are in milliseconds and limit how long a silent renderer can stall
                // a call. The read timeout applies to each read, not to the whole exchange.
                connectTimeout = 2500
                readTimeout = 4000
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
                // The header value is quoted and joins service type and action with #, e.g.
                // "urn:schemas-upnp-org:service:AVTransport:1#Play", matching the u: element in
                // the body.
                setRequestProperty("SOAPACTION", "\"$AV_TRANSPORT#$name\"")
            }
            try {
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                // Reading responseCode sends the request and waits for the status. A non-2xx
                // status returns null without reading the body.
                if (conn.responseCode !in 200..299) {
                    Log.w(TAG, "$name refused by ${device.friendlyName}: HTTP ${conn.responseCode}")
                    null
                } else {
                    conn.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8)
                }
            } finally {
                // Runs on both branches and when an exception is thrown, so the connection is
                // released every time.
                conn.disconnect()
            }
        }.onFailure { Log.w(TAG, "$name failed for ${device.friendlyName}: ${it.message}") }
            .getOrNull()
    }

    /**
     * The helpers are internal so code in this module can use them without a controller, while TAG
     * and AV_TRANSPORT stay private.
     */
    internal companion object {
        private const val TAG = "DlnaController"
        /**
         * Used both as the u: namespace in the envelope and in the SOAPACTION header, so the two
         * always agree.
         */
        private const val AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1"

        /** Text of the first element named [tag], prefixed or not; null when absent or blank. */
        fun tagValue(xml: String, tag: String): String? =
            Regex("<(?:\\w+:)?$tag(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?$tag>").find(xml)
                ?.groupValues?.get(1)?.trim()?.takeIf { it.isNotEmpty() }

        /** "h:mm:ss" or "h:mm:ss.fff" to ms; null for anything else, such as NOT_IMPLEMENTED. */
        fun parseTime(value: String): Long? {
            // Example: "1:02:03.5" splits into 1, 02 and 03.5, giving (3600 + 120) * 1000 + 3500 =
            // 3723500 ms.
            val parts = value.split(':')
            if (parts.size != 3) return null
            val hours = parts[0].toLongOrNull() ?: return null
            val minutes = parts[1].toLongOrNull() ?: return null
            // Seconds are parsed as a double to keep the fraction, and the later toLong truncates
            // to whole milliseconds.
            val seconds = parts[2].toDoubleOrNull() ?: return null
            return (hours * 3600 + minutes * 60) * 1000 + (seconds * 1000).toLong()
        }

        fun formatTime(positionMs: Long): String {
            // Negative values clamp to 0 and sub-second milliseconds are dropped, e.g. 3725999
            // gives 3725 s, formatted as 1:02:05. Hours are not padded and are not capped at two
            // digits.
            val total = positionMs.coerceAtLeast(0L) / 1000
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60)
        }

        /**
         * Declares the item as object.item.videoItem, with one res whose protocolInfo carries the
         * MIME type. Title, MIME type and URI are XML-escaped.
         */
        private fun didl(uri: String, title: String, mimeType: String): String =
            "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " +
                "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
                "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>${escape(title)}</dc:title>" +
                "<upnp:class>object.item.videoItem</upnp:class>" +
                "<res protocolInfo=\"http-get:*:${escape(mimeType)}:*\">${escape(uri)}</res></item></DIDL-Lite>"

        /**
         * & is replaced first; replacing it later would turn the & of every entity already
         * inserted into &amp;amp;.
         */
        private fun escape(text: String): String =
            text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;")
    }
}
