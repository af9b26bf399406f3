/*
 * BaseWrapper subclass whose only added state is one final reference, fixed at construction.
 */
package unnamed;

/** Holds another BaseWrapper instance. */
public final class DelegatingWrapper extends BaseWrapper {

    public final BaseWrapper inner;

    public DelegatingWrapper(BaseWrapper inner) {
        this.inner = inner;
    }
}
