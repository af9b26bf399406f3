/*
 * Wraps a Set into a one-argument predicate whose test depends on a kind byte. invoke casts its
 * argument to the type that kind expects and passes it, with the stored set, to a static matcher.
 * It returns that matcher's boolean result boxed. Kinds 0 through 8 each have their own matcher,
 * and any other value falls through to the Telegram source check.
 */
package unnamed;

import com.zenvaria.tv.data.model.CatalogConfig;
import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.data.repository.CatalogRepository;
import com.zenvaria.tv.data.repository.StalkerPortalSupport;
import com.zenvaria.tv.data.telegram.TelegramSourceResolver;
import com.zenvaria.tv.data.telegram.TelegramVideoMessage;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.LiveCategoryKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.util.CrashReportFilter;

import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class FilterPredicate implements Function1 {
    /**
     * Chooses the matcher. The caller must pass invoke an object of the matching type, or the cast
     * throws ClassCastException.
     */
    public final byte kind;

    public final Set set;

    public FilterPredicate(Set set, byte kind) {
        this.kind = kind;
        this.set = set;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte kind = this.kind;
        Set set = this.set;
        boolean result;
        switch (kind) {
            case 0:
                result = CatalogRepository.matchesCatalog(set, (CatalogConfig) obj);
                break;
            case 1:
                result = CrashReportFilter.matchesAny(set, (Throwable) obj);
                break;
            case 2:
                result = LiveCategoryKt.matchesChannel(set, (IptvChannel) obj);
                break;
            case 3:
                result = LiveCategoryKt.isChannelUrlAllowed(set, (IptvChannel) obj);
                break;
            case 4:
                result = LiveCategoryKt.containsChannel(set, (IptvChannel) obj);
                break;
            case 5:
                result = LiveCategoryKt.isChannelIdAllowed(set, (EnrichedChannel) obj);
                break;
            case 6:
                result = LiveCategoryKt.matchesChannelWords(set, (EnrichedChannel) obj);
                break;
            case 7:
                result = LiveTvScreenKt.isInSelectedCategories(set, (EnrichedChannel) obj);
                break;
            case 8:
                // Kind 8 passes the argument first and the set second, the reverse of every other
                // branch.
                result = StalkerPortalSupport.matchesPath((String) obj, set);
                break;
            default:
                // Byte values of 9 and above, as well as negative values, all reach this check.
                result = TelegramSourceResolver.isAllowedSource(set, (TelegramVideoMessage) obj);
                break;
        }
        return result;
    }
}
