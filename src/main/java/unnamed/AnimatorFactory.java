/*
 * Builds a DestructuredValues animator from a MotionSpec, and is also an AnimatorSource.
 */
package unnamed;

public interface AnimatorFactory extends AnimatorSource {
    DestructuredValues createAnimator(MotionSpec animationSpec);
}
