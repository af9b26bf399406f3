/*
 * Four-argument ComposableItemContent that unpacks its Object arguments as a LazyItemScope, an
 * Integer, a Composer and another Integer. It forwards them, with the captured SkeletonCardType
 * first, to one of two SkeletonLoaderKt functions.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.components.SkeletonCardType;
import com.zenvaria.tv.ui.components.SkeletonLoaderKt;

public final class SkeletonItemContent implements ComposableItemContent {
    public final byte kind;
    public final SkeletonCardType cardType;

    public SkeletonItemContent(SkeletonCardType skeletonCardType, byte b) {
        this.kind = b;
        this.cardType = skeletonCardType;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        byte b = this.kind;
        LazyItemScope lazyItemScope = (LazyItemScope) obj;
        // Unboxing throws NullPointerException if either Integer argument is null, and a wrong
        // argument type throws ClassCastException.
        int intValue = (Integer) obj2;
        Composer composer = (Composer) obj3;
        int intValue2 = (Integer) obj4;
        SkeletonCardType skeletonCardType = this.cardType;
        // Kind 0 calls skeletonListItem and any other kind calls skeletonGridItem, both with the
        // same arguments in the same order.
        switch (b) {
            case 0:
                return SkeletonLoaderKt.skeletonListItem(skeletonCardType, lazyItemScope, intValue, composer, intValue2);
            default:
                return SkeletonLoaderKt.skeletonGridItem(skeletonCardType, lazyItemScope, intValue, composer, intValue2);
        }
    }
}
