/*
 * Loads a fixed set of named resources from the classpath and wires them into a module. For each
 * name in ResourceCatalog.resourceNames, it builds a path, opens a stream through a
 * ResourceStreamReader over the shared registry, and turns the stream into an entry. The entries
 * form the returned LoadedResources. A ModuleBuilder is then built around that result, and each
 * entry is attached to it.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

public final class ClasspathResourceLoader implements ResourceLoader {
    public final ModuleRegistry registry = new ModuleRegistry();

    @Override
    public final LoadedResources load(DescriptorOwner moduleDescriptor, ExpressionContext scopeContext, Iterable candidates, ExecutionPolicy executionPolicy, ValueHolder2 threadLocalPool, boolean sequential) {
        Set set = ResourceCatalog.resourceNames;
        ResourceStreamReader reader = new ResourceStreamReader(1, this.registry, (byte) 0);
        Iterable iterable = set;
        // The capacity comes from the size helper, with 10 passed as its fallback.
        ArrayList entries = new ArrayList(CollectionMapper.sizeOrDefault(iterable, 10));
        for (yg2 fqName : (Iterable<yg2>) iterable) {
            ResourcePathHelper.instance.getClass();
            String path = ResourcePathHelper.resourcePath(fqName);
            InputStream stream = (InputStream) reader.invoke(path);
            if (stream != null) {
                entries.add(r50.h(fqName, moduleDescriptor, scopeContext, stream));
            } else {
                // A single missing resource aborts the whole load instead of skipping that name.
                ExceptionHelpers.throwIllegalStateMessage("Resource not found in classpath: ".concat(path));
                return null;
            }
        }
        LoadedResources result = new LoadedResources(entries);
        // This one key object goes to both the registration and the builder.
        ViewModelScope capabilityKey = new ViewModelScope(moduleDescriptor, scopeContext);
        ModuleBuilder builder = new ModuleBuilder(moduleDescriptor, scopeContext, 
            new DestructuredValues((byte) 14, result),
            new ModuleRegistration(scopeContext, capabilityKey, ResourcePathHelper.instance), 
            result, 
            candidates, 
            capabilityKey, 
            threadLocalPool, 
            executionPolicy, 
            ResourcePathHelper.instance.configuration, 
            null, 
            new ByteValue(moduleDescriptor), 
            851968);
        // Entries can only be attached after the builder exists, because the builder itself takes
        // the result that wraps them.
        for (ResourceListener entry : (ArrayList<ResourceListener>) entries) {
            entry.attach(builder);
        }
        return result;
    }
}
