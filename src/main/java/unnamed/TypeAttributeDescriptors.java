/*
 * Builds, once during class initialisation, the property reference for the annotations attribute
 * and an accessor keyed by that attribute's registry id. Both values are static and final, so they
 * are shared by all users of this class.
 */
package unnamed;

public abstract class TypeAttributeDescriptors {
    public static final PropertyRef[] descriptors;
    public static final AttributeAccessor spi;

    static {
        ReflectionHelper factory = ReflectionBridge.factory;
        DeclarationContainer container = factory.packageOf(TypeAttributeDescriptors.class, "descriptors");
        // The getter signature string names the getter that this one-element array describes.
        descriptors = new PropertyRef[]{factory.property(new ReadOnlyPropertyRef(container, "annotationsAttribute", "getAnnotationsAttribute(Lorg/jetbrains/kotlin/types/TypeAttributes;)Lorg/jetbrains/kotlin/types/AnnotationsTypeAttribute;"))};
        AttributeRegistry registry = TypeAttributeSet.registry;
        ClassRef attributeClass = factory.classOf(AnnotationsAttribute.class);
        // The result is unused; the call fails early with NullPointerException if the registry is
        // null.
        registry.getClass();
        // The id is looked up by the attribute class's qualified name, so the accessor refers to
        // whatever slot the registry assigns that name.
        int w = registry.idFor(attributeClass.qualifiedName());
        spi = new AttributeAccessor(w);
    }
}
