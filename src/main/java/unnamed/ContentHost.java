package unnamed;

/**
 * A host node that combines several element roles. Its typed child container is parameterized by
 * the secondary variant.
 */
public interface ContentHost
extends ContentOwner.Element,
SlotOwner.Element,
HostNode,
ChildContainer.Typed<ContentHost.ContentHostSecondary, Object> {

  public static interface ContentHostSecondary extends ContentHost {
  }
  public static interface ContentHostPrimary extends ContentHost {
  }
}
