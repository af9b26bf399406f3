/*
 * Marker interface, annotated as an encodable model, that extends the message contract without
 * adding members.
 */
package unnamed;

@EncodableModel
public interface MessageMarker extends MessageContract {}
