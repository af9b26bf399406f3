/*
 * Backs the music sources screen by exposing the repository's library, the audio cache's used size
 * and limit, and the connect and add-addon status to the UI, and by turning its actions into
 * repository, cache and player calls. The cache size is read on the IO dispatcher when the view
 * model is created and again after each clear. Connect and add-addon each ignore a repeat call
 * while one is running, then record either success or an error message in the shared status flow.
 * Removing an addon or disconnecting stops the player first, then launches the repository call.
 */
package com.zenvaria.tv.ui.screens.music

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.music.MusicAddon
import com.zenvaria.tv.music.MusicAudioCache
import com.zenvaria.tv.music.MusicLibrary
import com.zenvaria.tv.music.MusicPlayer
import com.zenvaria.tv.music.MusicRepository
import com.zenvaria.tv.music.MusicServerType
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State + actions behind [MusicSourcesScreen].
 */
@HiltViewModel
class MusicSourcesViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: MusicRepository,
    private val player: MusicPlayer,
) : ViewModel() {
    /**
     * Eager sharing starts collecting as soon as the view model exists; the value stays null until
     * the repository's library flow first emits.
     */
    val library = repository.library.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Null means the size has not been read yet, as distinct from a zero-byte cache.
     */
    private val _cacheBytes = MutableStateFlow<Long?>(null)
    val cacheBytes = _cacheBytes.asStateFlow()
    /**
     * Read once when the view model is built; unlike the used size, this is never refreshed.
     */
    val cacheLimitBytes = MusicAudioCache.limitBytes(context)

    init { refreshCache() }

    /** Re-reads the on-disk cache size. Call after anything that writes to or clears the cache. */
    fun refreshCache() {
        viewModelScope.launch {
            _cacheBytes.value = withContext(Dispatchers.IO) { MusicAudioCache.usedBytes(context) }
        }
    }

    /**
     * Wipes the whole cached-audio directory and refreshes the displayed size.
     */
    fun clearCache() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { MusicAudioCache.clear(context) }
            // The clear has already returned from its IO block here, so the new read cannot see
            // the old size.
            refreshCache()
        }
    }

    // Connect/add progress and errors live only as long as this view model;
    // [clearErrors] resets the errors early.
    private val _status = MutableStateFlow(MusicSourceStatus())
    internal val status = _status.asStateFlow()

    fun clearErrors() {
        _status.update { it.copy(connectError = null, addonError = null) }
    }

    fun connect(type: MusicServerType, url: String, username: String, password: String) {
        // A call made while a connect is pending is dropped, not queued.
        if (_status.value.connecting) return
        _status.update { it.copy(connecting = true, connectError = null) }
        viewModelScope.launch {
            runCatching { repository.connect(type, url, username, password) }
                .onSuccess { _status.update { status -> status.copy(connecting = false) } }
                .onFailure { error ->
                    _status.update {
                        // If the exception has no message, the error falls back to its class name,
                        // for example "IOException".
                        it.copy(
                            connecting = false,
                            connectError = error.message ?: error.javaClass.simpleName,
                        )
                    }
                }
        }
    }

    fun addAddon(url: String) {
        if (_status.value.addingAddon) return
        _status.update { it.copy(addingAddon = true, addonError = null) }
        // This has its own flag and error field, separate from connect's, so an addon add and a
        // server connect can be pending at once.
        viewModelScope.launch {
            runCatching { repository.addAddon(url) }
                .onSuccess { _status.update { status -> status.copy(addingAddon = false) } }
                .onFailure { error ->
                    _status.update {
                        it.copy(
                            addingAddon = false,
                            addonError = error.message ?: error.javaClass.simpleName,
                        )
                    }
                }
        }
    }

    fun removeAddon(addon: MusicAddon) {
        // Stop playback before the addon is removed.
        player.stop()
        // The addon is removed by its baseUrl, not by the object itself.
        viewModelScope.launch { repository.removeAddon(addon.baseUrl) }
    }

    fun disconnect() {
        // Stop playback before the server is disconnected.
        player.stop()
        viewModelScope.launch { repository.disconnect() }
    }
}
