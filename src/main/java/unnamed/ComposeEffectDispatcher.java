/*
 * Bundles one of eleven single-argument callbacks, mostly disposable-effect bodies, into one
 * function object. The constructor stores a kind byte, a target and an argument. invoke then casts
 * both of them and its own parameter to the types that kind expects before delegating. Despite the
 * local names, the parameter is a DisposableEffectScope only for kinds 0, 1, 3, 6, 7, 8 and the
 * default branch. The other kinds receive a ContentSlot, TypefaceResult, Long or
 * SemanticsPropertyReceiver.
 */
package unnamed;

import android.view.View;

import androidx.compose.animation.core.Transition;
import androidx.compose.animation.core.TransitionKt;
import androidx.compose.foundation.gestures.UpdatableAnimationState;
import androidx.compose.foundation.layout.WindowInsetsHolder;
import androidx.compose.material3.WideNavigationRailKt;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.text.font.TypefaceRequest;
import androidx.compose.ui.text.font.TypefaceRequestCache;
import androidx.compose.ui.text.font.TypefaceResult;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.ui.screens.collections.VideoHeroKt;
import com.zenvaria.tv.ui.screens.search.VoiceSearch;
import com.zenvaria.tv.ui.screens.search.VoiceSearchKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistViewModel;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class ComposeEffectDispatcher implements Function1 {
    /**
     * Any value outside 0 to 9 reaches the window-insets branch.
     */
    public final byte kind;
    /**
     * target and argument are untyped and each kind casts them afresh, so a mismatch surfaces as
     * ClassCastException only when invoke runs.
     */
    public final Object target;
    public final Object argument;

    /**
     * The parameter names suggest the transition kinds, but any kind may be stored here. The
     * caller must pair the values with that kind's casts.
     */
    public ComposeEffectDispatcher(Object deferredAnimation, Object parentState, byte b) {
        this.kind = b;
        this.target = deferredAnimation;
        this.argument = parentState;
    }

    @Override
    public final Object invoke(Object disposableEffectScope) {
        DisposableEffectScope disposableEffectScope2;
        byte b = this.kind;
        // Holds target whatever the kind. The local names fit the transition cases and not the
        // others.
        Object transitionState = this.target;
        Object deferredAnimation = this.argument;
        switch (b) {
            case 0:
                disposableEffectScope2 = (DisposableEffectScope) disposableEffectScope;
                return TransitionKt.f((Transition) transitionState, (Transition) deferredAnimation, disposableEffectScope2);
            case 1:
                disposableEffectScope2 = (DisposableEffectScope) disposableEffectScope;
                return TransitionKt.i((Transition) transitionState, (Transition.DeferredAnimation) deferredAnimation, disposableEffectScope2);
            case 2:
                // Kind 2 passes target uncast, treats argument as the coroutine scope and treats
                // the parameter as a ContentSlot.
                return TransitionKt.b(transitionState, (CoroutineScope) deferredAnimation, (ContentSlot) disposableEffectScope);
            case 3:
                disposableEffectScope2 = (DisposableEffectScope) disposableEffectScope;
                return TransitionKt.h((Transition) transitionState, (Transition.TransitionAnimationState) deferredAnimation, disposableEffectScope2);
            case 4:
                TypefaceResult typefaceResult = (TypefaceResult) disposableEffectScope;
                // Kind 4: the cache in target receives the request held in argument and the result
                // passed to invoke.
                return TypefaceRequestCache.a((TypefaceRequestCache) transitionState, (TypefaceRequest) deferredAnimation, typefaceResult);
            case 5:
                // Kind 5 expects the parameter to be a Long, and any other boxed type fails at the
                // cast.
                return UpdatableAnimationState.a((UpdatableAnimationState) transitionState, (Function1) deferredAnimation, (Long) disposableEffectScope);
            case 6:
                disposableEffectScope2 = (DisposableEffectScope) disposableEffectScope;
                return VideoHeroKt.playerDisposeEffect((ExoPlayer) transitionState, (State) deferredAnimation, disposableEffectScope2);
            case 7:
                disposableEffectScope2 = (DisposableEffectScope) disposableEffectScope;
                return VoiceSearchKt.voiceSearchLifecycleEffect((Lifecycle) transitionState, (VoiceSearch) deferredAnimation, disposableEffectScope2);
            case 8:
                disposableEffectScope2 = (DisposableEffectScope) disposableEffectScope;
                return WatchlistScreenKt.watchlistLifecycleEffect((Lifecycle) transitionState, (WatchlistViewModel) deferredAnimation, disposableEffectScope2);
            case 9:
                // Kind 9 applies the String in target and the state in argument to the semantics
                // receiver passed in.
                return WideNavigationRailKt.a((String) transitionState, (MutableState) deferredAnimation, (SemanticsPropertyReceiver) disposableEffectScope);
            default:
                // Kind 10 and every other unlisted byte: the insets holder comes from target and
                // the view from argument.
                return WindowInsetsHolder.Companion.a((WindowInsetsHolder) transitionState, (View) deferredAnimation, (DisposableEffectScope) disposableEffectScope);
        }
    }
}
