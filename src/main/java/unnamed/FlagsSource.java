/*
 * Interface with three no-argument boolean queries for implementers to answer.
 */
package unnamed;

public abstract interface FlagsSource {
    boolean isDebugEnabled();
    boolean isPersistent();
    boolean isVerboseLogging();
}
