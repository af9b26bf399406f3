/*
 * Wraps the platform speech recognizer for the search bar as Compose state. toggle checks
 * availability and RECORD_AUDIO, then start creates or reuses one SpeechRecognizer with the shared
 * listener and asks for a single free-form result. The listener clears isListening on every result
 * or error, and sets message to a string resource for the screen. A non-empty transcript goes to
 * onResult. The recognizer is held until release is called.
 */
package com.zenvaria.tv.ui.screens.search

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.zenvaria.tv.R

/**
 * Voice input for the search bar over the platform's [SpeechRecognizer]: [toggle] starts or stops
 * listening, the best match goes to [onResult]. Without the microphone permission [onNeedPermission]
 * is asked for it first.
 */
class VoiceSearch(
    private val context: Context,
    private val onResult: (String) -> Unit,
    private val onNeedPermission: () -> Unit,
) {
    /** Whether this device has a speech recognizer; the mic stop is left out of the search bar without one. */
    val isAvailable: Boolean = SpeechRecognizer.isRecognitionAvailable(context)

    var isListening by mutableStateOf(false)
        private set

    /** The last problem to show under the search bar, or null. */
    @get:StringRes
    var message: Int? by mutableStateOf(null)
        private set

    /**
     * Created on the first start and reused afterwards; null again after release.
     */
    private var recognizer: SpeechRecognizer? = null

    fun toggle() {
        // A toggle while listening stops, so the same control starts and ends a session.
        if (isListening) {
            stop()
            return
        }
        // Without a recognizer a toggle does nothing and sets no message.
        if (!isAvailable) return
        // Without RECORD_AUDIO the message is set and onNeedPermission is called, but listening
        // does not start; the next toggle checks again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            message = R.string.search_voice_permission
            onNeedPermission()
            return
        }
        start()
    }

    /** Stops listening if it is on; true when it was. */
    fun cancelIfListening(): Boolean {
        if (!isListening) return false
        // cancel drops the session without delivering results, unlike stop, which lets the
        // recognizer finish what it heard.
        recognizer?.cancel()
        isListening = false
        return true
    }

    fun release() {
        // The reference is cleared after destroy, so the next start builds a new recognizer.
        recognizer?.destroy()
        recognizer = null
        isListening = false
    }

    private fun start() {
        // The listener is attached only when the recognizer is created, since a reused one already
        // has it.
        val speech = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(listener)
            recognizer = it
        }
        // One free-form result is requested, and onResults reads only the first entry.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        message = R.string.search_voice_listening
        // Set before startListening, so the control shows listening before the recognizer reports
        // being ready.
        isListening = true
        speech.startListening(intent)
    }

    private fun stop() {
        recognizer?.stopListening()
        isListening = false
    }

    private val listener = object : RecognitionListener {
        override fun onResults(results: Bundle?) {
            isListening = false
            val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.trim()
            // A missing list or whitespace-only text counts as no match.
            if (text.isNullOrEmpty()) {
                message = R.string.search_voice_no_match
            } else {
                message = null
                onResult(text)
            }
        }

        override fun onError(error: Int) {
            isListening = false
            // Permission and network errors get their own messages; every other code shows no
            // match.
            message = when (error) {
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> R.string.search_voice_permission
                SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> R.string.search_voice_network
                else -> R.string.search_voice_no_match
            }
        }

        // Progress callbacks are ignored; only results and errors change the state.
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onPartialResults(partialResults: Bundle?) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    }
}
