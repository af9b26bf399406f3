/*
 * Captures up to three objects and an int so that a one-argument callback can later call a screen
 * or repository function with them and its own argument. The kind byte picks the target. Kinds 0
 * and 2 fill a LazyListScope for the details list and the settings list, and kind 1 reacts to
 * layout positioning on the details screen. Any other kind filters one continue-watching item. The
 * two typed constructors fix kind at 0 and 3, and the general constructor takes the kind and the
 * slots directly.
 */
package unnamed;

import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.unit.Density;

import com.zenvaria.tv.data.model.MediaType;
import com.zenvaria.tv.data.repository.ContinueWatchingItem;
import com.zenvaria.tv.data.repository.TraktRepository;
import com.zenvaria.tv.ui.focus.FocusSection;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ComposeLambda implements Function1 {
    public final byte kind;
    public final Object first;
    public final int number;
    public final Object second;
    public final Object third;
    
    /**
     * The slots are untyped and invoke casts them according to kind, so the caller must pass them
     * in the order the chosen branch expects.
     */
    public ComposeLambda(final byte kind, final int number, final Object first, final Object second, final Object third) {
        this.kind = kind;
        this.first = first;
        this.number = number;
        this.second = second;
        this.third = third;
    }
    
    public ComposeLambda(final List first, final FocusSection second, final int number, final State third) {
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.number = number;
        this.third = third;
    }
    
    /**
     * Puts the media type first and then n2 and n3, matching the order of the default branch's
     * arguments after number.
     */
    public ComposeLambda(final MediaType mediaType, final int number, final Integer n2, final Integer n3) {
        this.kind = 3;
        this.number = number;
        this.first = mediaType;
        this.second = n2;
        this.third = n3;
    }
    
    @Override
    public final Object invoke(final Object o) {
        final byte kind = this.kind;
        final Object third = this.third;
        final Object second = this.second;
        final Object first = this.first;
        final int number = this.number;
        switch (kind) {
            case 0: {
                return DetailsScreenKt.detailsListContent((List)first, (FocusSection)second, number, (State)third, (LazyListScope)o);
            }
            case 1: {
                // Kind 1 passes number between the scroll state and the density, unlike kinds 0
                // and 2.
                return DetailsScreenKt.onDetailsLayoutPositioned((ScrollState)first, number, (Density)second, (MutableState)third, (LayoutCoordinates)o);
            }
            case 2: {
                return SettingsScreenKt.settingsListContent((List)first, number, (String)second, (Function1)third, (LazyListScope)o);
            }
            default: {
                // Kind 3 and every unlisted kind end up here. In this call number comes first,
                // before the captured values.
                return TraktRepository.continueWatchingFilter(number, (MediaType)first, (Integer)second, (Integer)third, (ContinueWatchingItem)o);
            }
        }
    }
}
