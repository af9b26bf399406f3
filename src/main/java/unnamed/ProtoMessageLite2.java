/*
 * Declares an interface with no members of its own that extends d0 from the androidx datastore
 * protobuf package.
 */
package unnamed;

public interface ProtoMessageLite2 extends androidx.datastore.preferences.protobuf.d0 {
}
