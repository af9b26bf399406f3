/*
 * Implements a mutable property reference by delegating to a reflected property that is built
 * lazily. computeReflected asks the reflection factory for it, the getter, setter and delegate
 * calls are passed to that object, and invoking the property reads its value.
 */
package unnamed;

public abstract class ReflectiveProperty extends ReflectiveBase implements PropertySetter {
   @Override
   public ReflectedCallable computeReflected() {
      return ReflectionSupport.factory.mutableProperty(this);
   }

   @Override
   public DelegatedProperty.Getter getGetter() {
      // Relies on getReflected returning a PropertySetter, which computeReflected provides.
      return ((PropertySetter)this.getReflected()).getGetter();
   }

   @Override
   public PropertySetter.Setter getSetter() {
      return ((PropertySetter)this.getReflected()).getSetter();
   }

   @Override
   public Object getDelegate(Object owner) {
      return ((PropertySetter)this.getReflected()).getDelegate(owner);
   }

   @Override
   public Object invoke(Object receiver) {
      // Calling the property as a function reads its value for the receiver.
      return this.get(receiver);
   }

   public ReflectiveProperty(Object receiver, Class owner, String name, String signature, int flags) {
      super(receiver, owner, name, signature, flags);
   }
}
