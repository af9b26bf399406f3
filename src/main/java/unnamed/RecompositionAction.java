/*
 * Packs many two-argument functions into one Function2, with the kind byte fixed at construction
 * choosing the branch invoke runs. Kinds 0, 3 and 4 take an Integer and a list item and defer to
 * screen-level functions, kind 5 counts, and the rest hand a SaverScope and a value to functions
 * in PullToRefreshStateImpl, RangeSliderState, SaverKt and SaversKt. Each branch casts both
 * arguments to its own types, so a caller must pair the kind with matching arguments or the cast
 * throws ClassCastException.
 */
package unnamed;

import androidx.compose.material3.RangeSliderState;
import androidx.compose.material3.pulltorefresh.PullToRefreshStateImpl;
import androidx.compose.runtime.saveable.SaverKt;
import androidx.compose.runtime.saveable.SaverScope;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.Shadow;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.LinkAnnotation;
import androidx.compose.ui.text.SaversKt;
import androidx.compose.ui.text.TextLinkStyles;
import androidx.compose.ui.text.TextRange;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontSynthesis;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.intl.Locale;
import androidx.compose.ui.text.intl.LocaleList;
import androidx.compose.ui.text.style.BaselineShift;
import androidx.compose.ui.text.style.Hyphens;
import androidx.compose.ui.text.style.TextAlign;
import androidx.compose.ui.text.style.TextDecoration;
import androidx.compose.ui.text.style.TextDirection;
import androidx.compose.ui.text.style.TextGeometricTransform;
import androidx.compose.ui.text.style.TextIndent;
import androidx.compose.ui.unit.TextUnit;
import androidx.compose.ui.unit.TextUnitType;

import com.zenvaria.tv.recording.LiveRecording;
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.search.RecentSearchRowKt;
import com.zenvaria.tv.ui.screens.tv.live.RecordingsDialogKt;

import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class RecompositionAction implements Function2 {
    /**
     * Selects the branch; any value outside 0 to 28 falls to the LinkAnnotation.Clickable branch.
     */
    public final byte kind;

    public RecompositionAction(byte b) {
        this.kind = b;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Takes an Integer and an AudioTrackInfo, the same shape as kinds 3 and 4 with
                // their own item types.
                return PlayerScreenKt.audioTrackKey((Integer) obj, (AudioTrackInfo) obj2);
            case 1:
                return PullToRefreshStateImpl.a((SaverScope) obj, (PullToRefreshStateImpl) obj2);
            case 2:
                return ((RangeSliderState.Companion) null).b((SaverScope) obj, (RangeSliderState) obj2);
            case 3:
                return RecentSearchRowKt.recentSearchKey((Integer) obj, (String) obj2);
            case 4:
                return RecordingsDialogKt.recordingKey((Integer) obj, (LiveRecording) obj2);
            case 5:
                // Ignores the CoroutineContext element and returns the count plus one, so folding
                // from 0 across three elements yields 3.
                int intValue = ((Integer) obj).intValue();
                CoroutineContext.a element = (CoroutineContext.a) obj2;
                // A count already at Integer.MAX_VALUE wraps to Integer.MIN_VALUE here.
                return Integer.valueOf(intValue + 1);
            case 6:
                // SaverKt.a accepts a value of any type; each SaversKt branch below narrows the
                // second argument to one text or geometry type.
                return SaverKt.a((SaverScope) obj, obj2);
            case 7:
                return SaversKt.s((SaverScope) obj, (TextLinkStyles) obj2);
            case 8:
                return SaversKt.p((SaverScope) obj, (TextDecoration) obj2);
            case 9:
                return SaversKt.g((SaverScope) obj, (TextGeometricTransform) obj2);
            case 10:
                return SaversKt.e((SaverScope) obj, (TextIndent) obj2);
            case 11:
                return SaversKt.W((SaverScope) obj, (FontWeight) obj2);
            case 12:
                // AnnotatedString and its Range (kind 26) have separate branches, as do the two
                // LinkAnnotation kinds, 18 and the default.
                return SaversKt.n((SaverScope) obj, (AnnotatedString) obj2);
            case 13:
                return SaversKt.Z((SaverScope) obj, (BaselineShift) obj2);
            case 14:
                // Kind 14 takes a raw List, so this cast does not check its element types.
                return SaversKt.g0((SaverScope) obj, (List) obj2);
            case 15:
                return SaversKt.X((SaverScope) obj, (TextRange) obj2);
            case 16:
                return SaversKt.v((SaverScope) obj, (Shadow) obj2);
            case 17:
                return SaversKt.C((SaverScope) obj, (TextAlign) obj2);
            case 18:
                return SaversKt.Y((SaverScope) obj, (LinkAnnotation.Url) obj2);
            case 19:
                return SaversKt.h0((SaverScope) obj, (TextDirection) obj2);
            case 20:
                return SaversKt.c((SaverScope) obj, (Hyphens) obj2);
            case 21:
                return SaversKt.m((SaverScope) obj, (FontStyle) obj2);
            case 22:
                return SaversKt.i((SaverScope) obj, (FontSynthesis) obj2);
            case 23:
                // TextUnit (kind 23) and TextUnitType (kind 24) go to different saver functions.
                return SaversKt.N((SaverScope) obj, (TextUnit) obj2);
            case 24:
                return SaversKt.u((SaverScope) obj, (TextUnitType) obj2);
            case 25:
                return SaversKt.K((SaverScope) obj, (Offset) obj2);
            case 26:
                return SaversKt.Q((SaverScope) obj, (AnnotatedString.Range) obj2);
            case 27:
                return SaversKt.M((SaverScope) obj, (LocaleList) obj2);
            case 28:
                return SaversKt.a0((SaverScope) obj, (Locale) obj2);
            default:
                return SaversKt.t((SaverScope) obj, (LinkAnnotation.Clickable) obj2);
        }
    }
}
