/*
 * A single Comparator whose kind byte, fixed at construction, picks one of fifteen comparison
 * rules each time compare runs. Fourteen rules cast both arguments to one type and delegate to a
 * static method of another class. Rule 7 compares byte arrays inline. The casts are only checked
 * when compare runs, so pairing a kind with the wrong element type fails with a ClassCastException
 * on the first comparison, not when the comparator is built.
 */
package unnamed;

import androidx.compose.foundation.lazy.layout.AndroidPrefetchScheduler;
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasuredItem;
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasuredItemKt;
import androidx.compose.foundation.lazy.layout.PriorityTask;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.text.android.LayoutIntrinsics_androidKt;
import androidx.media3.common.Format;
import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.exoplayer.dash.BaseUrlExclusionList;
import androidx.media3.exoplayer.dash.manifest.BaseUrl;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.trackselection.BaseTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.metadata.mp4.SlowMotionData;

import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.util.Comparator;

import org.jsoup.nodes.Entities;

public final class ComparatorSwitch implements Comparator {
    /**
     * Kinds 0 to 13 have their own branches, and any other value, negative included, falls to the
     * default branch that compares SlowMotionData.Segment values. The kind never changes, so one
     * instance always sorts one element type.
     */
    public final byte kind;

    public ComparatorSwitch(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return switch (this.kind) {
            case 0 -> AndroidPrefetchScheduler.a((PriorityTask) first, (PriorityTask) second);
            case 1 -> BaseTrackSelection.a((Format) first, (Format) second);
            case 2 -> BaseUrlExclusionList.a((BaseUrl) first, (BaseUrl) second);
            case 3 -> CrashlyticsReportPersistence.d((File) first, (File) second);
            case 4 -> CrashlyticsReportPersistence.c((File) first, (File) second);
            case 5 -> DefaultTrackSelector.e((Integer) first, (Integer) second);
            case 6 -> Entities.EscapeMode.a((String) first, (String) second);
            case 7 -> {
                // Shorter arrays first; equal lengths compare by the first differing byte.
                byte[] left = (byte[]) first;
                // A null array throws a NullPointerException at the first length read, before any
                // byte is compared.
                byte[] right = (byte[]) second;
                int result;
                if (left.length == right.length) {
                    // Starting at 0 means that two equal-length arrays with identical bytes
                    // compare as equal, and so do two empty arrays, where the loop never runs.
                    result = 0;
                    for (int index = 0; index < left.length; index++) {
                        byte leftByte = left[index];
                        byte rightByte = right[index];
                        if (leftByte != rightByte) {
                            // Java bytes are signed, so 0x80 reads as -128 and sorts below 0x7F:
                            // -128 - 127 = -255. A difference of two bytes stays within -255 to
                            // 255, so it cannot overflow an int.
                            result = leftByte - rightByte;
                            break;
                        }
                    }
                } else {
                    // Lengths are never negative, so this difference cannot overflow either. For
                    // example, {9} against {0,0,0} gives 1 - 3 = -2, so the shorter array sorts
                    // first whatever its contents.
                    result = left.length - right.length;
                }
                yield result;
            }
            case 8 -> HlsMediaPlaylist.Interstitial.a((HlsMediaPlaylist.ClientDefinedAttribute) first,
                    (HlsMediaPlaylist.ClientDefinedAttribute) second);
            case 9 -> LayoutIntrinsics_androidKt.a((IntSpan) first, (IntSpan) second);
            case 10 -> LayoutNode.a((LayoutNode) first, (LayoutNode) second);
            case 11 -> LazyLayoutMeasuredItemKt.a((LazyLayoutMeasuredItem) first, (LazyLayoutMeasuredItem) second);
            case 12 -> LeastRecentlyUsedCacheEvictor.a((CacheSpan) first, (CacheSpan) second);
            case 13 -> SessionReportingCoordinator.c((CrashlyticsReport.CustomAttribute) first,
                    (CrashlyticsReport.CustomAttribute) second);
            default -> SlowMotionData.Segment.a((SlowMotionData.Segment) first, (SlowMotionData.Segment) second);
        };
    }
}
