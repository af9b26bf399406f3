/*
 * Plain holder of six mutable boolean fields, all false by default.
 */
package unnamed;

public final class FeatureFlags {
    public boolean a;
    public boolean b;
    public boolean c;
    public boolean d;
    public boolean e;
    public boolean f;
}
