/*
 * Packs many two-argument callbacks into one Function2 class. The id given at construction picks
 * one body, and invoke casts both arguments to that body's types and returns its result. Ids 0–8
 * apply a String or Boolean value to a SettingsUiState. The other ids forward to sports-guide
 * helpers, state-class functions taking a SaverScope, style-state helpers, and small key or index
 * builders. The id is final, so each instance always runs the same body.
 */
package unnamed;

import androidx.compose.foundation.style.StyleState;
import androidx.compose.foundation.style.StyleStateKey;
import androidx.compose.foundation.style.StyleStateKt;
import androidx.compose.foundation.text.TextFieldScrollerPosition;
import androidx.compose.material3.SheetState;
import androidx.compose.material3.SliderState;
import androidx.compose.material3.SwipeToDismissBoxState;
import androidx.compose.runtime.saveable.SaverScope;
import androidx.compose.ui.text.input.TextFieldValue;

import com.zenvaria.tv.data.model.SportsAddonEvent;
import com.zenvaria.tv.data.model.SportsFollow;
import com.zenvaria.tv.data.model.StreamProviderItem;
import com.zenvaria.tv.data.repository.SportsAddonStream;
import com.zenvaria.tv.music.SpotifyImport;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;
import com.zenvaria.tv.ui.screens.settings.StreamIntegrationsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuideEvent;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuideStyleKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsPickerOption;
import com.zenvaria.tv.ui.screens.tv.live.SportsTeamPageDialogKt;

import kotlin.jvm.functions.Function2;

public final class DispatchingFunction2 implements Function2 {
    // Selects which two-argument body this instance runs.
    public final byte $id;

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // Arguments are cast without checks, so argument types other than the chosen case expects
        // throw ClassCastException.
        switch (this.$id) {
            // Cases 0 to 8 each take the current settings state and one new value, a String or a
            // Boolean depending on the case, and return what the matching SettingsViewModel
            // function returns.
            case 0: {
                return SettingsViewModel.applyTextSetting((SettingsUiState)o, (String)o2);
            }
            case 1: {
                return SettingsViewModel.applyStringSetting((SettingsUiState)o, (String)o2);
            }
            case 2: {
                return SettingsViewModel.applyFlagSetting((SettingsUiState)o, (Boolean)o2);
            }
            case 3: {
                return SettingsViewModel.applyBooleanSetting((SettingsUiState)o, (Boolean)o2);
            }
            case 4: {
                return SettingsViewModel.applyToggleSetting((SettingsUiState)o, (Boolean)o2);
            }
            case 5: {
                return SettingsViewModel.applyValueSetting((SettingsUiState)o, (String)o2);
            }
            case 6: {
                return SettingsViewModel.applySwitchSetting((SettingsUiState)o, (Boolean)o2);
            }
            case 7: {
                return SettingsViewModel.applyEntrySetting((SettingsUiState)o, (String)o2);
            }
            case 8: {
                return SettingsViewModel.applyOptionSetting((SettingsUiState)o, (Boolean)o2);
            }
            // Cases 9, 10, 26 and 27 pass a SaverScope and a state object to a method reached
            // through that state's companion type; case 28 and the default use static methods
            // instead.
            case 9: {
                return ((SheetState.Companion)null).c((SaverScope)o, (SheetState)o2);
            }
            case 10: {
                return ((SliderState.Companion)null).b((SaverScope)o, (SliderState)o2);
            }
            case 11: {
                // Cases 11 to 14 forward to sports-guide functions; 13 and 14 take an Integer
                // first, paired with a picker option or a followed team.
                return SportsGuidePaneKt.addonSourceRow$lambda$244$lambda$240((SportsAddonEvent)o, (SportsAddonStream)o2);
            }
            case 12: {
                return SportsGuidePaneKt.SportsEventSelected$lambda$563$lambda$543$lambda$536((SportsGuideEvent)o, (Boolean)o2);
            }
            case 13: {
                return SportsGuideStyleKt.sportsPickerOptionKey((Integer)o, (SportsPickerOption)o2);
            }
            case 14: {
                return SportsTeamPageDialogKt.SportsTeamPageDialog$lambda$292$lambda$291((Integer)o, (SportsFollow)o2);
            }

            case 15: {
                // Case 15 passes two Integers; case 16 pairs a provider item with an Integer
                // index.
                return SpotifyImport.handleCounts((Integer)o, (Integer)o2);
            }
            case 16: {
                return StreamIntegrationsScreenKt.streamProviderItemWithIndex((StreamProviderItem)o, (Integer)o2);
            }
            case 17: {
                // Cases 17 to 25 each pass a style key and a style state to a different
                // StyleStateKt function; the letter order differs from the case order, so map ids
                // with care.
                return StyleStateKt.i((StyleStateKey)o, (StyleState)o2);
            }
            case 18: {
                return StyleStateKt.g((StyleStateKey)o, (StyleState)o2);
            }
            case 19: {
                return StyleStateKt.h((StyleStateKey)o, (StyleState)o2);
            }
            case 20: {
                return StyleStateKt.c((StyleStateKey)o, (StyleState)o2);
            }
            case 21: {
                return StyleStateKt.b((StyleStateKey)o, (StyleState)o2);
            }
            case 22: {
                return StyleStateKt.d((StyleStateKey)o, (StyleState)o2);
            }
            case 23: {
                return StyleStateKt.f((StyleStateKey)o, (StyleState)o2);
            }
            case 24: {
                return StyleStateKt.e((StyleStateKey)o, (StyleState)o2);
            }
            case 25: {
                return StyleStateKt.a((StyleStateKey)o, (StyleState)o2);
            }
            case 26: {
                return ((SwipeToDismissBoxState.Companion)null).d((SaverScope)o, (SwipeToDismissBoxState)o2);
            }
            case 27: {
                return ((SwipeToDismissBoxState.Companion)null).b((SaverScope)o, (SwipeToDismissBoxState)o2);
            }
            case 28: {
                return TextFieldScrollerPosition.a((SaverScope)o, (TextFieldScrollerPosition)o2);
            }
            // Any id not matched above ends here, including 29 and upward and every negative byte.
            default:
                return TextFieldValue.a((SaverScope)o, (TextFieldValue)o2);
        }
    }

    /**
     * The constructor does not check the id's range, so an unknown id falls to the default case.
     */
    public DispatchingFunction2(final byte $id) {
        this.$id = $id;
    }
}
