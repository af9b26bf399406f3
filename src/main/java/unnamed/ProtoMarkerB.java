/*
 * Interface with no members of its own, extending the protobuf type d0.
 */
package unnamed;

public interface ProtoMarkerB extends androidx.datastore.preferences.protobuf.d0 {
}
