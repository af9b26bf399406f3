/*
 * Binds one DetailsViewModel to a one-argument function. kind chooses which static screen or
 * view-model call receives the argument, cast to the type that call takes.
 */
package unnamed;

import androidx.compose.runtime.DisposableEffectScope;

import com.zenvaria.tv.data.api.TraktComment;
import com.zenvaria.tv.data.model.Review;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel;

import kotlin.jvm.functions.Function1;

public final class DetailsViewModelCallback implements Function1 {
    public final byte kind;
    public final DetailsViewModel detailsViewModel;

    public DetailsViewModelCallback(DetailsViewModel detailsViewModel, byte b) {
        this.kind = b;
        this.detailsViewModel = detailsViewModel;
    }

    @Override
    public final Object invoke(Object p0) {
        // Kinds 0 to 3 are matched directly; 4 and any other value fall to the comment match. A
        // caller must pass the kind that fits the argument type, or the cast fails.
        switch (this.kind) {
            case 0:
                return DetailsScreenKt.disposeDetailsEffect(this.detailsViewModel, (DisposableEffectScope) p0);
            case 1:
                return DetailsViewModel.handleReview(this.detailsViewModel, (Review) p0);
            case 2:
                return DetailsViewModel.matchesReview(this.detailsViewModel, (Review) p0);
            case 3:
                return DetailsViewModel.handleComment(this.detailsViewModel, (TraktComment) p0);
            default:
                return DetailsViewModel.matchesComment(this.detailsViewModel, (TraktComment) p0);
        }
    }
}
