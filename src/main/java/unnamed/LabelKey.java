/*
 * A pattern key of kind 12 whose identity also depends on a text label. isSameKindAs matches keys
 * by class, while equals and hashCode also use the label.
 */
package unnamed;

public final class LabelKey extends PatternKey {
    public final String label;

    public LabelKey(CodeModel codeModel, String str) {
        super(12, codeModel, null, null);
        this.label = str;
    }

    @Override // unnamed.PatternKey
    public final boolean isSameKindAs(PatternKey other) {
        return other instanceof LabelKey;
    }

    @Override // unnamed.PatternKey
    public final String getLabel() {
        return this.label;
    }

    @Override // unnamed.PatternKey
    public final boolean equals(Object obj) {
        // The cast is reached only when super.equals returns true, because && stops early.
        return super.equals(obj) && ((LabelKey) obj).label.equals(this.label);
    }

    @Override // unnamed.PatternKey
    public final int hashCode() {
        int hash = (IntEnums.hashOf(this.kind) + 41) * 41;
        return this.label.hashCode() + hash;
    }

    @Override // unnamed.PatternKey
    public final String toString() {
        // Wraps the label in single quotes, so abc prints as 'abc'.
        return StringBuilders.appendAndBuild(new StringBuilder("'"), this.label, "'");
    }
}
