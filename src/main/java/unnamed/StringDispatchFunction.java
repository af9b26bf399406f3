/*
 * Binds one captured string to many one-argument callbacks, chosen by a kind byte fixed at
 * construction. invoke casts the argument to the type that kind expects and calls a static helper
 * with the stored string and that argument, returning the helper's result. The targets cover
 * semantics labels, navigation setup, ID token setup, subtitle and AI config updates, catalog
 * matching, logo lookup, URL resolution and text input. Kind 24 builds its semantics inline
 * instead of calling a helper.
 */
package unnamed;

import android.widget.EditText;

import androidx.compose.foundation.BasicTooltipKt;
import androidx.compose.foundation.CanvasKt;
import androidx.compose.foundation.ImageKt;
import androidx.compose.material3.BottomSheetDefaults;
import androidx.compose.material3.DatePickerDefaults;
import androidx.compose.material3.DatePickerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.semantics.Role;
import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.tv.material3.IconKt;

import com.zenvaria.tv.data.model.CatalogConfig;
import com.zenvaria.tv.data.repository.AuthRepository;
import com.zenvaria.tv.data.repository.CatalogRepository;
import com.zenvaria.tv.navigation.AppNavigationKt;
import com.zenvaria.tv.ui.components.AppBottomBarKt;
import com.zenvaria.tv.ui.components.IptvPlaylistModalKt;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.player.preview.ImageHlsPreviewParser;
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfig;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualSubtitleSettings;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualSubtitleSettingsPanelKt;
import com.zenvaria.tv.ui.screens.settings.CustomAiSectionKt;
import com.zenvaria.tv.ui.screens.settings.IptvAccountInfoViewsKt;
import com.zenvaria.tv.ui.screens.tv.live.ChannelLogoKt;

import io.github.jan.supabase.gotrue.providers.builtin.IDToken;

import kotlin.jvm.functions.Function1;

public final class StringDispatchFunction implements Function1 {
    public final byte kind;
    /**
     * The string every branch passes on, usually as the helper's first argument.
     */
    public final String expectedValue;

    /**
     * Takes the string first and the kind second, the reverse of the field order.
     */
    public StringDispatchFunction(String sname, byte cmode) {
        this.kind = cmode;
        this.expectedValue = sname;
    }

    @Override
    public final Object invoke(Object obj) {
        byte kind = this.kind;
        String expectedValue = this.expectedValue;
        switch (kind) {
            // Kind 0 passes the string and a semantics receiver to the bottom bar helper.
            case 0:
                SemanticsPropertyReceiver clearAndSetSemantics = (SemanticsPropertyReceiver) obj;
                return AppBottomBarKt.applyItemSemantics(expectedValue, clearAndSetSemantics);
            // Kinds 1 and 2 pass the string with a navigation builder or an ID token config.
            case 1:
                NavigationBuilder it = (NavigationBuilder) obj;
                return AppNavigationKt.configureNavigation(expectedValue, it);
            case 2:
                IDToken.Config config = (IDToken.Config) obj;
                return AuthRepository.configureIdToken(expectedValue, config);
            case 3:
                SemanticsPropertyReceiver clearAndSetSemantics2 = (SemanticsPropertyReceiver) obj;
                return BasicTooltipKt.d(expectedValue, clearAndSetSemantics2);
            // Kinds 4 to 7 each pass the string and the current subtitle settings to a different
            // setting helper, so one instance handles exactly one setting.
            case 4:
                BilingualSubtitleSettings settings = (BilingualSubtitleSettings) obj;
                return BilingualSubtitleSettingsPanelKt.withPrimaryLanguage(expectedValue, settings);
            case 5:
                BilingualSubtitleSettings settings2 = (BilingualSubtitleSettings) obj;
                return BilingualSubtitleSettingsPanelKt.withSecondaryLanguage(expectedValue, settings2);
            case 6:
                BilingualSubtitleSettings settings3 = (BilingualSubtitleSettings) obj;
                return BilingualSubtitleSettingsPanelKt.withPrimaryTrack(expectedValue, settings3);
            case 7:
                BilingualSubtitleSettings settings4 = (BilingualSubtitleSettings) obj;
                return BilingualSubtitleSettingsPanelKt.withSecondaryTrack(expectedValue, settings4);
            // Kinds 3, 8, 9, 20, 21, 22, 25 and 27 pass the string and a semantics receiver to
            // library helpers.
            case 8:
                SemanticsPropertyReceiver clearAndSetSemantics3 = (SemanticsPropertyReceiver) obj;
                return BottomSheetDefaults.a(expectedValue, clearAndSetSemantics3);
            case 9:
                SemanticsPropertyReceiver clearAndSetSemantics4 = (SemanticsPropertyReceiver) obj;
                return CanvasKt.b(expectedValue, clearAndSetSemantics4);
            // Kinds 10 and 11 compare the string with a catalog config through two opposite
            // checks.
            case 10:
                CatalogConfig config2 = (CatalogConfig) obj;
                return CatalogRepository.matchesCatalog(expectedValue, config2);
            case 11:
                CatalogConfig catalogConfig = (CatalogConfig) obj;
                return CatalogRepository.differsFromCatalog(expectedValue, catalogConfig);
            case 12:
                // Kind 12 is the only branch that passes the argument before the stored string.
                Integer iParam = (Integer) obj;
                return ChannelLogoKt.resolveLogoCandidate(iParam, expectedValue);
            // Kinds 13 to 19 each pass the string and the current AI config to a different field
            // helper, so an instance edits one config field.
            case 13:
                CustomAiConfig config3 = (CustomAiConfig) obj;
                return CustomAiSectionKt.withExtraBody(expectedValue, config3);
            case 14:
                CustomAiConfig config4 = (CustomAiConfig) obj;
                return CustomAiSectionKt.withBaseUrl(expectedValue, config4);
            case 15:
                CustomAiConfig config5 = (CustomAiConfig) obj;
                return CustomAiSectionKt.withTemperature(expectedValue, config5);
            case 16:
                CustomAiConfig config6 = (CustomAiConfig) obj;
                return CustomAiSectionKt.withApiKey(expectedValue, config6);
            case 17:
                CustomAiConfig config7 = (CustomAiConfig) obj;
                return CustomAiSectionKt.withExtraHeaders(expectedValue, config7);
            case 18:
                CustomAiConfig config8 = (CustomAiConfig) obj;
                return CustomAiSectionKt.withName(expectedValue, config8);
            case 19:
                CustomAiConfig config9 = (CustomAiConfig) obj;
                return CustomAiSectionKt.withModel(expectedValue, config9);
            case 20:
                SemanticsPropertyReceiver clearAndSetSemantics5 = (SemanticsPropertyReceiver) obj;
                return DatePickerDefaults.b(expectedValue, clearAndSetSemantics5);
            case 21:
                SemanticsPropertyReceiver clearAndSetSemantics6 = (SemanticsPropertyReceiver) obj;
                return DatePickerKt.t(expectedValue, clearAndSetSemantics6);
            case 22:
                SemanticsPropertyReceiver clearAndSetSemantics7 = (SemanticsPropertyReceiver) obj;
                return DatePickerKt.n(expectedValue, clearAndSetSemantics7);
            case 23:
                SemanticsPropertyReceiver clearAndSetSemantics8 = (SemanticsPropertyReceiver) obj;
                return HomeScreenKt.applyRowSemantics(expectedValue, clearAndSetSemantics8);
            // Kinds 23 and 28 pass the string and a semantics receiver to app screen helpers.
            case 24:
                SemanticsPropertyReceiver semantics = (SemanticsPropertyReceiver) obj;
                Modifier modifier = IconKt.a;
                // Inline semantics: the stored string becomes the content description and the role
                // is set to Image.
                SemanticsPropertiesKt.setContentDescription(semantics, expectedValue);
                SemanticsPropertiesKt.setRole_kuIjeqM(semantics, Role.Companion.getImage_o7Vup1c());
                // Returns the shared unit result, since no helper produces a value here.
                return UnitResult.INSTANCE;
            case 25:
                SemanticsPropertyReceiver clearAndSetSemantics9 = (SemanticsPropertyReceiver) obj;
                return androidx.compose.material3.IconKt.h(expectedValue, clearAndSetSemantics9);
            case 26:
                // Kind 26 passes the stored string first and the incoming string second.
                String resolvedUrl = (String) obj;
                return ImageHlsPreviewParser.resolveRelativeUrl(expectedValue, resolvedUrl);
            case 27:
                SemanticsPropertyReceiver clearAndSetSemantics01 = (SemanticsPropertyReceiver) obj;
                return ImageKt.b(expectedValue, clearAndSetSemantics01);
            case 28:
                SemanticsPropertyReceiver clearAndSetSemantics02 = (SemanticsPropertyReceiver) obj;
                return IptvAccountInfoViewsKt.applyInfoSemantics(expectedValue, clearAndSetSemantics02);
            // Every kind outside 0 to 28 ends here, so the argument must be an EditText or the
            // cast throws ClassCastException.
            default:
                EditText currentInputText = (EditText) obj;
                return IptvPlaylistModalKt.setInputText(expectedValue, currentInputText);
        }
    }
}
