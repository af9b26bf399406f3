/*
 * Packs thirty two-argument bodies into one Function2 implementation, so a single class can serve
 * wherever a two-argument function object is expected. The byte given to the constructor is kept
 * in the final type field. Each invoke call switches on it to pick one static target, casts both
 * untyped arguments to that target's parameter types, and returns whatever the target returns. No
 * other state is kept, so one instance always runs the same body and can be invoked any number of
 * times.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent;
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope;
import androidx.compose.foundation.lazy.grid.LazyGridState;
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState;
import androidx.compose.runtime.saveable.SaverScope;

import com.zenvaria.tv.data.model.CalendarRelease;
import com.zenvaria.tv.data.model.Category;
import com.zenvaria.tv.data.model.Episode;
import com.zenvaria.tv.data.model.MediaType;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.data.model.Subtitle;
import com.zenvaria.tv.data.news.NewsArticle;
import com.zenvaria.tv.data.repository.PersonalListsRepository;
import com.zenvaria.tv.music.LyricLine;
import com.zenvaria.tv.music.MusicTrack;
import com.zenvaria.tv.ui.components.ListPickerMenuKt;
import com.zenvaria.tv.ui.components.PersonModalKt;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.music.MusicExtrasKt;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialogsKt;
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.LiveCategoryKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTrackOption;
import com.zenvaria.tv.ui.screens.tv.live.LiveTrackPickerKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvEnhancementsKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.calendar.LibraryCalendarPaneKt;

import kotlin.jvm.functions.Function2;

/**
 * Instances carry no captured values, so two instances with the same type byte run the same body.
 */
public final class ComposableItemDispatch implements Function2 {

    // selects which body invoke runs
    public final byte type;

    /**
     * Any byte is accepted; values 0 to 28 reach a numbered case and every other value, negatives
     * included, falls through to the default branch.
     */
    public ComposableItemDispatch(byte type) {
        this.type = type;
    }

    /**
     * Both arguments are cast before the call, so an object of the wrong class throws
     * ClassCastException at the cast rather than inside the target.
     */
    @Override
    public final Object invoke(Object firstArg, Object secondArg) {
        switch (this.type) {

            case 0:
                // Case 0 takes the scope first and the Integer second, the reverse of most later
                // cases.
                return LazyGridIntervalContent.g((LazyGridItemSpanScope) firstArg, (Integer) secondArg);

            case 1:
                return LazyGridState.a((SaverScope) firstArg, (LazyGridState) secondArg);

            case 2:
                LazyGridState.Companion __companion = (LazyGridState.Companion) null;
                return __companion.b((SaverScope) firstArg, (LazyGridState) secondArg);

            case 3:
                LazyGridState.Companion __companion2 = (LazyGridState.Companion) null;
                return __companion2.a((SaverScope) firstArg, (LazyGridState) secondArg);

            case 4:
                return LazyListState.b((SaverScope) firstArg, (LazyListState) secondArg);

            case 5:
                LazyListState.Companion __companion3 = (LazyListState.Companion) null;
                return __companion3.c((SaverScope) firstArg, (LazyListState) secondArg);

            case 6:
                LazyListState.Companion __companion4 = (LazyListState.Companion) null;
                return __companion4.a((SaverScope) firstArg, (LazyListState) secondArg);

            case 7:
                return LazyStaggeredGridState.a((SaverScope) firstArg, (LazyStaggeredGridState) secondArg);

            case 8:
                // From here to case 27 most targets take an Integer first and the item second; for
                // example type 8 with arguments 3 and a CalendarRelease calls
                // calendarReleaseKey(3, release) and returns its result unchanged.
                return LibraryCalendarPaneKt.calendarReleaseKey((Integer) firstArg, (CalendarRelease) secondArg);

            case 9:
                return ListPickerMenuKt.getChoiceKey((Integer) firstArg, (PersonalListsRepository.Choice) secondArg);

            case 10:
                // Types 10 and 11 differ from their neighbours: both arguments are EnrichedChannel
                // values and no Integer is involved.
                return LiveCategoryKt.compareChannels((EnrichedChannel) firstArg, (EnrichedChannel) secondArg);

            case 11:
                return LiveCategoryKt.compareChannelEntries((EnrichedChannel) firstArg, (EnrichedChannel) secondArg);

            case 12:
                return LiveTrackPickerKt.optionKey((Integer) firstArg, (LiveTrackOption) secondArg);

            case 13:
                return LiveTvEnhancementsKt.enrichedChannelKey((Integer) firstArg, (EnrichedChannel) secondArg);

            case 14:
                // Types 14 and 28 swap the usual order and expect the MediaType first and the
                // Integer second; supplying them the other way round fails at the first cast.
                return LiveTvScreenKt.mediaTypeItemKey((MediaType) firstArg, (Integer) secondArg);

            case 15:
                return MobilePlayerPanelsKt.streamSourceKey((Integer) firstArg, (StreamSource) secondArg);

            case 16:
                return MobilePlayerPanelsKt.episodeKey((Integer) firstArg, (Episode) secondArg);

            case 17:
                return MobilePlayerPanelsKt.subtitleKey((Integer) firstArg, (Subtitle) secondArg);

            case 18:
                return MobilePlayerPanelsKt.colorStopKey((Integer) firstArg, (ColorStop) secondArg);

            case 19:
                // Types 19, 21, 22 and 23 all accept an Integer and a MusicTrack, so only the type
                // byte decides which of the four targets runs.
                return MusicExtrasKt.jumpBackInKey((Integer) firstArg, (MusicTrack) secondArg);

            case 20:
                return MusicExtrasKt.syncedLyricKey((Integer) firstArg, (LyricLine) secondArg);

            case 21:
                return MusicScreenKt.albumTrackKey((Integer) firstArg, (MusicTrack) secondArg);

            case 22:
                return MusicScreenKt.searchResultTrackKey((Integer) firstArg, (MusicTrack) secondArg);

            case 23:
                return MusicScreenKt.playlistTrackKey((Integer) firstArg, (MusicTrack) secondArg);

            case 24:
                return NetflixHomeKt.netflixRowKey((Integer) firstArg, (Category) secondArg);

            case 25:
                return NewsScreenKt.articleLinkKey((Integer) firstArg, (NewsArticle) secondArg);

            case 26:
                return NewsScreenKt.articleKeyFor((Integer) firstArg, (NewsArticle) secondArg);

            case 27:
                // The second argument is passed on uncast, so type 27 accepts any object there;
                // only the first must be an Integer.
                return NewsSettingsDialogsKt.itemKey((Integer) firstArg, secondArg);

            case 28:
                return PersonModalKt.mediaTypeKey((MediaType) firstArg, (Integer) secondArg);

            default:
                // Reached for type 29 and for any byte outside 0 to 28, so an unexpected type
                // still runs audioTrackKey and fails only if the arguments do not cast.
                return PlayerScreenKt.audioTrackKey((Integer) firstArg, (AudioTrackInfo) secondArg);
        }
    }

}
