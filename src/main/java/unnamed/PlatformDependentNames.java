/*
 * Holds one shared QualifiedName constant for kotlin.internal.PlatformDependent.
 */
package unnamed;

public abstract class PlatformDependentNames {
    public static final QualifiedName PLATFORM_DEPENDENT = new QualifiedName("kotlin.internal.PlatformDependent");
}
