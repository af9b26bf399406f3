/*
 * Declares empty nested interfaces that add no members and only relate types: some extend
 * ContractScope.Element, ContractNode or TypedNode, and the others are bare markers.
 */
package unnamed;

public interface ProviderContracts extends ContractScope.Element {

    public interface BaseContract extends ContractNode {

        public interface Marker {
        }

        public interface ExtendedContract extends BaseContract {
        }
    }

    public interface NestedContracts {

        public interface NestedMarker {
        }
    }

    public interface RootContract extends ProviderContracts {
    }

    public interface TypedContract extends TypedNode {
    }
}
