/*
 * Keeps an ImageView showing artwork for the cast media item, falling back to a placeholder
 * bitmap. On session connect it hands a CastCallbackBridge to imageFetcher, shows the placeholder
 * and runs updateImage. Each media status update runs updateImage again. On session end it calls
 * imageFetcher.zzc and restores the placeholder. updateImage reads the preloaded queue item's
 * media and takes the configured ImagePicker's choice when there is one, otherwise the first image
 * from MediaUtils; with no usable URI it shows the placeholder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaUtils;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.internal.zzb;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public final class CastMediaImageController extends UIController {
    public final ImageView imageView;
    public final ImageHints imageHints;
    public final Bitmap placeholder;
    public final zzb imageFetcher;
    public final ImagePicker imagePicker;
    public CastMediaImageController(ImageView imageView, Context context, ImageHints imageHints, int defaultResId) {
        zzb fetcher = new zzb(context.getApplicationContext());
        this.imageView = imageView;
        this.imageHints = imageHints;
        // Decoded once here and reused for every fallback, so each reset costs no further
        // decoding.
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), defaultResId);
        // The cast context may be null; then imagePicker stays null and updateImage always uses
        // the image at index 0.
        CastContext castContext = CastContext.zza(context);
        ImagePicker picker = null;
        if (castContext != null) {
            CastMediaOptions castMediaOptions = castContext.getCastOptions().getCastMediaOptions();
            if (castMediaOptions != null) {
                picker = castMediaOptions.getImagePicker();
            }
        }
        this.imagePicker = picker;
        this.imageFetcher = fetcher;
    }
    
    @Override
    public final void onSessionConnected(CastSession castSession) {
        super.onSessionConnected(castSession);
        CastCallbackBridge bridge = new CastCallbackBridge((byte) 10, this);
        this.imageFetcher.zza(bridge);
        // The placeholder is shown first so the view is never left showing an earlier session's
        // image while updateImage chooses a new one.
        this.imageView.setImageBitmap(this.placeholder);
        this.updateImage();
    }
    
    @Override
    public final void onSessionEnded() {
        // The fetcher is called before super.onSessionEnded, while the session is still being torn
        // down.
        this.imageFetcher.zzc();
        this.imageView.setImageBitmap(this.placeholder);
        super.onSessionEnded();
    }
    
    public final void updateImage() {
        RemoteMediaClient remoteMediaClient = this.getRemoteMediaClient();
        Uri uri = null;
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            // The preloaded item is read, not the one currently playing.
            MediaQueueItem currentItem = remoteMediaClient.getPreloadedItem();
            if (currentItem == null) {
                uri = null;
            }
            else {
                MediaInfo mediaInfo = currentItem.getMedia();
                if (mediaInfo == null) {
                    uri = null;
                } else {
                    MediaMetadata mediaMetadata = mediaInfo.getMetadata();
                    if (this.imagePicker == null || mediaMetadata == null) {
                        uri = MediaUtils.getImageUri(mediaInfo, 0);
                    }
                    else {
                        ImageResult2 onPickImage = this.imagePicker.onPickImage(mediaMetadata, this.imageHints);
                        // Falls back to image index 0 when the picker returns null or a result
                        // whose uri is null, so a picker that declines still yields the default
                        // artwork.
                        uri = onPickImage != null ? onPickImage.uri != null ? onPickImage.uri : MediaUtils.getImageUri(mediaInfo, 0) : MediaUtils.getImageUri(mediaInfo, 0);
                    }
                }
            }
        }
        // Reached with a null uri when there is no client, no media session, no preloaded item or
        // no media info.
        if (uri == null) {
            this.imageView.setImageBitmap(this.placeholder);
        }
        else {
            this.imageFetcher.zzb(uri);
        }
    }
    
    @Override
    public final void onMediaStatusUpdated() {
        this.updateImage();
    }
}
