/*
 * Interface with no members of its own, extending the protobuf type d0.
 */
package unnamed;

public interface ProtoMarkerA extends androidx.datastore.preferences.protobuf.d0 {
}
