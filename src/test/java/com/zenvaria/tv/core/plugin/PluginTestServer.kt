/*
 * Helpers for the plugin tests. A loopback MockWebServer answers from a table of path routes that
 * tests can change. PluginGraph builds PluginManager and its CloudStream parts through the
 * project's _Factory classes, with no injection framework at run time. cs3 assembles an extension
 * zip in memory. start must run before url, since url reads the bound port.
 */
package com.zenvaria.tv.core.plugin

import android.content.Context
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionLoader
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionLoader_Factory
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner_Factory
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtractorRegistry
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtractorRegistry_Factory
import com.zenvaria.tv.core.plugin.cloudstream.ExternalRepoParser_Factory
import com.zenvaria.tv.core.tmdb.TmdbMetadataService_Factory
import com.zenvaria.tv.core.tmdb.TmdbService_Factory
import com.zenvaria.tv.data.local.PluginDataStore
import com.zenvaria.tv.data.repository.CloudSyncInvalidationBus
import com.zenvaria.tv.di.AppModule
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** Repository files served on loopback, as a user-set repository URL reaches them. */
class PluginTestServer {
    val server = MockWebServer()
    /**
     * Looked up by the exact request path; paths not in the table get 404.
     */
    private val routes = HashMap<String, MockResponse>()

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                routes[request.path] ?: MockResponse().setResponseCode(404)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun url(path: String) = "http://127.0.0.1:${server.port}$path"

    fun serve(path: String, body: String) {
        // Replaces any earlier response for the path, which is how tests change a manifest before
        // a refresh; the same MockResponse answers every request to it.
        routes[path] = MockResponse().setBody(body)
    }

    fun serve(path: String, body: ByteArray) {
        // Byte bodies go through an okio Buffer so zips and large payloads are served byte for
        // byte.
        routes[path] = MockResponse().setBody(Buffer().write(body))
    }

    fun remove(path: String) {
        // From then on the path answers 404.
        routes.remove(path)
    }
}

/** The plugin system as Hilt wires it, built through the project's factories. */
class PluginGraph(context: Context) {
    /**
     * One Moshi instance is shared by the DataStore and the repository parser.
     */
    val moshi = AppModule.provideMoshi()
    val dataStore = PluginDataStore(context, moshi)
    val registry: ExternalExtractorRegistry = ExternalExtractorRegistry_Factory.newInstance()
    /**
     * The loader and the runner share the same registry instance.
     */
    val loader: ExternalExtensionLoader = ExternalExtensionLoader_Factory.newInstance(context, registry)
    val runner: ExternalExtensionRunner = ExternalExtensionRunner_Factory.newInstance(
        loader, registry, TmdbMetadataService_Factory.newInstance(), TmdbService_Factory.newInstance()
    )
    /**
     * Built last because it takes the store, loader and runner above, plus a fresh
     * CloudSyncInvalidationBus.
     */
    val manager: PluginManager = PluginManager_Factory.newInstance(
        dataStore, PluginRuntime_Factory.newInstance(), ExternalRepoParser_Factory.newInstance(moshi),
        loader, runner, CloudSyncInvalidationBus()
    )
}

/** A CloudStream extension file: a zip with a manifest naming its plugin class and a dex. */
fun cs3(pluginClass: String = "com.example.ExamplePlugin"): ByteArray {
    // The archive holds manifest.json naming the plugin class, then a classes.dex entry with a few
    // fixed bytes.
    val bytes = ByteArrayOutputStream()
    ZipOutputStream(bytes).use { zip ->
        zip.putNextEntry(ZipEntry("manifest.json"))
        zip.write("""{"pluginClassName":"$pluginClass","name":"Example","version":1}""".toByteArray())
        zip.closeEntry()
        zip.putNextEntry(ZipEntry("classes.dex"))
        zip.write("dex\n035\u0000".toByteArray())
        zip.closeEntry()
    }
    // use closes the zip before the bytes are read, which finishes the archive; reading earlier
    // would return it incomplete.
    return bytes.toByteArray()
}
