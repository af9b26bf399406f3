/*
 * Unit tests of the DLNA rules with no network. They cover DlnaSessionTracker's end-of-session and
 * play-retry decisions under a fake clock, classifyLoad's choice between outcomes, and the parsers
 * for device descriptions, SSDP headers, SOAP tags and H:MM:SS times. Time moves only when a test
 * adds to now, so each window boundary is checked to the millisecond.
 */
package com.zenvaria.tv.cast

import com.zenvaria.tv.cast.DlnaSessionTracker.EndReason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DlnaRulesTest {
    /**
     * Fake clock in milliseconds, read by the tracker through nowMs.
     */
    private var now = 0L
    private val tracker = DlnaSessionTracker(nowMs = { now })

    @Test
    fun sessionEndsOnlyOnTwoStopsInARowAfterPlaying() {
        tracker.start(playRejected = false)
        now += 1_000
        // A PLAYING report comes first, so the stop counting below applies.
        assertNull(tracker.onPoll(true, "PLAYING"))
        assertNull(tracker.onPoll(true, "STOPPED"))
        // A failed poll between two stops breaks the streak.
        assertNull(tracker.onPoll(false, null))
        assertNull(tracker.onPoll(true, "STOPPED"))
        // NO_MEDIA_PRESENT counts as a stop, making this the second in a row after the broken
        // streak.
        assertEquals(EndReason.REMOTE_STOPPED, tracker.onPoll(true, "NO_MEDIA_PRESENT"))
    }

    @Test
    fun neverPlayingAndSilentRenderersEndAfterTheirWindows() {
        // Without any PLAYING report, the session ends as NO_PLAYBACK once 20,000 ms have passed
        // since start: 19,999 continues and 20,000 ends.
        tracker.start(playRejected = false)
        now += 19_999
        assertNull(tracker.onPoll(true, "STOPPED"))
        now += 1
        assertEquals(EndReason.NO_PLAYBACK, tracker.onPoll(true, "STOPPED"))

        // start resets the tracker; with only failed polls the session ends as UNREACHABLE at
        // 15,000 ms after start.
        tracker.start(playRejected = false)
        now += 14_999
        assertNull(tracker.onPoll(false, null))
        now += 1
        // The failed poll above did not count as a response.
        assertEquals(EndReason.UNREACHABLE, tracker.onPoll(false, null))
    }

    @Test
    fun playIsResentAtMostTwiceAfterARejectedPlay() {
        // After a rejected Play, a retry is offered from 2,000 ms, only for STOPPED and only when
        // the user hasn't paused. After the first notePlayRetry a second is allowed 2,000 ms
        // later, and a third is refused.
        tracker.start(playRejected = true)
        now += 1_999
        assertFalse(tracker.shouldRetryPlay("STOPPED", userPaused = false))
        now += 1
        assertFalse(tracker.shouldRetryPlay("TRANSITIONING", userPaused = false))
        assertFalse(tracker.shouldRetryPlay("STOPPED", userPaused = true))
        assertTrue(tracker.shouldRetryPlay("STOPPED", userPaused = false))
        tracker.notePlayRetry()
        now += 2_000
        assertTrue(tracker.shouldRetryPlay("STOPPED", userPaused = false))
        tracker.notePlayRetry()
        now += 2_000
        assertFalse(tracker.shouldRetryPlay("STOPPED", userPaused = false))

        // Without a rejected Play, no retry is offered even 5,000 ms in.
        tracker.start(playRejected = false)
        now += 5_000
        assertFalse(tracker.shouldRetryPlay("STOPPED", userPaused = false))
    }

    @Test
    fun aRejectedUriWinsOverARejectedPlay() {
        // When both fail, the URI failure is the one reported.
        assertEquals(DlnaLoadOutcome.UriRejected, classifyLoad(uriAccepted = false, playAccepted = false))
        assertEquals(DlnaLoadOutcome.PlayRejected, classifyLoad(uriAccepted = true, playAccepted = false))
    }

    @Test
    fun descriptionKeepsOnlyTheRendererOwnAvTransport() {
        // The root has a blank friendlyName and only the nested device lists services; a relative
        // controlURL resolves against URLBase, and an absolute one is kept as given.
        val xml = """
            <root><URLBase>http://host.test:49152/base/</URLBase>
              <device><friendlyName> </friendlyName><UDN>uuid:root</UDN>
                <deviceList><device><UDN>uuid:child</UDN>
                  <serviceList><service>
                    <serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>
                    <controlURL>ctl/av</controlURL>
                  </service><service>
                    <serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType>
                    <controlURL>http://other.test/rc</controlURL>
                  </service></serviceList>
                </device></deviceList>
              </device>
            </root>
        """.trimIndent()
        val device = DlnaDiscovery.parseDescription("http://host.test:49152/desc.xml", xml)!!
        // The root device has no AVTransport of its own; the nested renderer is picked.
        assertEquals("uuid:child", device.id)
        // A blank friendlyName falls back to "DLNA TV".
        assertEquals("DLNA TV", device.friendlyName)
        assertEquals("http://host.test:49152/base/ctl/av", device.avTransportControlUrl)
        assertEquals("http://other.test/rc", device.renderingControlUrl)

        // A description with no AVTransport service yields null.
        assertNull(DlnaDiscovery.parseDescription("http://h.test/d.xml", "<root><device><UDN>x</UDN></device></root>"))
    }

    @Test
    fun ssdpAndSoapValuesParseStrictly() {
        // Header names match regardless of case.
        val response = "HTTP/1.1 200 OK\r\nlocation: \r\nLocation: http://a.test/d.xml\r\n"
        // Only the first matching header counts, and an empty one gives null.
        assertNull(DlnaDiscovery.headerValue(response, "LOCATION"))
        assertEquals("http://a.test/d.xml", DlnaDiscovery.headerValue("X: 1\r\nLOCATION: http://a.test/d.xml", "location"))

        // 1:02:03.500 is 3,600,000 + 120,000 + 3,000 + 500 = 3,723,500 ms.
        assertEquals(3_723_500L, DlnaController.parseTime("1:02:03.500"))
        assertNull(DlnaController.parseTime("NOT_IMPLEMENTED"))
        // formatTime drops the milliseconds rather than rounding: 3,723,999 gives 1:02:03.
        assertEquals("1:02:03", DlnaController.formatTime(3_723_999L))
        assertEquals("PLAYING", DlnaController.tagValue("<s:Body><CurrentTransportState>PLAYING</CurrentTransportState>", "CurrentTransportState"))
    }
}
