/*
 * Mutable set of layout progress values. Its toString prints the integer fields for debugging and
 * leaves out the three boolean flags.
 */
package unnamed;

public final class LayoutState {
    public int available;
    public int currentPosition;
    public int itemDirection;
    public int layoutDirection;
    public int startLine;
    public int endLine;
    public boolean preLayout;
    public boolean valid;
    public boolean stopped;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LayoutState{mAvailable=");
        sb.append(this.available);
        sb.append(", mCurrentPosition=");
        sb.append(this.currentPosition);
        sb.append(", mItemDirection=");
        sb.append(this.itemDirection);
        sb.append(", mLayoutDirection=");
        sb.append(this.layoutDirection);
        sb.append(", mStartLine=");
        sb.append(this.startLine);
        sb.append(", mEndLine=");
        // appendIntAndChar appends endLine and the closing brace, then returns the finished text.
        return ComposeHelpers.appendIntAndChar(sb, this.endLine, '}');
    }
}
