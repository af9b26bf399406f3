/*
 * Property reference whose get obtains the value by calling the reference's getter.
 */
package unnamed;

public class PropertyValueGetter extends PropertyRef {
    public PropertyValueGetter(Object obj, Class cls, String str, String str2, int i) {
        super(obj, cls, str, str2, i);
    }

    @Override
    public Object get() {
        return getGetter().call();
    }
}
