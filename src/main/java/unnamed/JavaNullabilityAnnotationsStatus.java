/*
 * Value holder for a before report level, an after report level and an optional since version.
 * Equality, hashing and the text form all use the three fields.
 */
package unnamed;

public final class JavaNullabilityAnnotationsStatus {
    /**
     * The default uses STRICT as the before level. Flag 6 has bit 2 set, so sinceVersion is 1.0.0,
     * and the after level is also STRICT.
     */
    public static final JavaNullabilityAnnotationsStatus DEFAULT = new JavaNullabilityAnnotationsStatus(ReportLevel.STRICT, 6);
    public final ReportLevel reportLevelBefore;
    public final ReportLevel reportLevelAfter;
    public final ApiVersion sinceVersion;

    public JavaNullabilityAnnotationsStatus(ReportLevel reportLevelBefore, int i) {
        // Bit 2 of the flag selects a 1.0.0 since version, otherwise null, and the after level
        // always copies the before level. For example, flag 4 gives null, while flag 2 or 6 gives
        // 1.0.0.
        this(reportLevelBefore, (i & 2) != 0 ? new ApiVersion(1, 0, 0) : null, reportLevelBefore);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JavaNullabilityAnnotationsStatus)) {
            return false;
        }
        JavaNullabilityAnnotationsStatus javaNullabilityAnnotationsStatus = (JavaNullabilityAnnotationsStatus) obj;
        // The report levels are compared by reference, and sinceVersion is compared through
        // RangeFactory.areEqual.
        if (this.reportLevelBefore != javaNullabilityAnnotationsStatus.reportLevelBefore || !RangeFactory.areEqual(this.sinceVersion, javaNullabilityAnnotationsStatus.sinceVersion) || this.reportLevelAfter != javaNullabilityAnnotationsStatus.reportLevelAfter) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int r = this.reportLevelBefore.hashCode() * 31;
        ApiVersion apiVersion = this.sinceVersion;
        // Combines the fields with the multiplier 31 in the order before, version, after. A null
        // version contributes 0; a present one contributes its hashValue field.
        int m2 = (r + (apiVersion == null ? 0 : apiVersion.hashValue)) * 31;
        return this.reportLevelAfter.hashCode() + m2;
    }

    @Override
    public final String toString() {
        return "JavaNullabilityAnnotationsStatus(reportLevelBefore=" + this.reportLevelBefore + ", sinceVersion=" + this.sinceVersion + ", reportLevelAfter=" + this.reportLevelAfter + ")";
    }

    public JavaNullabilityAnnotationsStatus(ReportLevel reportLevel, ApiVersion sinceVersion, ReportLevel reportLevelAfter) {
        this.reportLevelBefore = reportLevel;
        this.sinceVersion = sinceVersion;
        this.reportLevelAfter = reportLevelAfter;
    }
}
