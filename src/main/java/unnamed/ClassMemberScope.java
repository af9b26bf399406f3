/*
 * Supplies the members of one class for name-based lookup. Functions come from the module's
 * synthetic-member generator. Variables come from the class's parent static scope, and methods
 * from a depth-first walk over the class and its supertypes; both pass through override
 * resolution. Enum classes also get generated values and valueOf members on the variable path and
 * an entries member on the method path. The name-listing methods combine the member index with the
 * same static-scope, supertype and enum sources, and classProto is both the owner given to every
 * override resolution and the owner descriptor returned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class ClassMemberScope extends BaseMemberScope {
    public static final int NO_FLAGS;
    public final ClassSource config;
    public final JavaClassModel classProto;

    static {
        NO_FLAGS = 0;
    }

    public ClassMemberScope(ResolverContext context, ClassSource config, JavaClassModel classProto) {
        super(context, null);
        this.config = config;
        this.classProto = classProto;
    }

    // Replaces a compound type (kind 2) by the single distinct result of flattening its parts.
    public static TypeNode flattenTypes(TypeNode type) {
        // Any kind other than 2 is returned unchanged, which is also where the recursion stops.
        if (type.getKind() != 2) {
            return type;
        }
        Iterable children = (Iterable) type.getChildren();
        ArrayList types = new ArrayList(CollectionMapper.sizeOrDefault(children, 10));
        Iterator it = children.iterator();
        while (it.hasNext()) {
            // Each child is flattened recursively, so compound types nested inside compound types
            // collapse too.
            types.add(flattenTypes((TypeNode) it.next()));
        }
        // Duplicates are removed before the single element is taken, so children that flatten to
        // [A, A] reduce to the one type A.
        return (TypeNode) CollectionUtils.single(CollectionUtils.distinct(types));
    }

    /**
     * The generator receives the context, the class model and the name, and appends the functions
     * it makes to list; no static scope or supertype search is involved.
     */
    @Override // unnamed.BaseMemberScope
    public final void addFunctions(Identifier name, ArrayList list) {
        ((ModuleContext) this.context.components).syntheticMembers.generateFunctions(this.context, this.classProto, name, list);
    }

    @Override // unnamed.BaseMemberScope
    public final void addVariables(LinkedHashSet result, Identifier name) {
        JavaClassModel owner = this.classProto;
        // The parent static scope may be absent, in which case an empty candidate collection goes
        // to override resolution.
        NameIndexedCache cache = ScopeUtils.parentStaticScope(owner);
        // A name the cache does not list never reaches its resolver and gives an empty candidate
        // list instead; the current result is also handed to resolution, and what it returns is
        // added to result.
        result.addAll(OverrideResolution.resolveOverrides(name,
                (Collection) (cache == null ? EmptyCollections.INSTANCE
                : CollectionUtils.toSet((Iterable) (!cache.getNames().contains(name) ? EmptyLists.INSTANCE : (Collection) cache.resolver.invoke(name)))), result, owner,
                ((ModuleContext) this.context.components).settings.overrideChecker));
        // Only enum classes get the two generated functions, and the name picks which one; the
        // return after values means the valueOf check is skipped for that name.
        if (this.config.isEnum()) {
            if (name.equals(ResourceCatalog.ENUM_VALUES_NAME)) {
                result.add(EnumMembers.createValuesFunction(owner));
                return;
            }
            if (name.equals(ResourceCatalog.ENUM_VALUE_OF_NAME)) {
                result.add(EnumMembers.createValueOfFunction(owner));
            }
        }
    }

    @Override // unnamed.BaseMemberScope
    public final void collectMethods(Identifier name, ArrayList functions) {
        LinkedHashSet set = new LinkedHashSet<>();
        NameFilter filter = new NameFilter(name, (byte) 1);
        JavaClassModel owner = this.classProto;
        // The walk starts at the owner, follows supertypes depth-first, and the collector is given
        // set and filter so it fills set as it goes.
        ExtractorSupport.searchDfs(Collections.singletonList(owner), ModuleDefaults.SUPERTYPES, new StaticScopeCollector(owner, set, filter));
        boolean empty = functions.isEmpty();
        ResolverContext context = this.context;
        // When functions already holds entries, all candidates are resolved against them at once;
        // only an empty list leads to the grouped path below.
        if (!empty) {
            functions.addAll(OverrideResolution.resolveOverrides(name, set, functions, owner, ((ModuleContext) context.components).settings.overrideChecker));
        } else {
            // Group candidates by their flattened type and resolve each group separately.
            LinkedHashMap map = new LinkedHashMap<>();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Object next;
                Object element = next = iterator.next();
                // Candidates whose types flatten to the same type share a key, e.g. two whose
                // compound types both reduce to T land in one group; LinkedHashMap keeps
                // first-seen order.
                TypeNode key = flattenTypes((TypeNode) next);
                Object group = map.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    map.put(key, group);
                }
                ((List) group).add(element);
            }
            ArrayList resolved = new ArrayList<>();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                // Results go to resolved first, so functions stays empty while every group is
                // resolved against it, and one group's results cannot affect the next.
                CollectionUtils.addAll(resolved, OverrideResolution.resolveOverrides(name, (Collection) entry.getValue(), functions, owner, ((ModuleContext) context.components).settings.overrideChecker));
            }
            functions.addAll(resolved);
        }
        // Enum classes add the entries member only when that exact name is asked for.
        if (this.config.isEnum() && name.equals(ResourceCatalog.ENUM_ENTRIES_NAME)) {
            ListUtils.addIfNotNull(functions, EnumMembers.createEntriesProperty(owner));
        }
    }

    /**
     * This scope resolves no classifiers, so every lookup returns null.
     */
    @Override // unnamed.BaseMemberScope
    public final ClassifierInfo getClassifier(Identifier name, LookupSite location) {
        return null;
    }

    @Override // unnamed.BaseMemberScope
    public final DeclarationOwner getOwnerDescriptor() {
        return this.classProto;
    }

    @Override // unnamed.BaseMemberScope
    public final MemberIndex createScopeSupplier() {
        return new ClassMemberIndex(this.config, MemberFilters.MEMBER_FILTER);
    }

    @Override // unnamed.BaseMemberScope
    public final Set getClassifierNames() {
        // A mutable copy of the index's field names is taken so the supertype walk and the enum
        // case can add to it.
        Set set = CollectionUtils.toMutableSet((Iterable) ((MemberIndex) memberIndex.invoke()).getFieldNames());
        MemberFilters classifierFilter = MemberFilters.VARIABLE_NAMES;
        // Same supertype walk as collectMethods, but with the variable-name filter, so names found
        // in supertypes are added.
        ExtractorSupport.searchDfs(Collections.singletonList(this.classProto), ModuleDefaults.SUPERTYPES, new StaticScopeCollector(this.classProto, set, classifierFilter));
        if (this.config.isEnum()) {
            // Matches the entries member that collectMethods adds for enum classes.
            set.add(ResourceCatalog.ENUM_ENTRIES_NAME);
        }
        return set;
    }

    @Override // unnamed.BaseMemberScope
    public final Set getFunctionNames(KindFilter kindFilter, Function1 nameFilter) {
        // Merges four sources: the index's method names, every name in the parent static scope,
        // the enum values and valueOf names, and the synthetic generator's names.
        Set mutableNames = CollectionUtils.toMutableSet((Iterable) ((MemberIndex) memberIndex.invoke()).getMethodNames());
        NameIndexedCache cache = ScopeUtils.parentStaticScope(this.classProto);
        Set set;
        if (cache != null) {
            set = cache.getNames();
        } else {
            set = null;
        }
        mutableNames.addAll((Collection) (set == null ? EmptyCollections.INSTANCE : set));
        if (this.config.isEnum()) {
            mutableNames.addAll(CollectionIterationHelper.setOf(new Identifier[]{ResourceCatalog.ENUM_VALUES_NAME, ResourceCatalog.ENUM_VALUE_OF_NAME}));
        }
        mutableNames.addAll(((ModuleContext) this.context.components).syntheticMembers.getFunctionNames(this.context, this.classProto));
        return mutableNames;
    }
}
