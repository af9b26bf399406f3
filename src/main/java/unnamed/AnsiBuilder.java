/*
 * Builds text mixed with ANSI SGR escape sequences. reset, clearStyle and background queue numeric
 * codes in codes, while the three Appendable methods write text straight into sb. emitCodes turns
 * the queued codes into one escape sequence at the end of sb and empties the queue, and toString
 * calls it before returning the text. Queued codes reach sb only when emitCodes runs, so a caller
 * must call it before appending the text the style should cover.
 */
package unnamed;

import java.util.ArrayList;

public class AnsiBuilder implements Appendable {
    /**
     * Pending SGR parameters as Integers, in the order they were queued; each emitCodes call
     * empties it.
     */
    public final ArrayList codes;

    public final StringBuilder sb;
    /**
     * Resolves to the class name with ".disable" appended, here "unnamed.AnsiBuilder.disable".
     */
    public static final String DISABLE_PROPERTY = AnsiBuilder.class.getName().concat(".disable");
    public static final AnsiByteStyle BLACK_STYLE = new AnsiByteStyle((byte) 0);
    public static final AnsiDefaultStyle DEFAULT_STYLE = new AnsiDefaultStyle();

    public AnsiBuilder() {
        StringBuilder sb = new StringBuilder(80);
        this.codes = new ArrayList(5);
        this.sb = sb;
    }

    public AnsiBuilder reset() {
        // SGR code of the selected attribute; the attribute here is always the reset one
        int code = 1;
        switch (1) {
            case 1:
                code = 0;
                break;
            case 2:
                break;
            case 3:
                code = 2;
                break;
            case 4:
                code = 3;
                break;
            case 5:
                code = 4;
                break;
            case 6:
                code = 5;
                break;
            case 7:
                code = 6;
                break;
            case 8:
                code = 7;
                break;
            case 9:
                code = 8;
                break;
            case 10:
                code = 9;
                break;
            case 11:
                code = 21;
                break;
            case 12:
                code = 22;
                break;
            case 13:
                code = 23;
                break;
            case 14:
                code = 24;
                break;
            case 15:
                code = 25;
                break;
            case 16:
                code = 27;
                break;
            case 17:
                code = 28;
                break;
            case 18:
                code = 29;
                break;
            default:
                throw null;
        }
        this.codes.add(Integer.valueOf(code));
        return this;
    }

    @Override // java.lang.Appendable
    public Appendable append(CharSequence charSequence) {
        this.sb.append(charSequence);
        return this;
    }

    public AnsiBuilder background(AnsiColor ansiColor) {
        // Shifts the color code into the SGR background range 40 to 47, so a color whose code is 1
        // queues 41.
        this.codes.add(Integer.valueOf(ansiColor.code + 40));
        return this;
    }

    public final void emitCodes() {
        ArrayList arrayList = this.codes;
        if (arrayList.isEmpty()) {
            return;
        }
        int size = arrayList.size();
        StringBuilder sb = this.sb;
        // A lone reset code is written in the short form ESC [ m, which the SGR standard treats
        // like ESC [ 0 m; any other list, even one that holds 0 among other codes, takes the
        // joined form below.
        if (size == 1 && ((Integer) arrayList.get(0)).intValue() == 0) {
            sb.append('\u001b').append('[').append('m');
        } else {
            Object[] array = arrayList.toArray();
            sb.append((char) 27);
            sb.append('[');
            int length = array.length;
            // Separates codes with semicolons, so queued codes 41 and 0 produce ESC [ 41 ; 0 m.
            for (int i2 = 0; i2 < length; i2++) {
                if (i2 != 0) {
                    sb.append(';');
                }
                Object obj = array[i2];
                if (obj != null) {
                    sb.append(obj);
                }
            }
            sb.append('m');
        }
        // Clearing stops the same codes from being written again by the next emitCodes or
        // toString.
        arrayList.clear();
    }

    public AnsiBuilder clearStyle() {
        reset();
        return this;
    }

    /**
     * Flushes pending codes into sb first, so the first call may lengthen the text and an
     * immediate second call returns the same string.
     */
    public final String toString() {
        emitCodes();
        return this.sb.toString();
    }

    @Override // java.lang.Appendable
    public Appendable append(CharSequence charSequence, int i, int i2) {
        this.sb.append(charSequence, i, i2);
        return this;
    }

    @Override // java.lang.Appendable
    public Appendable append(char c) {
        this.sb.append(c);
        return this;
    }
}
