/*
 * Holds one string and forwards it to one of twenty functions chosen by the variant byte; most are
 * composables taking the string, the Composer and the changed flags. Variants 16 and 17 instead
 * read first as an Integer index and second as a String. All other variants read first as a
 * Composer and second as a boxed Integer. The caller must therefore match the argument types to
 * the variant.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.crash.CrashReportActivityKt;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.profile.PinEntryDialogKt;
import com.zenvaria.tv.ui.screens.settings.CustomAiSectionKt;
import com.zenvaria.tv.ui.screens.settings.KidsListApprovalDialogKt;
import com.zenvaria.tv.ui.screens.settings.MobileConnectionFormKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function2;

public final class StringArgLambda implements Function2 {
    // Selects which function this lambda forwards to
    public final byte variant;
    public final String text;

    /**
     * The variant is not checked, and any byte outside 0 to 18 takes the last branch.
     */
    public StringArgLambda(String text, byte variant) {
        this.variant = variant;
        this.text = text;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        switch (this.variant) {
            case 0:
                // For these branches second is unboxed from Integer, so a null or non-Integer
                // value throws before the target runs.
                return CollectionDetailsScreenKt.collectionDetailsLabel(this.text, (Composer) first, ((Integer) second).intValue());
            case 1:
                return CrashReportActivityKt.crashReportLabel(this.text, (Composer) first, ((Integer) second).intValue());
            case 2:
                return CustomAiSectionKt.sectionTitle(this.text, (Composer) first, ((Integer) second).intValue());
            case 3:
                return CustomAiSectionKt.sectionHint(this.text, (Composer) first, ((Integer) second).intValue());
            case 4:
                return KidsListApprovalDialogKt.dialogTitle(this.text, (Composer) first, ((Integer) second).intValue());
            case 5:
                return KidsListApprovalDialogKt.dialogMessage(this.text, (Composer) first, ((Integer) second).intValue());
            case 6:
                return MobileConnectionFormKt.formLabel(this.text, (Composer) first, ((Integer) second).intValue());
            case 7:
                return MobilePlayerPanelsKt.panelLabel(this.text, (Composer) first, ((Integer) second).intValue());
            case 8:
                // Variants 8 to 12 reach five different text composables in MusicScreenKt with the
                // same argument shape.
                return MusicScreenKt.titleText(this.text, (Composer) first, ((Integer) second).intValue());
            case 9:
                return MusicScreenKt.subtitleText(this.text, (Composer) first, ((Integer) second).intValue());
            case 10:
                return MusicScreenKt.headerText(this.text, (Composer) first, ((Integer) second).intValue());
            case 11:
                return MusicScreenKt.captionText(this.text, (Composer) first, ((Integer) second).intValue());
            case 12:
                return MusicScreenKt.labelText(this.text, (Composer) first, ((Integer) second).intValue());
            case 13:
                return PinEntryDialogKt.pinEntryLabel(this.text, (Composer) first, ((Integer) second).intValue());
            case 14:
                return SettingsScreenKt.settingsLabel(this.text, (Composer) first, ((Integer) second).intValue());
            case 15:
                return SettingsScreenKt.settingsSubtitle(this.text, (Composer) first, ((Integer) second).intValue());
            case 16:
                // Here the index comes first, the stored text sits between, and second is passed
                // as a String; passing a Composer would throw ClassCastException.
                return SettingsScreenKt.settingsIndexedRow(((Integer) first).intValue(), this.text, (String) second);
            case 17:
                return SettingsScreenKt.settingsIndexedValue(((Integer) first).intValue(), this.text, (String) second);
            case 18:
                return TvMusicScreenKt.tvMusicLabel(this.text, (Composer) first, ((Integer) second).intValue());
            default:
                return TvMusicScreenKt.tvMusicSupportingText(this.text, (Composer) first, ((Integer) second).intValue());
        }
    }
}
