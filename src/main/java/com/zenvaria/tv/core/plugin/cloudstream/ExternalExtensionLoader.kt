package com.zenvaria.tv.core.plugin.cloudstream

import android.app.Activity
import android.content.Context
import android.util.Log

import com.lagradost.cloudstream3.MainAPI
import com.lagradost.cloudstream3.plugins.BasePlugin

import dagger.hilt.android.qualifiers.ApplicationContext
import dalvik.system.DexClassLoader
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

private const val TAG = "ExtExtensionLoader"

private const val MAX_DEX_SIZE = 10L * 1024 * 1024

/**
 * Treats an instance as a plugin if it extends [BasePlugin] or exposes a `load` method
 * or `getRegisteredMainAPIs`.
 */
internal fun looksLikePlugin(instance: Any): Boolean {
    if (instance is BasePlugin) return true
    val cls = instance.javaClass
    // getMethod finds only public methods, declared or inherited; the overloads are tried in order
    // Context, Activity, then no-argument, and a miss on all three gives false.
    val hasBase = try {
        cls.getMethod("load", Context::class.java) != null
    } catch (_: NoSuchMethodException) {
        try {
            cls.getMethod("load", Activity::class.java) != null
        } catch (_: NoSuchMethodException) {
            try { cls.getMethod("load") != null } catch (_: NoSuchMethodException) { false }
        }
    }
    // A plugin with no load method still counts if it publicly exposes getRegisteredMainAPIs.
    val hasApis = try {
        cls.getMethod("getRegisteredMainAPIs") != null
    } catch (_: NoSuchMethodException) {
        false
    }
    return hasBase || hasApis
}

/**
 * Downloads CloudStream extensions (.cs3: a zip of `classes.dex` and `manifest.json`) into the
 * app's files and loads them with the platform's [DexClassLoader]; their providers are returned,
 * their extractors go to [extractorRegistry].
 */
@Singleton
class ExternalExtensionLoader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val extractorRegistry: ExternalExtractorRegistry,
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private val loaded = ConcurrentHashMap<String, List<MainAPI>>()

    private val extensionsDir get() = File(context.filesDir, "extensions")

    /** Where the extension of [pluginId] is kept; the id is reduced to a safe file name. */
    fun extensionFile(pluginId: String): File =
        File(extensionsDir, pluginId.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".cs3")

    /**
     * Downloads the extension at [url]; null when the request fails, the file is larger than
     * [MAX_DEX_SIZE] or is no zip. A download replaces the stored file only once complete.
     */
    suspend fun downloadExtension(pluginId: String, url: String): File? = withContext(Dispatchers.IO) {
        val target = extensionFile(pluginId)
        val partial = File(target.path + ".part")
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    Log.e(TAG, "Download of $pluginId failed: HTTP ${response.code}")
                    return@withContext null
                }
                if (body.contentLength() > MAX_DEX_SIZE) {
                    Log.e(TAG, "Extension $pluginId is too large: ${body.contentLength()} bytes")
                    return@withContext null
                }
                extensionsDir.mkdirs()
                partial.delete()
                var total = 0L
                body.byteStream().use { input ->
                    partial.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            total += read
                            if (total > MAX_DEX_SIZE) {
                                Log.e(TAG, "Extension $pluginId is larger than $MAX_DEX_SIZE bytes")
                                return@withContext null
                            }
                            output.write(buffer, 0, read)
                        }
                    }
                }
            }
            if (readManifestClass(partial) == null) {
                Log.e(TAG, "Extension $pluginId has no manifest")
                return@withContext null
            }
            target.delete()
            if (!partial.renameTo(target)) return@withContext null
            // Android refuses to load dex code from a writable file.
            target.setReadOnly()
            loaded.remove(pluginId)
            target
        } catch (e: IOException) {
            Log.e(TAG, "Download of $pluginId failed: ${e.message}")
            null
        } finally {
            partial.delete()
        }
    }

    /** Drops the stored extension of [pluginId]. */
    fun deleteExtension(pluginId: String) {
        loaded.remove(pluginId)
        extensionFile(pluginId).delete()
    }

    /**
     * The providers of the stored extension of [pluginId], loaded once and then kept; an
     * extension that is missing or fails to load gives none.
     */
    fun loadExtension(pluginId: String): List<MainAPI> {
        loaded[pluginId]?.let { return it }
        val file = extensionFile(pluginId)
        if (!file.isFile) return emptyList()
        val apis = try {
            val className = readManifestClass(file) ?: return emptyList()
            val classLoader = DexClassLoader(file.absolutePath, context.codeCacheDir.absolutePath, null, context.classLoader)
            val instance = classLoader.loadClass(className).getDeclaredConstructor().newInstance()
            if (!looksLikePlugin(instance)) {
                Log.e(TAG, "$className of $pluginId is no plugin")
                return emptyList()
            }
            providersOf(instance)
        } catch (e: Exception) {
            Log.e(TAG, "Loading $pluginId failed: ${e.javaClass.simpleName}: ${e.message}")
            return emptyList()
        } catch (e: LinkageError) {
            Log.e(TAG, "Loading $pluginId failed: ${e.javaClass.simpleName}: ${e.message}")
            return emptyList()
        }
        loaded[pluginId] = apis
        return apis
    }

    /** Runs the plugin's load and collects what it registered. */
    internal fun providersOf(instance: Any): List<MainAPI> {
        val cls = instance.javaClass
        val load = listOf(Context::class.java, Activity::class.java)
            .firstNotNullOfOrNull { type -> runCatching { cls.getMethod("load", type) }.getOrNull() }
        when {
            load?.parameterTypes?.first() == Context::class.java -> load.invoke(instance, context)
            instance is BasePlugin -> instance.load()
            else -> runCatching { cls.getMethod("load") }.getOrNull()?.invoke(instance)
        }
        if (instance is BasePlugin) {
            extractorRegistry.register(instance.registeredExtractorAPIs.toList())
            return instance.registeredMainAPIs.toList()
        }
        val registered = runCatching { cls.getMethod("getRegisteredMainAPIs").invoke(instance) }.getOrNull()
        return (registered as? List<*>)?.filterIsInstance<MainAPI>().orEmpty()
    }

    /** `pluginClassName` of the extension's manifest.json, or null. */
    private fun readManifestClass(file: File): String? = try {
        ZipFile(file).use { zip ->
            val entry = zip.getEntry("manifest.json") ?: return null
            val json = zip.getInputStream(entry).bufferedReader().use { it.readText() }
            JSONObject(json).optString("pluginClassName").takeIf { it.isNotBlank() }
        }
    } catch (e: Exception) {
        null
    }
}
