/*
 * Mutable holder of two int positions and two flags, starting at zero and false.
 */
package unnamed;

public final class ScrollRange {
    public int startLine;
    public int endLine;
    public boolean inclusive;
    public boolean reversed;
}
