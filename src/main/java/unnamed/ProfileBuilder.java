/*
 * Builder subclass that only hands a message to the builder base.
 */
package unnamed;

public final class ProfileBuilder extends ProtoBuilderBase implements MessageMarker {
    public ProfileBuilder(ProtoMessageBase message) {
        super(message);
    }
}
