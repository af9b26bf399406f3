/*
 * Type parameter whose bounds come from its source declaration, using services reached through the
 * package cache's module context. resolveBounds passes each bound expression to the module's bound
 * resolver unless the bound predicate already matches inside it, and keeps input order.
 * computeUpperBounds maps each declared upper bound through the context's type resolver. When none
 * are declared it returns one flexible bound spanning the any and nullable-any built-ins. Both
 * methods assume context.components is a ModuleContext.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Type parameter whose bounds are resolved lazily from its source declaration.
 */
public final class BoundedTypeParameter extends LazyTypeParameterBase {
    public final LazyPackageCache context;
    public final TypeParameterSource typeParameter;

    public BoundedTypeParameter(LazyPackageCache context, TypeParameterSource typeParameter, int index, DeclarationOwner owner) {
        super(((ModuleContext) context.components).storage, owner, new LazyAnnotations(context, typeParameter, false), typeParameter.getName(), 1, false, index);
        this.context = context;
        this.typeParameter = typeParameter;
    }

    @Override
    public final List resolveBounds(List bounds) {
        LazyPackageCache context = this.context;
        BoundResolver resolver = ((ModuleContext) context.components).boundResolver;
        List<Expression> parsedBounds = new ArrayList(CollectionMapper.sizeOrDefault(bounds, 10));
        Iterator iterator = bounds.iterator();

        while(iterator.hasNext()) {
            Expression ex = (Expression)iterator.next();
            // Bounds in which the predicate matches anywhere are kept as they are; only the rest
            // are resolved.
            if (!TypeSearch.contains(ex, TypePredicates.BOUND_PREDICATE, null)) {
                BoundTypeContext boundContext = new BoundTypeContext(this, false, context, QualifierScope.TYPE_PARAMETER_BOUNDS, false);
                Expression resolved = resolver.resolve(boundContext, ex, ww1.i, null, false);
                // A null result keeps the original expression, so the output always has exactly
                // one entry per input bound.
                ex = resolved != null ? resolved : ex;
            }
            parsedBounds.add(ex);
        }
        return parsedBounds;
    }

    @Override
    public final List computeUpperBounds() {
        Collection upperBounds = this.typeParameter.getUpperBounds();
        boolean empty = upperBounds.isEmpty();
        LazyPackageCache context = this.context;
        if (empty) {
            // No declared bounds: a single bound built from the module's any types.
            return Collections.singletonList(FlexibleTypes.create(((ModuleContext) context.components).module.builtIns.getAnyType(), ((ModuleContext) context.components).module.builtIns.getNullableAnyType()));
        }
        Iterable iterable = (Iterable) upperBounds;
        ArrayList extensionUpperBounds = new ArrayList<>(CollectionMapper.sizeOrDefault(iterable, 10));
        for (BoundTypeSource bound : (Iterable<BoundTypeSource>) iterable) {
            // Each declared bound is transformed with attributes built for this parameter, keeping
            // declaration order.
            extensionUpperBounds.add(((TypeResolverRef) context.typeResolver).transform(bound, TypeAttributesFactory.create(2, false, this, 3)));
        }
        return extensionUpperBounds;
    }
}
