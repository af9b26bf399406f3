/*
 * Supplies at most one lazily built package fragment per fully qualified name. Every lookup goes
 * through getPackageFragment, which asks fragmentCache for the fragment keyed by that name and
 * lets a PackageFragmentFactory build it when it is absent. Repeated queries for one name
 * therefore reuse the cached result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class LazyJavaPackageFragmentProvider implements PackageFragmentProvider {
    public final LazyPackageCache packageCache;
    public final MemoizedStorage fragmentCache;

    @Override
    public final boolean isEmpty(FqName fqName) {
        // Reports false for every name without consulting the cache.
        return false;
    }

    @Override
    public final List getPackageFragments(FqName fqName) {
        // Yields an empty list when no fragment is returned, otherwise a one-element list.
        return ListFactory.listOfNotNull(this.getPackageFragment(fqName));
    }

    @Override
    public final void collectPackageFragments(FqName fqName, ArrayList arrayList) {
        CollectionHelpers.addIfNotNull(arrayList, this.getPackageFragment(fqName));
    }

    public final LazyPackageFragment getPackageFragment(FqName fqName) {
        PackageKey packageKey = new PackageKey(fqName);
        // A factory object is created on each call, including when the cache already holds the
        // name.
        PackageFragmentFactory packageFragmentFactory = new PackageFragmentFactory(this, packageKey, (byte)13);
        return (LazyPackageFragment)this.fragmentCache.computeIfAbsent(fqName, packageFragmentFactory);
    }

    @Override
    public final Collection getSubPackagesOf(FqName fqName, Function1 function1) {
        LazyPackageFragment lazyPackageFragment = this.getPackageFragment(fqName);
        List list;
        if (lazyPackageFragment != null) {
            list = (List)lazyPackageFragment.subPackages.invoke();
        } else {
            list = null;
        }
        // A missing fragment and a null sub-package list both produce EmptyList, so callers never
        // receive null.
        return list == null ? EmptyList.INSTANCE : list;
    }

    @Override
    public final String toString() {
        return "LazyJavaPackageFragmentProvider of module " + ((ModuleContext)this.packageCache.context).module;
    }

    public LazyJavaPackageFragmentProvider(ModuleContext moduleContext) {
        this.packageCache = new LazyPackageCache(moduleContext, ModuleDefaults.EMPTY, new NullMarker(null));
        this.fragmentCache = moduleContext.storageManager.createCache();
    }
}
