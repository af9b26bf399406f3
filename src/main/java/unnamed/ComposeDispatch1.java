/*
 * Packs many one-argument callbacks into one class: each instance captures two objects and a kind
 * byte, and invoke casts the captured pair and the incoming argument to the types the chosen
 * target expects, then returns that target's result. The creator must pair each kind with matching
 * captured objects, because a mismatch only surfaces as a ClassCastException when the callback
 * runs. Targets include music, news, player, plugin, profile and live-TV screen handlers and
 * Compose runtime and pager helpers, covering list content builders, draw blocks, disposable
 * effects, semantics and error handlers.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.pager.PagerMeasureKt;
import androidx.compose.runtime.ControlledComposition;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Recomposer;
import androidx.compose.runtime.State;
import androidx.compose.runtime.composer.linkbuffer.changelist.Operations;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.cast.CastManager;
import com.zenvaria.tv.data.model.Episode;
import com.zenvaria.tv.data.model.IptvProgram;
import com.zenvaria.tv.data.model.PersonDetails;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.domain.model.ScraperInfo;
import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.ui.components.PersonModalKt;
import com.zenvaria.tv.ui.components.PhoneInputQrKt;
import com.zenvaria.tv.ui.components.PremiumEffectsKt;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.MusicUiState;
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialogsKt;
import com.zenvaria.tv.ui.screens.news.NewsSettingsViewModel;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerUiState;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;
import com.zenvaria.tv.ui.screens.player.common.PlayerSystemBarsEffectKt;
import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualSubtitleSettingsStore;
import com.zenvaria.tv.ui.screens.plugin.PluginScreenKt;
import com.zenvaria.tv.ui.screens.plugin.PluginViewModel;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.ProgramCellKt;
import com.zenvaria.tv.util.DeviceType;
import com.dokar.quickjs.QuickJs;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// One-argument callback that forwards its two captured values and the argument
// to the target selected by kind.
public final class ComposeDispatch1 implements Function1 {
    /**
     * Selects the target in invoke; values 0 to 28 each have their own case and every other value,
     * negative bytes included, falls to the Recomposer default.
     */
    public final byte kind;
    /**
     * Captured object usually cast to the target's first parameter, though several cases pass it
     * second or third.
     */
    public final Object receiver;
    /**
     * Second captured object; its expected type differs per kind, from a MutableState to a Brush
     * or a Handler.
     */
    public final Object argument;

    /**
     * Stores receiver and argument under the names they are given; the other constructor takes
     * them in the opposite positions.
     */
    public ComposeDispatch1(Object receiver, Object argument, byte kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object arg) {
      byte kind = this.kind;
      Object argument = this.argument;
      Object receiver = this.receiver;
      switch (kind) {
        case 0:
          return MusicScreenKt.onMyMusicInput(
              (MusicActions) receiver, (MutableState) argument, (String) arg);
        case 1:
          // Here argument comes first and receiver second, so kind 1 expects argument to be the
          // MutableState and receiver the MutableFloatState.
          return MusicScreenKt.playerSeekChanged(
              (MutableState) argument, (MutableFloatState) receiver, (Float) arg);
        case 2:
          return MusicScreenKt.musicContentSection(
              (MusicUiState) argument, (MusicActions) receiver, (LazyListScope) arg);
        case 3:
          return MusicScreenKt.myMusicCollectionsSection(
              (MusicCollections) argument, (MusicActions) receiver, (LazyListScope) arg);
        case 4:
          return NetflixHomeKt.drawBillboardGradient(
              (Brush) receiver, (Brush) argument, (DrawScope) arg);
        case 5:
          return NewsSettingsDialogsKt.addCustomFeed(
              (NewsSettingsViewModel) receiver, (MutableState) argument, (String) arg);
        case 6:
          // Kinds 6 and 7 make the same call shape on two distinct Operations classes from
          // different changelist packages; arg is passed through uncast.
          return Operations.a((Operations) receiver, (String) argument, arg);
        case 7:
          return androidx.compose.runtime.composer.gapbuffer.changelist.Operations.a((androidx.compose.runtime.composer.gapbuffer.changelist.Operations) receiver, (String) argument, arg);
        case 8:
          return PagerMeasureKt.c((MutableState) argument, (List) receiver, (Placeable.PlacementScope) arg);
        case 9:
          return PersonModalKt.personSelectableSection((PersonDetails) receiver, (MutableIntState) argument, (LazyListScope) arg);
        case 10:
          return PersonModalKt.personClickableSection((PersonDetails) receiver, (Function2) argument, (LazyListScope) arg);
        case 11:
          return PhoneInputQrKt.postPhoneInputResult((Handler) receiver, (State) argument, (List) arg);
        case 12:
          return PlayerScreenKt.onStreamSelected((PlayerViewModel) receiver, (PlayerUiState) argument, (StreamSource) arg);
        case 13:
          // The incoming value goes first, followed by receiver and then argument, both int
          // states.
          return PlayerScreenKt.onIndexChanged((Integer) arg, (MutableIntState) receiver, (MutableIntState) argument);
        case 14:
          return PlayerScreenKt.bilingualSettingsEffect((BilingualSubtitleSettingsStore) receiver, (State) argument, (Integer) arg);
        case 15:
          return PlayerScreenKt.subtitleRendererEffect((AiSubtitleRenderersFactory) receiver, (PlayerViewModel) argument, (DisposableEffectScope) arg);
        case 16:
          return PlayerScreenKt.registerStateEffect((PlayerUiState) receiver, (MutableState) argument, (DisposableEffectScope) arg);
        case 17:
          return PlayerScreenKt.playerDisposableEffect((ExoPlayer) receiver, (PlayerUiState) argument, (DisposableEffectScope) arg);
        case 18:
          return PlayerScreenKt.observeCastSession((CastManager) receiver, (DeviceType) argument, (DisposableEffectScope) arg);
        case 19:
          return PlayerScreenKt.onEpisodeSelected((PlayerUiState) receiver, (ComposableItemContent) argument, (Episode) arg);
        case 20:
          return PlayerSystemBarsEffectKt.systemBarsEffect((Window) receiver, (View) argument, (DisposableEffectScope) arg);
        case 21:
          return PlayerViewModel.onFailure((PlayerViewModel) receiver, (FailureCallback) argument, (Throwable) arg);
        case 22:
          return PluginScreenKt.onScraperToggled((PluginViewModel) receiver, (ScraperInfo) argument, (Boolean) arg);
        case 23:
          return PluginScreenKt.onPluginInput((PluginViewModel) receiver, (MutableState) argument, (String) arg);
        case 24:
          return PremiumEffectsKt.drawPremiumEffect((List) receiver, (State) argument, (DrawScope) arg);
        case 25:
          return ProfileSelectionScreenKt.onProfileFocusChanged((ZeroArgFunction) receiver, (MutableIntState) argument, (FocusState) arg);
        case 26:
          return ProgramCellKt.applyProgramSemantics((IptvProgram) receiver, (State) argument, (SemanticsPropertyReceiver) arg);
        case 27:
          // This call's result is not passed back; the callback yields Unit.INSTANCE instead.
          QuickJs.c((QuickJs) receiver, (ResultCallback) argument, (Throwable) arg);
          return Unit.INSTANCE;
        case 28:
          // Both are Throwables: argument is the one captured at creation and arg the one passed
          // in now.
          return Recomposer.f((Recomposer) receiver, (Throwable) argument, (Throwable) arg);
        default:
          // Catches kind 29 and any unlisted value; arg is forwarded uncast, so no type is
          // required of it here.
          return Recomposer.b((ControlledComposition) receiver, (ComposeCallback) argument, arg);
      }
    }

    /**
     * Alternate constructor with argument in first position and receiver in third; the callback it
     * builds behaves like one from the three-parameter constructor given the same receiver,
     * argument and kind.
     */
    public ComposeDispatch1(Object argument, boolean flag, Object receiver, byte kind) {
        this.kind = kind;
        this.argument = argument;
        this.receiver = receiver;
    }
}
