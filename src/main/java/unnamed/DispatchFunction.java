/*
 * A one-argument function that routes each call to one of thirty targets, chosen by the kind byte,
 * and pairs the stored target with the call's argument. Most cases cast both values to the types
 * their helper expects and forward them, so a kind that doesn't match the target fails with a
 * ClassCastException at the cast. Three cases hold their own logic. One marks a flag holder after
 * an I/O error. One replaces corrupt session data with a fresh default. One prunes stored
 * heartbeat date sets down to today's date and keeps a count of the keys that still hold one.
 */
package unnamed;

import android.util.Log;

import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.compose.animation.core.CubicBezierEasing;
import androidx.compose.foundation.gestures.DragGestureNode;
import androidx.compose.foundation.layout.FlowLayoutKt;
import androidx.compose.foundation.lazy.LazyListMeasureKt;
import androidx.compose.foundation.lazy.LazyListMeasuredItemProvider;
import androidx.compose.foundation.lazy.LazyListPrefetchStrategy;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.lazy.grid.LazyGridPrefetchStrategy;
import androidx.compose.foundation.lazy.grid.LazyGridState;
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridIntervalContent;
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan;
import androidx.compose.material3.DatePickerKt;
import androidx.compose.material3.DefaultSingleRowTopAppBarOverride;
import androidx.compose.material3.DefaultTwoRowsTopAppBarOverride;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.IndicatorLineNode;
import androidx.compose.material3.SingleRowTopAppBarOverrideScope;
import androidx.compose.material3.TwoRowsTopAppBarOverrideScope;
import androidx.compose.runtime.collection.MutableVector;
import androidx.compose.ui.draw.CacheDrawScope;
import androidx.compose.ui.graphics.ColorProducer;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.graphics.layer.GraphicsLayer;
import androidx.compose.ui.input.pointer.PointerType;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.datastore.core.CorruptionException;

import coil.disk.DiskLruCache;

import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner;
import com.zenvaria.tv.data.model.CalendarRelease;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.ui.components.DragHandleReorderColumnKt;
import com.zenvaria.tv.ui.components.DragHandleReorderState;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.home.HomeComingUpKt;
import com.zenvaria.tv.ui.screens.home.HomeFocusState;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.home.LandscapeHomeRowsLayerKt;
import com.zenvaria.tv.ui.screens.player.subtitles.ai.AiProtocol;
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfig;
import com.zenvaria.tv.ui.screens.search.DiscoverChip;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterActions;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterBarKt;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterSpecsKt;
import com.zenvaria.tv.ui.screens.settings.CustomAiSectionKt;

import j$.time.LocalDate;
import j$.time.LocalDateTime;
import j$.time.format.DateTimeFormatter;
import j$.util.Objects;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import kotlin.jvm.functions.Function1;

public final class DispatchFunction implements Function1 {
    /**
     * Fixed at construction. Every value above 28 falls to the default staggered grid case.
     */
    public final byte kind;
    /**
     * The receiver or captured value for the chosen case; its runtime type must match that case's
     * cast.
     */
    public final Object target;

    public DispatchFunction(byte b, Object obj) {
        this.kind = b;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return CustomAiSectionKt.withProtocol((AiProtocol) this.target, (CustomAiConfig) p0);
            // Both the date picker case here and the chip case below receive a semantics receiver
            // as the argument.
            case 1:
                return DatePickerKt.v((ColorStop) this.target, (SemanticsPropertyReceiver) p0);
            // Both top app bar overrides take the stored scope plus a Float argument.
            case 2:
                return DefaultSingleRowTopAppBarOverride.b((SingleRowTopAppBarOverrideScope) this.target, (Float) p0);
            case 3:
                return DefaultTwoRowsTopAppBarOverride.a((TwoRowsTopAppBarOverrideScope) this.target, (Float) p0);
            case 4:
                return DetailsScreenKt.detailsContentTransform((CubicBezierEasing) this.target, (AnimatedContentTransitionScope) p0);
            case 5:
                return DiscoverFilterBarKt.chipSemantics((DiscoverChip) this.target, (SemanticsPropertyReceiver) p0);
            case 6:
                return DiscoverFilterSpecsKt.onFilterOptionSelected((DiscoverFilterActions) this.target, (Integer) p0);
            // The exception is cast but otherwise unused. The holder's flag becomes true and the
            // shared c08.a value is returned.
            case 7:
                MutableFlagHolder mutableFlagHolder = (MutableFlagHolder) this.target;
                IOException iOException = (IOException) p0;
                // Reading the field makes sure TimeZoneHolder is initialized.
                TimeZone timeZone = TimeZoneHolder.timeZone;
                mutableFlagHolder.flag = true;
                return c08.a;
            // Forwards the cache together with the IOException to a static helper on DiskLruCache.
            case 8:
                return DiskLruCache.b((DiskLruCache) this.target, (IOException) p0);
            case 9:
                return DragGestureNode.a((DragGestureNode) this.target, (PointerType) p0);
            case 10:
                return DragHandleReorderColumnKt.setColumnCoordinates((DragHandleReorderState) this.target, (LayoutCoordinates) p0);
            case 11:
                return ExternalExtensionRunner.onOutputLine((ExternalExtensionRunner) this.target, (String) p0);
            // Logs the corruption as a warning, then recovers with session data built from the
            // serializer's create called with null, and with both other fields null.
            case 12:
                SessionDataStore sessionDataStore = (SessionDataStore) this.target;
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", (CorruptionException) p0);
                return new SessionData2(sessionDataStore.serializer.create(null), null, null);
            case 13:
                return FlowLayoutKt.e((MutableVector) this.target, (Placeable.PlacementScope) p0);
            // Unlike the static forwards, this calls an instance method on the resolver and adds
            // the fixed label listRecursively.
            case 14:
                return ((PathResolver) this.target).onPathResult((FilePath) p0, "listRecursively");
            case 15:
                HeartbeatStorage heartbeatStorage = (HeartbeatStorage) this.target;
                Collector collector = (Collector) p0;
                long j = 0;
                // Trims every stored set to the current date's entry and counts the keys that keep one.
                for (Map.Entry entry : (Set<Map.Entry>) collector.asMap().entrySet()) {
                    // Only set values are touched. The count key stores a long, so the check skips
                    // it.
                    if (entry.getValue() instanceof Set) {
                        PreferencesKey key = (PreferencesKey) entry.getKey();
                        Set set = (Set) entry.getValue();
                        // The date string is taken from the current clock on each pass through the
                        // loop.
                        String d = heartbeatStorage.formattedDate(System.currentTimeMillis());
                        // A set without today's date loses its key entirely.
                        if (!set.contains(d)) {
                            collector.remove(key);
                        } else {
                            // Rebuilds the value as an unmodifiable one-element set holding only
                            // today's date. For example, a set holding today and yesterday becomes
                            // just today and adds 1 to the count.
                            HashSet hashSet = new HashSet(1);
                            Object obj = new Object[]{d}[0];
                            Objects.requireNonNull(obj);
                            if (hashSet.add(obj)) {
                                collector.set(key, Collections.unmodifiableSet(hashSet));
                                j++;
                            } else {
                                String i = ComposeNodeHelper.withPrefix(obj, "duplicate element: ");
                                ExceptionHelpers.throwIllegalArgument(i);
                                return null;
                            }
                        }
                    }
                }
                // The count key holds the number of sets that still contain today's date. For
                // example, two such keys store 2, while none removes the key instead of storing 0.
                PreferencesKey preferencesKey = HeartbeatStorage.countKey;
                if (j == 0) {
                    collector.remove(preferencesKey);
                    return null;
                }
                collector.set(preferencesKey, j);
                return null;
            // Both Coming Up helpers get the release as the argument. The target is either the
            // date to compare against or the formatter to apply.
            case 16:
                return HomeComingUpKt.isReleaseOnDate((LocalDate) this.target, (CalendarRelease) p0);
            case 17:
                return HomeComingUpKt.formatReleaseDate((DateTimeFormatter) this.target, (CalendarRelease) p0);
            case 18:
                return HomeScreenKt.onRowFocused((HomeFocusState) this.target, (Integer) p0);
            case 19:
                return IconKt.a((ColorProducer) this.target, (CacheDrawScope) p0);
            case 20:
                return IconKt.c((GraphicsLayer) this.target, (ContentDrawScope) p0);
            case 21:
                return IndicatorLineNode.a((IndicatorLineNode) this.target, (CacheDrawScope) p0);
            // The argument is a regex-backed ChannelItem, such as a MatcherResult, and the target
            // is the date-time passed along with it.
            case 22:
                return IptvRepository.matchToDateTime((LocalDateTime) this.target, (ChannelItem) p0);
            case 23:
                return LandscapeHomeRowsLayerKt.invokeItemClick((ComposableItemContent) this.target, (MediaItem) p0);
            // The grid and list cases pair a state with a Float, or a prefetch strategy with a
            // List, in the same pattern.
            case 24:
                return LazyGridState.c((LazyGridState) this.target, (Float) p0);
            case 25:
                return ((LazyGridState.Companion) null).c((LazyGridPrefetchStrategy) this.target, (List) p0);
            case 26:
                return LazyListMeasureKt.b((LazyListMeasuredItemProvider) this.target, (Integer) p0);
            case 27:
                return LazyListState.c((LazyListState) this.target, (Float) p0);
            case 28:
                return ((LazyListState.Companion) null).d((LazyListPrefetchStrategy) this.target, (List) p0);
            default:
                return LazyStaggeredGridIntervalContent.c((StaggeredGridItemSpan) this.target, (Integer) p0);
        }
    }
}
