/*
 * Function3 bound to a list and a TextStyleBuffer. It unboxes its second and third arguments as
 * start and end and passes the first one on uncast. Kind 0 calls TextStyleBuffer.spanRangeLambda
 * and any other kind calls styleRangeLambda.
 */
package unnamed;

import androidx.compose.foundation.text.input.internal.TextStyleBuffer;

import java.util.ArrayList;

import kotlin.jvm.functions.Function3;

public final class TextStyleBufferLambda implements Function3 {
    public final byte kind;
    public final ArrayList list;
    public final TextStyleBuffer buffer;

    public TextStyleBufferLambda(ArrayList arrayList, TextStyleBuffer accumulator, byte b) {
        this.kind = b;
        this.list = arrayList;
        this.buffer = accumulator;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int start = (Integer) obj2;
        int end = (Integer) obj3;
        switch (this.kind) {
            case 0:
                return TextStyleBuffer.spanRangeLambda(this.list, this.buffer, obj, start, end);
            default:
                return TextStyleBuffer.styleRangeLambda(this.list, this.buffer, obj, start, end);
        }
    }
}
