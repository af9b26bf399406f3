/*
 * Type constructor for a captured projection: it wraps a projection reference, has no declaration
 * descriptor and no parameters, is not denotable, and takes its built-ins from the projected
 * type's own constructor.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CapturedTypeConstructor implements TypeConstructor {
    public final Reference projection;
    public TypeCache typeCache;

    public CapturedTypeConstructor(Reference reference) {
        this.projection = reference;
        reference.getProjectionKind();
    }

    @Override
    public final Reference getProjection() {
        return this.projection;
    }

    @Override
    public final ClassifierDescriptor getDeclarationDescriptor() {
        return null;
    }

    @Override
    public final boolean isDenotable() {
        return false;
    }

    @Override
    public final Collection getSupertypes() {
        Reference reference = this.projection;
        // There is always exactly one supertype: the projected type itself when the projection
        // kind is 3, otherwise the built-ins' default supertype.
        return Collections.singletonList(reference.getProjectionKind() == 3 ? reference.getType() : getBuiltIns().getDefaultSupertype());
    }

    @Override
    public final List getParameters() {
        return EmptyList.INSTANCE;
    }

    @Override
    public final DescriptorHolderBase getBuiltIns() {
        // Reaches the built-ins through the projected type's constructor, so the projection must
        // carry a type whose constructor is non-null.
        return this.projection.getType().getConstructor().getBuiltIns();
    }

    @Override
    public final String toString() {
        return "CapturedTypeConstructor(" + this.projection + ")";
    }
}
