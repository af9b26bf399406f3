/*
 * Bundles two unrelated callbacks behind one Function1. The constructor captures four objects and
 * a kind byte. invoke casts those objects to the types its branch needs, then forwards them with
 * the incoming argument to a static helper.
 */
package androidx.compose.animation.core;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

import unnamed.TransitionRunState;
import unnamed.h16;

public final class a implements Function1 {
    // Selects which lambda body invoke runs.
    public final byte i;
    public final Object n;
    public final Object x;
    public final Object y;
    public final Object D;

    /**
     * The first four arguments fill n, x, y and D in order, and both branches read all four.
     */
    public a(Object animatable, Object initialState, Object block, Object scope, byte kind) {
        this.i = kind;
        this.n = animatable;
        this.x = initialState;
        this.y = block;
        this.D = scope;
    }

    @Override
    public final Object invoke(Object value) {
        byte kind = this.i;
        Object scope = this.D;
        Object block = this.y;
        Object initialState = this.x;
        Object animatable = this.n;
        switch (kind) {
            case 0:
                // The fields are typed Object, so a kind that does not match the stored objects
                // fails here with a ClassCastException rather than at construction.
                return Animatable$runAnimation$2.b((Animatable) animatable, (AnimationState) initialState, (Function1) block, (h16) scope,
                        (AnimationScope) value);
            default:
                return InfiniteTransition$run$1$1.b((MutableState) animatable, (InfiniteTransition) initialState, (TransitionRunState) block,
                        (CoroutineScope) scope, (Long) value);
        }
    }
}
