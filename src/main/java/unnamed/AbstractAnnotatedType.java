/*
 * Base for annotated types with nullability. Nullability refinement is handed to the subclass's
 * withNullability, and toString renders the annotations, the constructor, any type arguments and a
 * nullable marker in that order.
 */
package unnamed;

import java.util.Iterator;

public abstract class AbstractAnnotatedType extends AbstractKotlinType implements AnnotatedType, FlexibleTypeMarker {

    @Override
    public AbstractKotlinType refineNullability(boolean p0) {
        // Refinement defers entirely to the subclass's withNullability with the same flag.
        return this.withNullability(p0);
    }

    // Renders as "[annotation] ... Constructor<args>?"
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator<AnnotationDescriptor> iterator = this.getAnnotations().iterator();
        while (iterator.hasNext()) {
            AnnotationDescriptor annotationDescriptor = iterator.next();
            sb.append("[").append(AnnotationRenderer.DEFAULT.renderAnnotation(annotationDescriptor, null)).append("] ");
        }
        sb.append(this.getConstructor());
        if (!this.getArguments().isEmpty()) {
            // Arguments are joined as <A, B>. An empty list skips this step, so a type without
            // arguments prints only its constructor.
            CollectionUtils.joinTo(this.getArguments(), sb, ", ", "<", ">", null, 112);
        }
        if (this.isMarkedNullable()) {
            sb.append("?");
        }
        return sb.toString();
    }

    public AbstractAnnotatedType withAnnotations(TypeAttributes annotations) {
        // Returns the same instance and ignores the given attributes, unless a subclass overrides
        // this.
        return this;
    }

    public abstract AbstractAnnotatedType withNullability(boolean nullable);
}
