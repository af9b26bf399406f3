/*
 * Plays music in the background through ExoPlayer behind a MediaSession, turning custom
 * arvio-music-match and arvio-music-addon URIs into real stream URLs only when a source is opened.
 * onCreate builds everything in order: the HTTP client, the resolver, the optional cache-backed
 * data source, the player with its listeners, and then the session. The resolved map is shared by
 * the resolver, through remembered, and by the error listener, so every access locks on it. A
 * separate downloader follows the current item to fill the cache, and onDestroy releases it before
 * the player and session.
 */
package com.zenvaria.tv.music

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient

/**
 * Background music playback service. Exposes a [MediaSession] so the notification,
 * headphone/media keys and other controllers drive playback.
 */
class MusicPlaybackService : MediaSessionService() {

    /**
     * Null before onCreate and after onDestroy; onGetSession hands out this value, so controllers
     * get null outside that window.
     */
    private var session: MediaSession? = null

    // Fills the audio cache for the current song; set only when a cache is available.
    private var downloader: MusicAudioCache.SongDownloader? = null
    // Resolved stream URLs by original URI, reused for RESOLVED_TTL_MS.
    // Cleared on playback errors for a fresh retry.
    private val resolved = MusicPlaybackServiceResolvedClosure()
    /**
     * at holds the System.currentTimeMillis value taken before resolving started, so the TTL
     * counts from the start of the request.
     */
    internal class Resolved(val uri: Uri, val at: Long)

    override fun onCreate() {
        super.onCreate()
        val renderers = DefaultRenderersFactory(this).setExtensionRendererMode(
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON,
        )
        // In this file the client is used only by addon resolution, so these timeouts bound
        // MusicAddonSource.resolveStream.
        val httpBuilder = OkHttpClient.Builder()
        httpBuilder.connectTimeout(15, TimeUnit.SECONDS)
        httpBuilder.readTimeout(30, TimeUnit.SECONDS)
        val http = httpBuilder.build()
        val repository = EntryPointAccessors.fromApplication(
            applicationContext,
            MusicServiceEntryPoint::class.java,
        ).musicRepository()

        // Any failure that is not already a MusicStreamException gets classified and wrapped.
        fun <T> describingFailure(block: () -> T): T = try {
            // A MusicStreamException is rethrown as is so it is not wrapped twice. Any other
            // exception is wrapped with itself as cause, which keeps it in the chain the error
            // listener searches.
            block()
        } catch (e: MusicStreamException) {
            throw e
        } catch (e: Exception) {
            throw MusicStreamException(MusicPlaybackProblem.classify(e), e)
        }

        // Resolves an arvio-music-addon URI (base, id and optional p parameters) to its stream URL.
        fun addonStream(uri: Uri): Uri {
            // A missing base or id makes error() throw IllegalStateException, which is not
            // classified here.
            val base = uri.getQueryParameter("base") ?: error("Missing addon")
            val id = uri.getQueryParameter("id") ?: error("Missing track")
            // Every failure from resolveStream is classified and rethrown as MusicStreamException
            // with the original as cause. The p parameter is passed through and may be null.
            val result = runCatching {
                MusicAddonSource.resolveStream(http, base, id, uri.getQueryParameter("p"))
            }
            result.exceptionOrNull()?.let { error ->
                throw MusicStreamException(MusicPlaybackProblem.classify(error), error)
            }
            return Uri.parse(result.getOrThrow())
        }

        // Custom arvio-music-* URIs are turned into real stream URLs right before they are opened.
        val upstream = ResolvingDataSource.Factory(
            DefaultDataSource.Factory(this),
            ResolvingDataSource.Resolver { spec ->
                val uri = spec.uri
                // Only the two custom schemes are rewritten. Any other URI keeps its spec and goes
                // straight to DefaultDataSource.
                when (uri.scheme) {
                    "arvio-music-match" -> spec.withUri(
                        remembered(uri) {
                            // A missing t parameter becomes an empty query rather than a failure.
                            val query = uri.getQueryParameter("t") ?: ""
                            val track = describingFailure<MusicTrack> {
                                // Blocks the opening thread until the repository coroutine
                                // finishes. A null track throws MusicMatchMissingException
                                // carrying the query.
                                runBlocking(
                                    block = MusicPlaybackServiceOnCreateDataSourcesTrackClosure1x2x1x1(repository, query, uri),
                                ) ?: throw MusicMatchMissingException(query)
                            }
                            val stream = Uri.parse(track.streamUrl)
                            // A matched track may itself point to an addon URI, which gets a
                            // second resolution. Both steps are remembered under the original
                            // match URI as one entry.
                            if (stream.scheme == "arvio-music-addon") addonStream(stream) else stream
                        },
                    )

                    "arvio-music-addon" -> spec.withUri(remembered(uri) { addonStream(uri) })

                    else -> spec
                }
            },
        )
        // Playback reads from the cache but never writes to it; the SongDownloader
        // fills the cache separately.
        val dataSource = MusicAudioCache.get(this)?.let { cache ->
            downloader = MusicAudioCache.SongDownloader(
                cache,
                CacheDataSource.Factory()
                    .setCache(cache)
                    .setUpstreamDataSourceFactory(upstream)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR),
            )
            // A null write sink means playback only reads cached bytes. FLAG_IGNORE_CACHE_ON_ERROR
            // falls back to upstream when a cache read fails. When MusicAudioCache.get returns
            // null, no downloader is created and upstream is used directly.
            CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstream)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        } ?: upstream

        // The true argument lets the player manage audio focus, pausing or ducking when another
        // app takes it.
        val player = ExoPlayer.Builder(this, renderers)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSource))
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                // handleAudioFocus=true
                true,
            )
            // Pause on headphone-disconnect (ACTION_AUDIO_BECOMING_NOISY).
            .setHandleAudioBecomingNoisy(true)
            // Keep the CPU and Wi-Fi awake while streaming.
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()
        // A failed match leaves a MusicMatchMissingException somewhere in the error's cause chain.
        // Skip to the next item rather than stall.
        player.addListener(object : Player.Listener {
            // The whole map is cleared, not just the failing URI, so every item resolves again on
            // its next open.
            override fun onPlayerError(error: PlaybackException) {
                // A playback error may be an expired URL — re-resolve fresh next time.
                synchronized(resolved) { resolved.clear() }
                // Walks from the error through each cause until a null cause ends the sequence.
                val unresolved = generateSequence<Throwable>(error) { it.cause }
                    .any { it is MusicMatchMissingException }
                // With no next item the player stays in its error state. After an error the player
                // is idle, so prepare is needed before play.
                if (unresolved && player.hasNextMediaItem()) {
                    player.seekToNextMediaItem()
                    player.prepare()
                    player.play()
                }
            }
        })
        // Point the downloader at the current item once it is ready, or stop it when nothing is loaded.
        player.addListener(object : Player.Listener {
            // Runs after each batch of player events. While buffering, the downloader keeps its
            // previous target. The URI passed is the item's own, still in its custom scheme.
            override fun onEvents(player: Player, events: Player.Events) {
                val currentUri = player.currentMediaItem?.localConfiguration?.uri
                if (currentUri == null) {
                    downloader?.follow(null)
                    return
                }
                if (player.playbackState != Player.STATE_READY) return
                downloader?.follow(currentUri)
            }
        })

        val callback = object : MediaSession.Callback {
            // Items added through a controller arrive without a localConfiguration; restore the
            // URI from requestMetadata.mediaUri so the player can load them.
            override fun onAddMediaItems(
                mediaSession: MediaSession,
                controller: MediaSession.ControllerInfo,
                mediaItems: MutableList<MediaItem>,
            ): com.google.common.util.concurrent.ListenableFuture<MutableList<MediaItem>> {
                val updated = mediaItems.map { item ->
                    val mediaUri = item.requestMetadata.mediaUri
                    if (item.localConfiguration == null && mediaUri != null) {
                        item.buildUpon().setUri(mediaUri).build()
                    } else item
                }
                return com.google.common.util.concurrent.Futures.immediateFuture(updated.toMutableList())
            }

            // Every controller is accepted with the default commands.
            override fun onConnect(
                session: MediaSession,
                controller: MediaSession.ControllerInfo,
            ) = MediaSession.ConnectionResult.AcceptedResultBuilder(session).build()
        }

        val piBuilder = MediaSession.Builder(this, player).setId("arvio_music").setCallback(callback)
        // When the package has no launch intent, the session gets no session activity.
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        packageManager.getLaunchIntentForPackage(packageName)?.let { launch ->
            val pi = PendingIntent.getActivity(
                this,
                0,
                launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            piBuilder.setSessionActivity(pi)
        }
        session = piBuilder.build()
    }

    /**
     * The downloader is released first, then the player, then the session, so nothing is left
     * driving the player after teardown.
     */
    override fun onDestroy() {
        // Release the downloader before the service goes away.
        downloader?.release()
        downloader = null
        session?.let { s ->
            s.player.release()
            s.release()
        }
        session = null
        super.onDestroy()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Stop the service when the app is swiped away unless something is playing.
        val player = session?.player
        // The service keeps running only while playback is requested and items are queued; a
        // paused player or an empty queue stops it.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    // Returns the cached resolution of key while it is younger than RESOLVED_TTL_MS,
    // otherwise resolves it and stores the result.
    private fun remembered(key: Uri, resolve: () -> Uri): Uri {
        // Taken before resolving, so a slow resolution counts its own duration against the TTL.
        val now = System.currentTimeMillis()
        synchronized(resolved) {
            // For example, an entry stored at 0 is reused at 1,799,999 ms and resolved again from
            // 1,800,000 ms on.
            resolved[key.toString()]?.let { entry ->
                if (now - entry.at < RESOLVED_TTL_MS) return entry.uri
            }
        }
        // Resolving runs outside the lock, so two opens of the same key may both resolve, and the
        // later write wins. A failing resolve throws before anything is stored.
        val live = resolve()
        synchronized(resolved) {
            resolved[key.toString()] = Resolved(live, now)
        }
        return live
    }

    private companion object {
        // How long a resolved stream URL is reused.
        const val RESOLVED_TTL_MS = 30 * 60 * 1000L
    }
}
