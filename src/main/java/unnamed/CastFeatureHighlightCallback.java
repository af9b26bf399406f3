/*
 * Implements a Cast feature-highlight callback interface with two methods that act only while the
 * owner's active flag is set. Each passes the stored activity to zzbd.zza, then hands the zzh
 * callback a FeatureHighlightAction built from this object, the activity and a byte.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.cast.framework.internal.featurehighlight.zzg;
import com.google.android.gms.cast.framework.internal.featurehighlight.zzh;
import com.google.android.gms.cast.framework.zzbd;

public final class CastFeatureHighlightCallback implements zzg {
    public final Activity activity;
    public final zzh highlightCallback;
    public final FeatureHighlightOwner owner;

    public CastFeatureHighlightCallback(FeatureHighlightOwner owner, Activity activity, zzh highlightCallback) {
        this.activity = activity;
        this.highlightCallback = highlightCallback;
        this.owner = owner;
    }

    @Override // com.google.android.gms.cast.framework.internal.featurehighlight.zzg
    public final void zza() {
        // The flag is read on every call, so events that arrive after the owner stops being active
        // do nothing.
        if (this.owner.active) {
            Activity activity = this.activity;
            zzbd.zza(activity);
            // Byte 1 marks this path; zzb builds the same action with byte 0 and sends it to zzd
            // instead of zze.
            FeatureHighlightAction action = new FeatureHighlightAction(this, activity, (byte) 1);
            this.highlightCallback.zze(action);
        }
    }

    @Override // com.google.android.gms.cast.framework.internal.featurehighlight.zzg
    public final void zzb() {
        if (this.owner.active) {
            Activity activity = this.activity;
            zzbd.zza(activity);
            FeatureHighlightAction action = new FeatureHighlightAction(this, activity, (byte) 0);
            this.highlightCallback.zzd(action);
        }
    }
}
