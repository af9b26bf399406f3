/*
 * A one-argument callback that takes a list and passes it, with the held view model, to one of two
 * collection-detail handlers chosen by kind.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CollectionDetailsAction implements Function1 {
    public final byte kind;
    public final CollectionDetailsViewModel viewModel;

    public CollectionDetailsAction(CollectionDetailsViewModel collectionDetailsViewModel, byte b) {
        this.kind = b;
        this.viewModel = collectionDetailsViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        CollectionDetailsViewModel collectionDetailsViewModel = this.viewModel;
        // The argument must be a List, or the cast throws ClassCastException.
        List it = (List) obj;
        // Kind 0 goes to onItemsChanged, and every other value goes to onItemsLoaded.
        switch (b) {
            case 0:
                return CollectionDetailsScreenKt.onItemsChanged(collectionDetailsViewModel, it);
            default:
                return CollectionDetailsScreenKt.onItemsLoaded(collectionDetailsViewModel, it);
        }
    }
}
