/*
 * Packs up to three captured values and an int into a two-argument callback and, on each call,
 * forwards them to one of thirty targets picked by a case byte. Every case except 13, 14 and 15
 * hands its target the three captured values, the int, then the call's arguments cast to Composer
 * and Integer, and returns the target's result. The three constructors fill the same five fields
 * in different layouts, so a case only works when its dispatcher was built by the constructor
 * whose layout that case reads.
 */
package unnamed;

import android.view.View;

import androidx.compose.foundation.CanvasKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.text.CoreTextFieldKt;
import androidx.compose.foundation.text.TextLinkScope;
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession;
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt;
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProviderKt;
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider;
import androidx.compose.foundation.text.selection.AndroidSelectionHandles_androidKt;
import androidx.compose.foundation.text.selection.OffsetProvider;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.material3.ExposedDropdownMenu_androidKt;
import androidx.compose.material3.SegmentedButtonKt;
import androidx.compose.material3.TimePickerDialogKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.retain.RetainedValuesStoreRegistry;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.unit.Density;
import androidx.lifecycle.compose.LifecycleEffectKt;

import com.zenvaria.tv.data.model.IptvProgram;
import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.data.model.SportsTeamGame;
import com.zenvaria.tv.data.news.NewsArticle;
import com.zenvaria.tv.data.news.NewsProvider;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.navigation.AppNavigationKt;
import com.zenvaria.tv.ui.components.MobileAccountMenuKt;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialog;
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialogsKt;
import com.zenvaria.tv.ui.screens.news.NewsSettingsViewModel;
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel;
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfigStore;
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiProfiles;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualLineStyle;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualSubtitleSettingsPanelKt;
import com.zenvaria.tv.ui.screens.settings.CustomAiSectionKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.GuideSport;
import com.zenvaria.tv.ui.screens.tv.live.MiniPlayerKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsHubKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsRailEntry;
import com.zenvaria.tv.ui.screens.tv.live.SportsTeamPageDialogKt;
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Two-argument callback that forwards its captured values to one of several functions, chosen by caseId.
 */
public final class ComposableDispatcher implements Function2 {
    /**
     * Selects the branch in invoke: 0 to 28 pick the listed cases, and any other value, including
     * 29, takes the default.
     */
    public final byte caseId;
    /**
     * The real types of first, second and third are known only per case. invoke casts them, so a
     * value of the wrong type fails with ClassCastException when the callback runs, not when it is
     * built.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Passed unchanged as each target's int argument. In case 13 it is the third argument, and in
     * cases 14 and 15 it comes last, after the Composer.
     */
    public final int changed;

    /**
     * Fixes caseId to 13, the only case that reads its arguments as an Integer and a Boolean. The
     * Function1 is stored in third, which matches what case 13 casts third to.
     */
    public ComposableDispatcher(final k16 intRef, final k16 intRef2, final int n, final Function1 function1) {
        this.caseId = 13;
        this.first = intRef;
        this.second = intRef2;
        this.changed = n;
        this.third = function1;
    }

    /**
     * Copies the fields into locals once, then switches on caseId. c08.a is loaded up front
     * because only cases 14 and 15 return it instead of a target's result.
     */
    @Override
    public final Object invoke(final Object o, final Object o2) {
        final byte caseId = this.caseId;
        final c08 instance = c08.a;
        final int changed = this.changed;
        final Object second = this.second;
        final Object third = this.third;
        final Object first = this.first;
        switch (caseId) {
            case 0: {
                return AndroidSelectionHandles_androidKt.c((OffsetProvider)first, (Alignment)second, (Function2)third, changed, (Composer)o, (Integer)o2);
            }
            case 1: {
                return AppNavigationKt.calendarDestination((ReleaseCalendarViewModel)first, (String)second, (Function2)third, changed, (Composer)o, (Integer)o2);
            }
            case 2: {
                return BasicTextContextMenuProviderKt.f((ProvidableCompositionLocal)first, (FiveArgFunction)second, (Function2)third, changed, (Composer)o, (Integer)o2);
            }
            case 3: {
                return BilingualSubtitleSettingsPanelKt.optionSelector((List)first, second, (Function1)third, changed, (Composer)o, (Integer)o2);
            }
            case 4: {
                return BilingualSubtitleSettingsPanelKt.lineStyleEditor((String)first, (BilingualLineStyle)second, (Function1)third, changed, (Composer)o, (Integer)o2);
            }
            case 5: {
                return BilingualSubtitleSettingsPanelKt.valueRow((String)first, (String)second, (Function1)third, changed, (Composer)o, (Integer)o2);
            }
            case 6: {
                return CanvasKt.a((Modifier)first, (String)second, (Function1)third, changed, (Composer)o, (Integer)o2);
            }
            case 7: {
                // Passes this.third, which holds the same value as the local third. The target
                // receives it as a plain Object, with no cast.
                return ComposableLambdaImpl.l((ComposableLambdaImpl)first, second, this.third, changed, (Composer)o, (Integer)o2);
            }
            case 8: {
                return CoreTextFieldKt.n((Modifier)first, (TextFieldSelectionManager)second, (Function2)third, changed, (Composer)o, (Integer)o2);
            }
            case 9: {
                return CustomAiSectionKt.customAiProfilesSection((CustomAiConfigStore)first, (CustomAiProfiles)second, (String)third, changed, (Composer)o, (Integer)o2);
            }
            case 10: {
                return DefaultTextContextMenuDropdownProvider_androidKt.d((TextContextMenuSession)first, (TextContextMenuDataProvider)second, (ZeroArgFunction)third, changed, (Composer)o, (Integer)o2);
            }
            case 11: {
                return ExposedDropdownMenu_androidKt.a((View)first, (Density)second, (ZeroArgFunction)third, changed, (Composer)o, (Integer)o2);
            }
            case 12: {
                return HomeScreenKt.profileHeader((Profile)first, (ZeroArgFunction)second, (ZeroArgFunction)third, changed, (Composer)o, (Integer)o2);
            }
            case 13: {
                // Unlike the other cases, o and o2 are unboxed with intValue and booleanValue, so
                // a null argument throws NullPointerException before the repository is called. The
                // captured Function1 is passed after changed, not before it.
                return IptvRepository.updateLoadProgress((k16)first, (k16)second, changed, (Function1)third, ((Integer)o).intValue(), ((Boolean)o2).booleanValue());
            }
            // The Integer argument is not passed on, but the getClass call on it still throws if
            // o2 is null. The Composer comes before changed here, and c08.a is returned because
            // the target's result is not used.
            case 14: {
                ((Integer)o2).getClass();
                LifecycleEffectKt.b((wu3)first, (LifecycleEventHandler)second, (Function1)third, (Composer)o, changed);
                return instance;
            }
            case 15: {
                ((Integer)o2).getClass();
                // Same shape as case 14, but it calls LifecycleEffectKt.a and casts second to the
                // alternate handler type.
                LifecycleEffectKt.a((wu3)first, (LifecycleEventHandlerAlt)second, (Function1)third, (Composer)o, changed);
                return instance;
            }
            case 16: {
                return MiniPlayerKt.channelInfo((EnrichedChannel)first, (IptvProgram)second, (Modifier)third, changed, (Composer)o, (Integer)o2);
            }
            case 17: {
                return MobileAccountMenuKt.updateAccountRow((ImageVector)first, (String)second, (ZeroArgFunction)third, changed, (Composer)o, (Integer)o2);
            }
            case 18: {
                return MusicScreenKt.trackListSection((String)first, (List)second, (MusicActions)third, changed, (Composer)o, (Integer)o2);
            }
            case 19: {
                return NewsScreenKt.previewPaneContent((NewsArticle)first, (NewsProvider)second, (Modifier)third, changed, (Composer)o, (Integer)o2);
            }
            case 20: {
                return NewsSettingsDialogsKt.recomposeTopicsDialog((List)first, (Function1)second, (ZeroArgFunction)third, changed, (Composer)o, (Integer)o2);
            }
            case 21: {
                return NewsSettingsDialogsKt.recomposeNewsSettingsDialogHost((NewsSettingsDialog)first, (NewsSettingsViewModel)second, (ZeroArgFunction)third, changed, (Composer)o, (Integer)o2);
            }
            case 22: {
                return RetainedValuesStoreRegistry.b((RetainedValuesStoreRegistry)first, second, (Function2)third, changed, (Composer)o, (Integer)o2);
            }
            case 23: {
                // Reads third before first. The constructor that starts with two Function2 values
                // stores the first in third and the second in first, so the target gets them back
                // in the order they were passed. For example, new ComposableDispatcher(a, b, p, n,
                // (byte)23) stores a in third, b in first and p in second, and this call becomes
                // SegmentedButtonKt.i(a, b, p, n, ...).
                return SegmentedButtonKt.i((Function2)third, (Function2)first, (PaddingValues)second, changed, (Composer)o, (Integer)o2);
            }
            case 24: {
                return SettingsScreenKt.subtitleAiModelRow((SubtitleAiModel)first, (Function1)second, (ZeroArgFunction)third, changed, (Composer)o, (Integer)o2);
            }
            case 25: {
                return SettingsScreenKt.textSettingRow((String)first, (Function1)second, (ZeroArgFunction)third, changed, (Composer)o, (Integer)o2);
            }
            case 26: {
                return SportsHubKt.SportsRailItem2((SportsRailEntry)first, (Modifier)second, (ZeroArgFunction)third, changed, (Composer)o, (Integer)o2);
            }
            case 27: {
                return SportsTeamPageDialogKt.resultCard((SportsTeamGame)first, (GuideSport)second, (Modifier)third, changed, (Composer)o, (Integer)o2);
            }
            case 28: {
                return TextLinkScope.h((TextLinkScope)first, (Object[])second, (Function1)third, changed, (Composer)o, (Integer)o2);
            }
            default: {
                // Taken for caseId 29 and any value not listed above. Like case 23, it expects the
                // layout of the Function2-first constructor, with second cast to Function3.
                return TimePickerDialogKt.c((Function2)third, (Function2)first, (Function3)second, changed, (Composer)o, (Integer)o2);
            }
        }
    }

    /**
     * General form: the caller supplies the case byte, and first, second and third are stored in
     * the same order that most cases read them.
     */
    public ComposableDispatcher(final byte caseId, final int n, final Object first, final Object second, final Object third) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
        this.third = third;
        this.changed = n;
    }

    /**
     * Stores its first Function2 in third and its second in first. Cases 23 and the default pass
     * third ahead of first, so together they keep the caller's argument order intact end to end.
     */
    public ComposableDispatcher(final Function2 function2, final Function2 function21, final Object o, final int n, final byte caseId) {
        this.caseId = caseId;
        this.third = function2;
        this.first = function21;
        this.second = o;
        this.changed = n;
    }
}
