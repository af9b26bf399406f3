/*
 * A NamedTypeBase and MaskOwner whose getViewName always returns the fixed name "view".
 */
package unnamed;

public final class ViewTypeProvider extends NamedTypeBase implements MaskOwner {
    @Override
    public final String getViewName() {
        return "view";
    }
}
