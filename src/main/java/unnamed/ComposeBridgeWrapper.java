/*
 * Builder that hands its message to ProtoBuilderBase and is tagged ProtoDispatchable, adding no
 * behaviour.
 */
package unnamed;

public final class ComposeBridgeWrapper extends ProtoBuilderBase implements ProtoDispatchable {
    public ComposeBridgeWrapper(ProtoMessageBase protoMessageBase) {
        super(protoMessageBase);
    }
}
