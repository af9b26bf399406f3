/*
 * Supplies the Cast framework's options: a fixed receiver application id, plus a media
 * notification with transport controls that opens MainActivity when tapped.
 */
package com.zenvaria.tv.cast

import android.content.Context
import com.zenvaria.tv.MainActivity
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions

/**
 * Configures the Google Cast framework.
 */
class CastOptionsProvider : OptionsProvider {
  override fun getCastOptions(context: Context): CastOptions {
    // The compact view shows actions at indices 1 and 3 of the list (toggle playback and stop
    // casting), and rewind and forward each jump 10 seconds.
    val notificationOptions =
      NotificationOptions.Builder()
        .setTargetActivityClassName(MainActivity::class.java.name)
        .setActions(
          listOf(MediaIntentReceiver.ACTION_REWIND, MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_FORWARD, MediaIntentReceiver.ACTION_STOP_CASTING),
          intArrayOf(1, 3),
        )
        .setSkipStepMs(10_000L)
        .build()

    val mediaOptions = CastMediaOptions.Builder().setNotificationOptions(notificationOptions).build()

    return CastOptions.Builder().setReceiverApplicationId("CC1AD845").setCastMediaOptions(mediaOptions).build()
  }

  /**
   * Returning null adds no session providers beyond the built-in Cast one.
   */
  override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
