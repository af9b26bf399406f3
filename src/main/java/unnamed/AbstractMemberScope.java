/*
 * Supplies the members of a scope from one descriptor list tied to its owning context, and answers
 * kind and name queries by filtering that list. Every lookup method invokes allDescriptors, so all
 * three queries see the same contents. createSyntheticFunctions builds a single synthetic function
 * for the context.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

public abstract class AbstractMemberScope extends ContributionBase {
    /**
     * Reflection metadata for the allDescriptors property, recorded with its getter signature that
     * returns a List.
     */
    public static final PropertyRef[] delegatedProperties = new PropertyRef[]{ReflectionRegistry.factory.property(new PropertyReferenceInfo(ReflectionRegistry.factory.classRef(AbstractMemberScope.class), "allDescriptors", "getAllDescriptors()Ljava/util/List;"))};
    public final OwnerDescriptor context;
    public final ValueSupplier allDescriptors;

    public AbstractMemberScope(DescriptorOwner storage, OwnerDescriptor context) {
        super();
        this.context = context;
        // The supplier is built over the given storage, with this scope passed to the computation.
        // Lookups invoke it and cast the result to List.
        this.allDescriptors = new LazyValue(storage, new DescriptorComputation((byte) 12, this));
    }

    public List createSyntheticFunctions() {
        SyntheticFunction function = SyntheticFunction.create(this.context, NameConstants.SYNTHETIC_NAME, 1, SourceElements.DEFAULT_SOURCE);
        ReceiverParameter receiver = this.context.getThisAsReceiver();
        AbstractAnnotatedType returnType = DescriptorHelpers.builtInsOf(this.context).defaultType();
        Visibility visibility = VisibilityValues.DEFAULT;
        // The context's this-receiver becomes the function's receiver and the built-ins' default
        // type becomes its return type. All three collection arguments are empty.
        function.initialize(null, receiver, EmptyCollection.INSTANCE, EmptyCollection.INSTANCE, EmptyCollection.INSTANCE, returnType, 3, visibility);
        return Collections.singletonList(function);
    }

    @Override
    public final Collection getContributedDescriptors(KindFilter kindFilter, Function1 nameFilter) {
        // Only the kind check decides the result. nameFilter is never consulted, so every
        // descriptor is returned whenever the required kinds are accepted.
        if (!kindFilter.accepts(KindFilter.Companion.requiredKinds)) {
            return EmptyCollection.INSTANCE;
        }
        return (List) this.allDescriptors.invoke();
    }

    @Override
    public final Collection getContributedFunctions(Identifier name, LookupSite location) {
        List list = (List) this.allDescriptors.invoke();
        // An empty list returns the shared empty collection at once instead of allocating a
        // result.
        if (list.isEmpty()) {
            return EmptyCollection.INSTANCE;
        } else {
            CollectedList collectedList = new CollectedList();

            for (Object descriptor : list) {
                if (descriptor instanceof FunctionItem) {
                    // Every function whose name equals the requested one is kept, so all overloads
                    // with that name come back. location plays no part.
                    if (ObjectEquality.areEqual(((FunctionItem) descriptor).getName(), name)) {
                        collectedList.add(descriptor);
                    }
                }
            }

            return collectedList;
        }
    }

    @Override
    public final Collection getContributedVariables(Identifier name, LookupSite location) {
        List list = (List) this.allDescriptors.invoke();
        if (list.isEmpty()) {
            return EmptyCollection.INSTANCE;
        } else {
            CollectedList collectedList = new CollectedList();

            for (Object descriptor : list) {
                // Applies the same name filter as for functions, but to variable items only.
                if (descriptor instanceof VariableItem) {
                    if (ObjectEquality.areEqual(((VariableItem) descriptor).getName(), name)) {
                        collectedList.add(descriptor);
                    }
                }
            }

            return collectedList;
        }
    }
}
