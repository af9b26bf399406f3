package unnamed;

public interface ObjectConverter extends TypedConverter<Object, Object> {
}
