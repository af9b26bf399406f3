/*
 * Defers one of three composable calls as a Function2 of composer and changed flags. The
 * ten-argument constructor takes kind from its caller and stores callbacks for the fullscreen HUD,
 * where kind 0 calls HudSlider and kind 1 calls HudProgressBar with identical arguments. The other
 * constructor always sets kind 2 for an app bar call. The Object fields contentPadding, content
 * and windowInsets change type with kind, and invoke casts them back before forwarding the stored
 * float, longs, modifier and flags.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.AppBarKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.screens.tv.live.FullscreenHudKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Adapter for composable lambda layouts
public final class LayoutAdapter implements Function2 {
    public final byte kind;
    /**
     * The one float slot: it is the first argument of the HUD calls, but for kind 2 it holds the
     * colorC value passed fourth to AppBarKt.H.
     */
    public final float elevation;
    /**
     * The two longs pass through unchanged in second and third position for every kind.
     */
    public final long colorA;
    public final long colorB;
    public final Object contentPadding;
    /**
     * Holds a ZeroArgFunction or a Function3 depending on kind; invoke casts to match.
     */
    public final Object content;
    public final Modifier modifier;
    public final Object windowInsets;
    public final int changedFlags;
    /**
     * changedFlags and changed are forwarded as the two ints just before the composer.
     */
    public final int changed;

    /**
     * Callers must pass 0 or 1 here; any other value reaches the default branch, whose casts
     * expect the PaddingValues, WindowInsets and Function3 of the other constructor.
     */
    public LayoutAdapter(float elevation, long colorA, long colorB, Function1 contentPadding, ZeroArgFunction content, Modifier modifier, Function1 windowInsets, int changedFlags, int changed, byte kind) {
        this.kind = kind;
        this.elevation = elevation;
        this.colorA = colorA;
        this.colorB = colorB;
        this.contentPadding = contentPadding;
        this.content = content;
        this.modifier = modifier;
        this.windowInsets = windowInsets;
        this.changedFlags = changedFlags;
        this.changed = changed;
    }

    public LayoutAdapter(Modifier modifier, long colorA, long colorB, float colorC, PaddingValues paddingValues, WindowInsets windowInsets, Function3 content, int changedFlags, int changed) {
        this.kind = 2;
        this.modifier = modifier;
        this.colorA = colorA;
        this.colorB = colorB;
        this.elevation = colorC;
        this.contentPadding = paddingValues;
        this.windowInsets = windowInsets;
        this.content = content;
        this.changedFlags = changedFlags;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.kind) {
            case 0: {
                Function1 text = (Function1) this.contentPadding;
                ZeroArgFunction leadingContent = (ZeroArgFunction) this.content;
                Function1 actions = (Function1) this.windowInsets;
                Composer container = (Composer) composer;
                // The flags argument is unboxed from Integer, so a null flags value throws
                // NullPointerException.
                int contentSlot = (Integer) flags;
                return FullscreenHudKt.HudSlider(this.elevation, this.colorA, this.colorB, text, leadingContent, this.modifier, actions, this.changedFlags, this.changed, container, contentSlot);
            }
            case 1: {
                Function1 text = (Function1) this.contentPadding;
                ZeroArgFunction leadingContent = (ZeroArgFunction) this.content;
                Function1 actions = (Function1) this.windowInsets;
                Composer container = (Composer) composer;
                int contentSlot = (Integer) flags;
                return FullscreenHudKt.HudProgressBar(this.elevation, this.colorA, this.colorB, text, leadingContent, this.modifier, actions, this.changedFlags, this.changed, container, contentSlot);
            }
            default: {
                PaddingValues text = (PaddingValues) this.contentPadding;
                WindowInsets modifier = (WindowInsets) this.windowInsets;
                Function3 actions = (Function3) this.content;
                Composer container = (Composer) composer;
                int contentSlot = (Integer) flags;
                return AppBarKt.H(this.modifier, this.colorA, this.colorB, this.elevation, text, modifier, actions, this.changedFlags, this.changed, container, contentSlot);
            }
        }
    }
}
