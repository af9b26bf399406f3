/*
 * Callback that releases a pending MediaController future when invoked.
 */
package com.zenvaria.tv.music

import androidx.media3.session.MediaController
import com.google.common.util.concurrent.ListenableFuture

internal class MusicPlayerControllerBuiltClosure1x2(private final val future: ListenableFuture<MediaController>) : (Throwable?) -> Unit {
   /**
    * The Throwable is ignored, so null and non-null arguments release alike.
    */
   override fun invoke(e: Throwable?) {
      MediaController.releaseFuture(this.future);
   }
}
