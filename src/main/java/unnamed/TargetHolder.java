/*
 * Immutable holder that keeps one LogTarget reference in a final field.
 */
package unnamed;

public final class TargetHolder {
    public final LogTarget target;

    public TargetHolder(LogTarget logTarget) {
        this.target = logTarget;
    }
}
