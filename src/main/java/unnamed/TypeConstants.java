/*
 * Holds one shared QualifiedName constant naming java.lang.Class.
 */
package unnamed;

public abstract class TypeConstants {
    public static final QualifiedName CLASS_TYPE = new QualifiedName("java.lang.Class");
}
