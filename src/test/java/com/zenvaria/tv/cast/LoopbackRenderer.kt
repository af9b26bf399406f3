/*
 * Runs a DLNA media renderer inside the test process. A MockWebServer on loopback serves the
 * description and answers AVTransport SOAP posts, recording each action name and body as it
 * arrives. answerSearches adds a multicast listener that answers M-SEARCH with LOCATION headers.
 * Tests change transportState and refused while the server runs, and close shuts the SSDP socket,
 * waits for its thread, then stops the server.
 */
package com.zenvaria.tv.cast

import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A DLNA renderer answered by the test on this machine: SSDP search replies pointing at a
 * MockWebServer on loopback, which serves the device description and the AVTransport actions.
 */
class LoopbackRenderer(
    /** Transport state GetTransportInfo reports. */
    @Volatile var transportState: String = "PLAYING",
    /** Actions answered with HTTP 500. */
    val refused: MutableSet<String> = mutableSetOf(),
) : AutoCloseable {
    /**
     * Started on the loopback address and a free port during construction, so location is valid as
     * soon as the object exists.
     */
    val server = MockWebServer()
    /** SOAP action names in the order they arrived. */
    val actions = CopyOnWriteArrayList<String>()
    /**
     * Raw SOAP request bodies, each appended right after its action name.
     */
    val bodies = CopyOnWriteArrayList<String>()
    /**
     * Both stay null until answerSearches succeeds; close handles either case.
     */
    private var ssdp: MulticastSocket? = null
    private var ssdpThread: Thread? = null

    init {
        // The dispatcher runs on the server's own threads, which is why the recorded lists are
        // copy-on-write and transportState is volatile.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.method == "GET" && request.path == "/description.xml" ->
                    MockResponse().setBody(DESCRIPTION)
                request.method == "POST" && request.path == "/upnp/control/AVTransport" -> {
                    // Stripping the surrounding quotes and keeping the text after '#' leaves the
                    // bare action name; a missing header gives an empty name.
                    val action = request.getHeader("SOAPACTION").orEmpty().trim('"').substringAfter('#')
                    actions += action
                    bodies += request.body.readUtf8()
                    // A refused action is still recorded before the 500 goes back, so tests can
                    // see it was attempted.
                    if (action in refused) MockResponse().setResponseCode(500)
                    else MockResponse().setBody(reply(action))
                }
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
    }

    /**
     * Computed on each read; the port is fixed once the server has started.
     */
    val location: String get() = server.url("/description.xml").toString()

    /**
     * Answers every M-SEARCH with one reply per entry of [locations]. Returns false when this
     * machine cannot join the SSDP group.
     */
    fun answerSearches(locations: List<String> = listOf(location)): Boolean {
        // reuseAddress is set before bind so the socket can take port 1900 even when another
        // socket already holds it; any failure during setup makes this return false.
        val socket = runCatching {
            MulticastSocket(null).apply {
                reuseAddress = true
                bind(InetSocketAddress(SSDP_PORT))
                joinGroup(InetAddress.getByName(SSDP_GROUP))
                // The 200 ms timeout makes receive return regularly, so the loop rechecks isClosed
                // instead of blocking forever.
                soTimeout = 200
            }
        }.getOrElse { return false }
        ssdp = socket
        ssdpThread = Thread {
            val buf = ByteArray(2048)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buf, buf.size)
                try {
                    socket.receive(packet)
                } catch (_: SocketTimeoutException) {
                    continue
                } catch (_: Exception) {
                    // Any other receive error, such as the socket being closed by close, ends the
                    // thread.
                    break
                }
                // Only datagrams starting with M-SEARCH get replies; other multicast traffic is
                // ignored.
                if (!String(packet.data, 0, packet.length).startsWith("M-SEARCH")) continue
                for (loc in locations) {
                    // Each reply goes by unicast to the searcher's address, one per location, so a
                    // two-entry list gives two replies per search.
                    val reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\n" +
                        "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\nLOCATION: $loc\r\n\r\n"
                    runCatching {
                        // Send failures are swallowed so one bad address doesn't stop the
                        // listener.
                        socket.send(DatagramPacket(reply.toByteArray(), reply.length, packet.socketAddress))
                    }
                }
            }
        }.apply { isDaemon = true; start() }
        return true
    }

    override fun close() {
        // Closing the socket makes the listener's receive fail and its loop end; join then waits
        // at most one second for it.
        ssdp?.close()
        ssdpThread?.join(1000)
        server.shutdown()
    }

    /**
     * Wraps an <action>Response element in a SOAP envelope; only GetTransportInfo and
     * GetPositionInfo carry values, and every other action gets an empty response.
     */
    private fun reply(action: String): String {
        val args = when (action) {
            "GetTransportInfo" -> "<CurrentTransportState>$transportState</CurrentTransportState>" +
                "<CurrentTransportStatus>OK</CurrentTransportStatus>"
            "GetPositionInfo" -> "<Track>1</Track><TrackDuration>0:42:00</TrackDuration><RelTime>0:00:05</RelTime>"
            else -> ""
        }
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" +
            "<u:${action}Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">$args" +
            "</u:${action}Response></s:Body></s:Envelope>"
    }

    companion object {
        private const val SSDP_GROUP = "239.255.255.250"
        private const val SSDP_PORT = 1900

        /**
         * One MediaRenderer with UDN uuid:test-renderer and a relative AVTransport controlURL that
         * matches the POST path the dispatcher answers.
         */
        val DESCRIPTION = """
            <?xml version="1.0"?>
            <root xmlns="urn:schemas-upnp-org:device-1-0">
              <device>
                <deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>
                <friendlyName>Test Renderer</friendlyName>
                <manufacturer>Loopback</manufacturer>
                <modelName>R1</modelName>
                <UDN>uuid:test-renderer</UDN>
                <serviceList>
                  <service>
                    <serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>
                    <controlURL>/upnp/control/AVTransport</controlURL>
                  </service>
                </serviceList>
              </device>
            </root>
        """.trimIndent()
    }
}
