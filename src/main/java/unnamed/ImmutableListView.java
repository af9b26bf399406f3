/*
 * Proto message view built over a given base, which also implements the dispatchable contract.
 */
package unnamed;

public final class ImmutableListView extends ProtoMessageView implements ProtoDispatchable {
    public ImmutableListView(ProtoMessageBase base) {
        super(base);
    }
}
