/*
 * Holds three shared ResultSpec constants that differ only in their two constructor arguments.
 */
package unnamed;

public abstract class PredefinedResults {
    public static final ResultSpec EMPTY = new ResultSpec(null, false);
    /**
     * Same as EMPTY except that the boolean argument is true.
     */
    public static final ResultSpec EMPTY_UNIQUE = new ResultSpec(null, true);
    public static final ResultSpec DEFAULT = new ResultSpec(ModuleDefaults.standard, false);
}
