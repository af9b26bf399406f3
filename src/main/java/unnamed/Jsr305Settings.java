/*
 * Immutable value holding a global and a migration ReportLevel, an empty map of per-annotation
 * levels and a flag derived from the two levels; equals, hashCode and toString cover the two
 * levels and the map.
 */
package unnamed;

import java.util.Map;

public final class Jsr305Settings {
    public final ReportLevel globalLevel;
    public final boolean ignoreAnnotationsMarkedWithExplicitFlag;
    public final ReportLevel migrationLevel;
    public final Map userDefinedLevelForSpecificAnnotation;

    public Jsr305Settings(ReportLevel reportLevel, ReportLevel reportLevel2) {
        this.globalLevel = reportLevel;
        this.migrationLevel = reportLevel2;
        this.userDefinedLevelForSpecificAnnotation = EmptyMap2.INSTANCE;
        ReportLevel reportLevel3 = ReportLevel.IGNORE;
        // True only when both levels are IGNORE; equals leaves it out because it follows from the
        // two levels it already compares.
        this.ignoreAnnotationsMarkedWithExplicitFlag = reportLevel == reportLevel3 && reportLevel2 == reportLevel3;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Jsr305Settings) {
                Jsr305Settings jsr305Settings = (Jsr305Settings) obj;
                if (this.globalLevel == jsr305Settings.globalLevel && this.migrationLevel == jsr305Settings.migrationLevel && this.userDefinedLevelForSpecificAnnotation.equals(jsr305Settings.userDefinedLevelForSpecificAnnotation)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the parts with a factor of 31 at each step; a null migrationLevel adds 0, but
        // globalLevel must be non-null or this throws NullPointerException.
        int hashCode = this.globalLevel.hashCode() * 31;
        ReportLevel reportLevel = this.migrationLevel;
        return this.userDefinedLevelForSpecificAnnotation.hashCode() + ((hashCode + (reportLevel == null ? 0 : reportLevel.hashCode())) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Jsr305Settings(globalLevel=");
        sb.append(this.globalLevel);
        sb.append(", migrationLevel=");
        sb.append(this.migrationLevel);
        sb.append(", userDefinedLevelForSpecificAnnotation=");
        // Finishes the text by handing the builder, the map and ')' to
        // ReportJoiner.appendAndClose.
        return ReportJoiner.appendAndClose(sb, this.userDefinedLevelForSpecificAnnotation, ')');
    }
}
