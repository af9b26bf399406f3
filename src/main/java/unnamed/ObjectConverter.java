package unnamed;

/**
 * Specializes Converter3 to Object for both type arguments and adds no members.
 */
public interface ObjectConverter extends Converter3<Object, Object> {}
