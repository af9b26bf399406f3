/*
 * Runs a real PhoneInputServer on a loopback port with three fields and drives it over HTTP. The
 * server serves an HTML page that embeds a JSON config, accepts JSON values at /submit and hands
 * them to onValues, and rejects any request without the right t token. A value given at start
 * appears on the page unless its field is secret.
 */
package com.zenvaria.tv.server

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.mutableStateOf
import com.zenvaria.tv.ui.components.PhoneInputQrPhoneInputPanelFJfuzF0LambdaInlinedOnDisposeClosure5x0x1
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneInputServerTest {
    /**
     * Collects every list onValues hands over, so tests check both the values and that nothing
     * arrived.
     */
    private val received = mutableListOf<List<String>>()
    private lateinit var server: PhoneInputServer

    @Before
    fun startServer() {
        // start's result is nullable; !! makes setup fail here at once if no server came back.
        server = PhoneInputServer.start(
            title = "Add-on",
            fields = listOf(
                PhoneInputServer.Field("Name", "saved name"),
                PhoneInputServer.Field("Password", "saved secret", secret = true),
                PhoneInputServer.Field("Notes", multiline = true)
            ),
            texts = PhoneInputServer.Texts("hint", "Send", "Sent", "Not sent", "This link has expired"),
            onValues = { received += it }
        )!!
    }

    @After
    fun stopServer() = server.stop()

    private fun request(path: String, body: String? = null): Pair<Int, String> {
        val connection = URL("http://127.0.0.1:${server.listeningPort}$path").openConnection() as HttpURLConnection
        // Connection: close keeps every request on its own socket rather than a kept-alive one.
        connection.setRequestProperty("Connection", "close")
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = connection.responseCode
        // HttpURLConnection throws from inputStream for codes of 400 and up, so those bodies are
        // read from errorStream.
        val text = (if (code < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
        return code to text
    }

    @Test
    fun pageServesFieldsWithSavedSecretsEmpty() {
        val (code, html) = request("/?t=${server.token}")
        assertEquals(200, code)
        // The page embeds its config as the line "const C=...;", and the JSON is cut out between
        // those markers.
        val config = JSONObject(html.substringAfter("const C=").substringBefore(";\n"))
        val fields = config.getJSONArray("fields")
        assertEquals(listOf("Name", "Password", "Notes"), (0 until fields.length()).map { fields.getJSONObject(it).getString("label") })
        assertEquals("saved name", fields.getJSONObject(0).getString("value"))
        // The saved secret is not sent back to the page: the field arrives empty though still
        // marked secret.
        assertEquals("", fields.getJSONObject(1).getString("value"))
        assertTrue(fields.getJSONObject(1).getBoolean("secret"))
        assertTrue(fields.getJSONObject(2).getBoolean("multiline"))
        assertEquals(server.token, config.getString("token"))
    }

    @Test
    fun submitHandsValuesOnInFieldOrder() {
        val (code, reply) = request("/submit?t=${server.token}", """{"values":["Ann","pw","x","extra"]}""")
        assertEquals(200, code)
        assertTrue(JSONObject(reply).getBoolean("ok"))
        // The fourth value has no field and is dropped.
        assertEquals(listOf(listOf("Ann", "pw", "x")), received)

        request("/submit?t=${server.token}", """{"values":["Bob"]}""")
        // Missing values are padded with empty strings up to the field count.
        assertEquals(listOf("Bob", "", ""), received.last())
    }

    @Test
    fun badBodyAnswers400WithoutCallingBack() {
        val (code, reply) = request("/submit?t=${server.token}", "not json")
        assertEquals(400, code)
        assertEquals(false, JSONObject(reply).getBoolean("ok"))
        assertTrue(received.isEmpty())
    }

    @Test
    fun wrongOrMissingTokenIsForbiddenOnAnyPath() {
        for (path in listOf("/", "/?t=wrong", "/submit", "/elsewhere?t=nope")) {
            // Every path, unknown ones included, answers 403 with the expired-link text; /submit
            // gets a body so it goes out as a POST.
            assertEquals(403 to "This link has expired", request(path, if (path.startsWith("/submit")) "{}" else null))
        }
        assertTrue(received.isEmpty())
    }

    @Test
    fun leavingThePanelStopsTheServerAndClearsTheUrl() {
        val url = mutableStateOf<String?>("http://phone")
        // Calls dispose() on the closure given a DisposableEffectScope, the server and the URL
        // state, as when the panel leaves.
        PhoneInputQrPhoneInputPanelFJfuzF0LambdaInlinedOnDisposeClosure5x0x1(DisposableEffectScope(), server, url).dispose()
        assertNull(url.value)
        val refused = runCatching { request("/?t=${server.token}") }.exceptionOrNull()
        // ConnectException shows that the port stopped accepting connections.
        assertTrue(refused is ConnectException)
    }
}
