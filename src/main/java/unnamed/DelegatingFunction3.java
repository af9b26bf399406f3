/*
 * One Function3 class standing in for several composable item lambdas, each selected by kind.
 * Constructors store two objects and a boolean, and invoke casts them to the types the chosen
 * helper expects. Every case except 0 treats the three arguments as a scope, a Composer and an
 * int; case 0 reads them as MeasureScope, Measurable and Constraints instead. A constructor's kind
 * and field types must agree, otherwise invoke throws ClassCastException.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material3.ExposedDropdownMenuKt$ExposedDropdownMenuBox$scope$1$1;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.unit.Constraints;

import com.zenvaria.tv.data.model.Subtitle;
import com.zenvaria.tv.data.news.NewsArticle;
import com.zenvaria.tv.data.news.NewsProvider;
import com.zenvaria.tv.ui.components.YouTubeTrailerModalKt;
import com.zenvaria.tv.ui.screens.news.NewsReaderKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistSourceItem;

import java.io.Serializable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class DelegatingFunction3 implements Function3 {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final boolean flag;

    /**
     * Fixes kind to 2, the case that casts first to NewsArticle and second to NewsProvider for
     * NewsReaderKt.openArticleItem.
     */
    public DelegatingFunction3(NewsArticle article, NewsProvider provider, boolean flag) {
        this.kind = 2;
        this.first = article;
        this.second = provider;
        this.flag = flag;
    }


    /**
     * Puts serializable in first and clickAction2 in second; the given byte decides which casts
     * invoke applies to them.
     */
    public DelegatingFunction3(Serializable serializable, boolean z, ClickAction2 clickAction2, byte b) {
        this.kind = b;
        this.first = serializable;
        this.flag = z;
        this.second = clickAction2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        boolean flag = this.flag;
        // Kinds 0 to 5 have their own case; any other value, for example 6, falls to the trailer
        // modal, which casts first to ContentSlot and second to ComposableLambda.
        switch (kind) {
            case 0:
                // Both fields must be MutableIntState here, and no Composer is involved.
                return ExposedDropdownMenuKt$ExposedDropdownMenuBox$scope$1$1.h(flag, (MutableIntState) first, (MutableIntState) second, (MeasureScope) obj, (Measurable) obj2, (Constraints) obj3);
            case 1:
                return MobilePlayerPanelsKt.optionListItem((String) first, flag, (ContentSlot) second, (LazyItemScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 2:
                return NewsReaderKt.openArticleItem((NewsArticle) first, (NewsProvider) second, flag, (LazyItemScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 3:
                return PlayerScreenKt.subtitleListItem((Subtitle) first, flag, (Function1) second, (LazyItemScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 4:
                // Here the flag is the first argument and both fields must be Strings.
                return SettingsScreenKt.settingsValueBox(flag, (String) first, (String) second, (BoxScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 5:
                return WatchlistScreenKt.sourceListItem((String) first, flag, (Function1) second, (WatchlistSourceItem) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return YouTubeTrailerModalKt.trailerModalContent(flag, (ContentSlot) first, (ComposableLambda) second, (BoxWithConstraintsScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }

    /**
     * General form: the caller passes the kind, and the flag comes first in the parameter list.
     */
    public DelegatingFunction3(boolean z, Object obj, Object obj2, byte b) {
        this.kind = b;
        this.flag = z;
        this.first = obj;
        this.second = obj2;
    }
}
