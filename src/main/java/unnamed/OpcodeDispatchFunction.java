/*
 * Wraps a set of one-argument callbacks in one Function1 class, chosen by a kind byte fixed at
 * construction. invoke casts the argument to the type that kind expects and forwards it to a
 * static helper, returning that helper's result. Text field, selection, text layout, semantics,
 * time picker, media-data and player helpers are among the targets. A few kinds do the work inline
 * instead of calling a helper.
 */
package unnamed;

import androidx.compose.foundation.text.TextFieldKeyInput;
import androidx.compose.foundation.text.TextFieldKeyInputKt;
import androidx.compose.foundation.text.TextFieldScrollerPosition;
import androidx.compose.foundation.text.TextLinkScope;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState;
import androidx.compose.foundation.text.selection.TextFieldPreparedSelection;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.material3.TimePickerKt;
import androidx.compose.material3.TimePickerStateImpl;
import androidx.compose.material3.TopAppBarState;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.CompositingStrategy;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextLayoutResult;
import androidx.compose.ui.text.input.TextFieldValue;
import androidx.media3.ui.PlayerView;
import androidx.tv.material3.TextKt;

import com.zenvaria.tv.data.api.TmdbApiKt;
import com.zenvaria.tv.data.api.TmdbImage;
import com.zenvaria.tv.data.api.TmdbVideo;
import com.zenvaria.tv.ui.components.ToastKt;
import com.zenvaria.tv.ui.components.TrailerPlayerKt;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class OpcodeDispatchFunction implements Function1 {
    /**
     * Values 0 to 28 name specific cases; every other byte, negatives included, takes the default
     * branch.
     */
    public final byte kind;
	public OpcodeDispatchFunction(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        byte kind = this.kind;
        // Shared result for the branches that do their work inline and return no value of their
        // own.
        UnitResult unit = UnitResult.INSTANCE;
        switch (kind) {
            // Kinds 0 and 1 both take a prepared selection and differ only in which
            // TextFieldKeyInput helper receives it.
            case 0:
                TextFieldPreparedSelection seekSelection = (TextFieldPreparedSelection) obj;
                return TextFieldKeyInput.i(seekSelection);
            case 1:
                TextFieldPreparedSelection seekSelection2 = (TextFieldPreparedSelection) obj;
                return TextFieldKeyInput.h(seekSelection2);
            case 2:
                // Kinds 2 and 3 take the previous text field value.
                TextFieldValue oldValue = (TextFieldValue) obj;
                return TextFieldKeyInput.d(oldValue);
            case 3:
                TextFieldValue oldValue2 = (TextFieldValue) obj;
                return TextFieldKeyInputKt.b(oldValue2);
            case 4:
                // Kind 4 expects a List and passes it straight to the scroller position helper.
                List it = (List) obj;
                return TextFieldScrollerPosition.b(it);
            case 5:
                TextFieldValue textFieldValue = (TextFieldValue) obj;
                return TextFieldSelectionManager.a(textFieldValue);
            case 6:
                // Kind 6 expects a Rect; any other argument type fails with ClassCastException.
                Rect rect = (Rect) obj;
                return TextFieldSelectionState.d(rect);
            case 7:
                Object requester = (Object) obj;
                return TextFieldValue.b(requester);
            case 8:
                // Kinds 8 and 12 read their module's TextKt.a and return the unit result without
                // calling anything on the layout result.
                TextLayoutResult newValue = (TextLayoutResult) obj;
                ProvidableCompositionLocal local = TextKt.a;
                return unit;
            case 9:
                // Kinds 9 and 13 set the layer's compositing strategy to offscreen and return the
                // unit result; they differ only in which TextKt class they read first.
                GraphicsLayerScope offscreen = (GraphicsLayerScope) obj;
                ProvidableCompositionLocal local1 = TextKt.a;
                offscreen.setCompositingStrategy_aDBOjCE(CompositingStrategy.Companion.getOffscreen__NrFUSI());
                return unit;
            case 10:
                // Kinds 10, 11, 14 and 15 pass the layout result to different material3 TextKt
                // helpers.
                TextLayoutResult it2 = (TextLayoutResult) obj;
                return androidx.compose.material3.TextKt.l(it2);
            case 11:
                TextLayoutResult it3 = (TextLayoutResult) obj;
                return androidx.compose.material3.TextKt.m(it3);
            case 12:
                TextLayoutResult newValue2 = (TextLayoutResult) obj;
                ProvidableCompositionLocal local2 = androidx.tv.material3.TextKt.a;
                return unit;
            case 13:
                GraphicsLayerScope offscreen2 = (GraphicsLayerScope) obj;
                ProvidableCompositionLocal local3 = androidx.tv.material3.TextKt.a;
                offscreen2.setCompositingStrategy_aDBOjCE(CompositingStrategy.Companion.getOffscreen__NrFUSI());
                return unit;
            case 14:
                TextLayoutResult it4 = (TextLayoutResult) obj;
                return androidx.compose.material3.TextKt.h(it4);
            case 15:
                TextLayoutResult it5 = (TextLayoutResult) obj;
                return androidx.compose.material3.TextKt.e(it5);
            case 16:
                // Kind 16 takes an annotated string range and forwards it to TextLinkScope.
                AnnotatedString.Range it6 = (AnnotatedString.Range) obj;
                return TextLinkScope.i(it6);
            case 17:
                // Kinds 17 to 21 take a semantics receiver and pass it to a link or time picker
                // helper.
                SemanticsPropertyReceiver clearAndSetSemantics = (SemanticsPropertyReceiver) obj;
                return TextLinkScope.a(clearAndSetSemantics);
            case 18:
                SemanticsPropertyReceiver clearAndSetSemantics2 = (SemanticsPropertyReceiver) obj;
                return TimePickerKt.a(clearAndSetSemantics2);
            case 19:
                SemanticsPropertyReceiver clearAndSetSemantics3 = (SemanticsPropertyReceiver) obj;
                return TimePickerKt.y(clearAndSetSemantics3);
            case 20:
                SemanticsPropertyReceiver semantics = (SemanticsPropertyReceiver) obj;
                return TimePickerKt.l(semantics);
            case 21:
                SemanticsPropertyReceiver semantics2 = (SemanticsPropertyReceiver) obj;
                return TimePickerKt.L(semantics2);
            case 22:
                List changes = (List) obj;
                return ((TimePickerStateImpl.Companion) null).b(changes);
            case 23:
                // Kinds 23 and 24 return the result of a media filter check on an image or a
                // video.
                TmdbImage image = (TmdbImage) obj;
                return TmdbApiKt.isTextlessImage(image);
            case 24:
                TmdbVideo video = (TmdbVideo) obj;
                return TmdbApiKt.isPlayableYouTubeVideo(video);
            case 25:
                // Kinds 25 and 26 expect a boxed Integer and pass it to the toast helpers.
                Integer num = (Integer) obj;
                return ToastKt.passThroughIndex(num);
            case 26:
                Integer num2 = (Integer) obj;
                return ToastKt.passThroughGroup(num2);
            case 27:
                List changes2 = (List) obj;
                return TopAppBarState.b(changes2);
            case 28:
                // Kind 28 expects a Boolean.
                Boolean bool = (Boolean) obj;
                return TrailerPlayerKt.ignorePlayingChange(bool);
            // The argument must be a PlayerView here, since any kind outside 0 to 28 casts to it
            // and otherwise throws ClassCastException.
            default:
                PlayerView it7 = (PlayerView) obj;
                return TrailerPlayerKt.releasePlayerView(it7);
        }
    }
}
