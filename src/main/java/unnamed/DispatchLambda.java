/*
 * A single Function3 class that stands in for many three-argument lambdas. A byte id picks the
 * call, and one captured object is passed first, ahead of the three invocation arguments. Most
 * branches forward composable content (a scope or Modifier, a Composer and an Integer) to screen
 * helpers. Two branches forward layout measure calls, two forward Integer, Integer, Boolean calls
 * on text nodes, and three run a side effect and return Unit. Every branch casts its arguments, so
 * a caller must pair the id with matching arguments or a ClassCastException follows.
 */
package unnamed;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.gestures.DragGestureDetectorKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.FlowRowScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.text.BasicTextFieldKt;
import androidx.compose.foundation.text.TextFieldSizeKt;
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode;
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode;
import androidx.compose.foundation.text.input.internal.TextLayoutState;
import androidx.compose.foundation.text.selection.SelectionManager;
import androidx.compose.foundation.text.selection.SelectionManager_androidKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager_androidKt;
import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.BottomAppBarScrollBehavior;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.unit.Constraints;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.data.model.SportsGameDetails;
import com.zenvaria.tv.data.model.SportsPastMatch;
import com.zenvaria.tv.data.model.SportsStandingRow;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.data.news.NewsArticle;
import com.zenvaria.tv.navigation.AppNavigationKt;
import com.zenvaria.tv.ui.components.ProfileIndicatorKt;
import com.zenvaria.tv.ui.components.SourceInfoOverlayKt;
import com.zenvaria.tv.ui.screens.music.MusicPage;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.news.NewsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.FullscreenHudKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvEnhancementsKt;
import com.zenvaria.tv.ui.screens.tv.live.PlaybackDiagnostic;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsHubKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class DispatchLambda implements Function3 {
    public final byte classId;
    public final Object receiver;

    // classId selects the body; receiver is the captured value it works on
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.classId) {
            case 0:
                // Cases 0 and 2 have measure-shaped arguments (MeasureScope, Measurable,
                // Constraints) and return whatever the target returns.
                return AppBarKt.b((BottomAppBarScrollBehavior) this.receiver, (MeasureScope) obj, (Measurable) obj2, (Constraints) obj3);
            case 1:
                // The three String arguments are forwarded in order, after the captured handler.
                return AppNavigationKt.navigateWithArgs((NavigationHandler) this.receiver, (String) obj, (String) obj2, (String) obj3);
            case 2:
                return BasicTextFieldKt.e((TextLayoutState) this.receiver, (MeasureScope) obj, (Measurable) obj2, (Constraints) obj3);
            case 3:
                ((ProgressHandler) this.receiver).invoke((Throwable) obj);
                // Case 3 uses only the first argument, cast to Throwable. The other two arguments
                // are ignored, and Unit is returned.
                return UnitValue.INSTANCE;
            case 4:
                // Cases 4 and 20 take two Integers and a Boolean and forward them with the
                // captured node as the first argument.
                return CoreTextFieldSemanticsModifierNode.c((CoreTextFieldSemanticsModifierNode) this.receiver, (Integer) obj, (Integer) obj2, (Boolean) obj3);
            case 5:
                return DragGestureDetectorKt.o((Function1) this.receiver, (PointerInputChange) obj, (PointerInputChange) obj2, (Offset) obj3);
            case 6:
                // Composable branches like this one pass the scope, Composer and Integer through
                // untouched. The captured value supplies the data to draw.
                return FullscreenHudKt.hudChipsContent((ArrayList) this.receiver, (FlowRowScope) obj, (Composer) obj2, (Integer) obj3);
            case 7:
                return LiveTvEnhancementsKt.diagnosticOverlayContent((PlaybackDiagnostic) this.receiver, (AnimatedVisibilityScope) obj, (Composer) obj2, (Integer) obj3);
            case 8:
                return MusicScreenKt.albumItemContent((MusicPage.Album) this.receiver, (LazyItemScope) obj, (Composer) obj2, (Integer) obj3);
            case 9: {
                // Case 9 is the id set by the two-argument constructor. It ignores all three
                // invocation arguments.
                CoroutineMutex mutex = (CoroutineMutex) this.receiver;
                // On cancellation: clear the owner and release the lock
                CoroutineMutex.ownerUpdater.set(mutex, null);
                mutex.unlock(null);
                return UnitValue.INSTANCE;
            }
            case 10:
                return NewsScreenKt.articleCardContent((NewsArticle) this.receiver, (Modifier) obj, (Composer) obj2, (Integer) obj3);
            case 11:
                return ProfileIndicatorKt.profileAvatarContent((Profile) this.receiver, (BoxScope) obj, (Composer) obj2, (Integer) obj3);
            case 12:
                return SelectionManager_androidKt.d((SelectionManager) this.receiver, (Modifier) obj, (Composer) obj2, (Integer) obj3);
            case 13: {
                CoroutineSemaphore semaphore = (CoroutineSemaphore) this.receiver;
                // Case 13 also ignores its arguments. Each invocation calls release exactly once
                // on the captured semaphore.
                semaphore.release();
                return UnitValue.INSTANCE;
            }
            case 14:
                return SourceInfoOverlayKt.sourceInfoContent((StreamSource) this.receiver, (AnimatedVisibilityScope) obj, (Composer) obj2, (Integer) obj3);
            case 15:
                return SportsGuidePaneKt.gameDetailsItem((SportsGameDetails) this.receiver, (LazyItemScope) obj, (Composer) obj2, (Integer) obj3);
            case 16:
                return SportsGuidePaneKt.pastMatchRowContent((SportsPastMatch) this.receiver, (RowScope) obj, (Composer) obj2, (Integer) obj3);
            case 17:
                return SportsGuidePaneKt.standingRowContent((SportsStandingRow) this.receiver, (RowScope) obj, (Composer) obj2, (Integer) obj3);
            case 18:
                return SportsGuidePaneKt.focusableHeaderItem((FocusRequester) this.receiver, (LazyItemScope) obj, (Composer) obj2, (Integer) obj3);
            case 19:
                return SportsHubKt.hubChipsContent((List) this.receiver, (FlowRowScope) obj, (Composer) obj2, (Integer) obj3);
            case 20:
                return TextFieldDecoratorModifierNode.h((TextFieldDecoratorModifierNode) this.receiver, (Integer) obj, (Integer) obj2, (Boolean) obj3);
            case 21:
                return TextFieldSelectionManager_androidKt.c((TextFieldSelectionManager) this.receiver, (Modifier) obj, (Composer) obj2, (Integer) obj3);
            // Any id outside 0..21, including negative bytes, falls through to this call.
            default:
                return TextFieldSizeKt.b((TextStyle) this.receiver, (Modifier) obj, (Composer) obj2, (Integer) obj3);
        }
    }

    /**
     * Fixes the id to 9, so invoke takes the mutex-release branch with this mutex as the receiver.
     */
    public DispatchLambda(CoroutineMutex mutex, ContinuationDelegate continuationDelegate) {
        this.classId = 9;
        this.receiver = mutex;
    }

    /**
     * General constructor. The caller chooses the id and must supply a receiver of the type that
     * branch casts to.
     */
    public DispatchLambda(byte b, Object obj) {
        this.classId = b;
        this.receiver = obj;
    }
}
