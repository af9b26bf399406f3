/*
 * Contract for a value that reports its name as a string.
 */
package unnamed;

public interface NamedValue2 {
    String name();
}
