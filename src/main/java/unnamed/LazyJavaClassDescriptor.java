/*
 * Describes a Java class lazily. The constructor reads the JavaClassSource flags once to fix class
 * kind, modality, visibility and inner-ness. It also sets up the member, static, inner and
 * companion scopes and the annotations, while both type-parameter values are held as lambdas
 * computed on demand. Constructors and declared type parameters come from invoking lazy functions.
 * Sealed subclasses are resolved from the permitted types only when modality is 2. Expect, actual,
 * inline, value, fun and external are always false, and no companion object is returned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class LazyJavaClassDescriptor extends AbstractClassModel implements JavaClassModel {
    public static final Set OBJECT_METHOD_NAMES = ArrayJoiner.toSet(new String[]{"equals", "hashCode", "getClass", "wait", "notify", "notifyAll", "toString"});
    public final JavaClassSource javaClass;
    public final ClassModel outerClass;
    public final int modality;
    public final VisibilityKind visibilityFlag;
    public final boolean hasStaticContext;
    public final ClassSourceElement sourceElement;
    public final ClassMemberIndex memberScope;
    public final ScopeHolder companionScopeHolder;
    public final InnerScope innerScope;
    public final ClassMemberScope staticScope;
    public final LazyAnnotations annotations;
    public final LazyFunction declaredTypeParameters;
    public final LazyPackageCache context;
    public final LazyPackageCache outerContext;
    public final SerializerDescriptor typeParameters;
    public final int classKind;

    public LazyJavaClassDescriptor(LazyPackageCache outerContext, DeclarationModel containingDeclaration, JavaClassSource javaClass, ClassModel outerClassModel) {
        // The superclass gets the outer context's descriptor owner. Everything below uses the
        // child context created next.
        super(((ContextComponents) outerContext.components).descriptorOwner, containingDeclaration, javaClass.getName(), new SourceInfo((Value) javaClass));
        this.outerContext = outerContext;
        this.javaClass = javaClass;
        this.outerClass = outerClassModel;
        // Child context for this class. Its components, type resolver and descriptor owner feed
        // the scopes, annotations, lazy values and sealed-subclass resolution.
        LazyPackageCache lazyPackageCacheD = LazyContexts.childContext(outerContext, this, javaClass, 4);
        this.context = lazyPackageCacheD;
        DescriptorOwner descriptorOwner = ((ContextComponents) lazyPackageCacheD.components).descriptorOwner;
        ClassModelLambda typeParametersLambda = new ClassModelLambda(this, (byte) 2);
        this.typeParameters = new SerializerDescriptor(typeParametersLambda);
        // The annotation check comes first because a Java annotation type is also an interface.
        // The mapping is: annotation type 5, interface 2, enum 3, anything else 1.
        this.classKind = javaClass.isAnnotationType() ? 5 : javaClass.isInterface() ? 2 : javaClass.isEnum() ? 3 : 1;
        // 1, 2, 3, 4: the class's modality from its flags
        this.modality = (javaClass.isAnnotationType() || javaClass.isEnum()) ? 1 : javaClass.isSealed() ? 2 : (javaClass.isSealed() || javaClass.isAbstract() || javaClass.isInterface()) ? 4 : javaClass.isFinal() ? 1 : 3;
        this.visibilityFlag = javaClass.getVisibility();
        // True only for a nested class that is not static. isInner returns this same value.
        this.hasStaticContext = (javaClass.getOuterClass() == null || javaClass.isStatic()) ? false : true;
        this.sourceElement = new ClassSourceElement(this);
        // The member index is told whether an outer class model was supplied.
        this.memberScope = new ClassMemberIndex(lazyPackageCacheD, this, javaClass, outerClassModel != null, null);
        ScopeLambda scopeLambda = new ScopeLambda((byte) 15, this);
        // The companion scope holder builds its scope through a factory lambda, which getThisScope
        // invokes after checking the owner.
        this.companionScopeHolder = new ScopeHolder(this, descriptorOwner, scopeLambda, TypeRefiners.DEFAULT);
        this.innerScope = new InnerScope(this.memberScope);
        this.staticScope = new ClassMemberScope(lazyPackageCacheD, javaClass, this);
        this.annotations = ParcelWriter.resolveAnnotations(lazyPackageCacheD, javaClass);
        ClassModelLambda declaredTypeParametersLambda = new ClassModelLambda(this, (byte) 1);
        // Declared type parameters are computed on demand through the child context's descriptor
        // owner when getDeclaredTypeParameters invokes this value.
        this.declaredTypeParameters = new StoredLazyValue(descriptorOwner, declaredTypeParametersLambda);
    }

    @Override
    public final CompanionModel getCompanionObjectDescriptor() {
        return null;
    }

    @Override
    public final Collection getConstructors() {
        // Constructors come from the member index's lazy constructors function, cast to a List.
        return (List) this.memberScope.constructors.invoke();
    }

    @Override
    public final Visitable getAnnotations() {
        return this.annotations;
    }

    @Override
    public final int getClassKind() {
        return this.classKind;
    }

    @Override
    public final SourceRef getSourceElement() {
        return this.sourceElement;
    }

    public final ClassMemberIndex getSpecializedMemberScope() {
        // Narrows the superclass's member scope to ClassMemberIndex, and the cast fails if the
        // superclass returns a different scope type.
        return (ClassMemberIndex) super.getMemberScope();
    }

    @Override
    public final ScopeModel getStaticScopeOfInterest() {
        return this.staticScope;
    }

    @Override
    public final ScopeModel getThisScope() {
        ScopeHolder holder = this.companionScopeHolder;
        DescriptorNaming.checkOwner(holder.module);
        return (ClassMemberIndex) (ScopeModel) holder.scopeFactory.invoke();
    }

    @Override
    public final ValueClassInfo getValueClassRepresentation() {
        return null;
    }

    @Override
    public final VisibilityModel getVisibility() {
        VisibilityKind visibilityKind = this.visibilityFlag;
        // A DEFAULT flag on a top-level class yields JavaVisibilities.DEFAULT. A nested class with
        // that flag, and any other flag, goes through VisibilityMapper.
        return (ObjectEquality.areEqual(visibilityKind, VisibilityConstants.DEFAULT) && this.javaClass.getOuterClass() == null) ? JavaVisibilities.DEFAULT : VisibilityMapper.toModel(visibilityKind);
    }

    @Override
    public final ScopeModel getMemberScope() {
        return (ClassMemberIndex) super.getMemberScope();
    }

    @Override
    public final boolean hasStaticContextFlag() {
        return this.hasStaticContext;
    }

    @Override
    public final ScopeModel getInnerScope() {
        return this.innerScope;
    }

    @Override
    public final boolean isActual() {
        return false;
    }

    @Override
    public final boolean isExpect() {
        return false;
    }

    @Override
    public final boolean isExternal() {
        return false;
    }

    @Override
    public final boolean isFun() {
        return false;
    }

    @Override
    public final boolean isInline() {
        return false;
    }

    @Override
    public final boolean isInner() {
        return this.hasStaticContext;
    }

    @Override
    public final boolean isValueClass() {
        return false;
    }

    @Override
    public final List getDeclaredTypeParameters() {
        return (List) this.declaredTypeParameters.invoke();
    }

    @Override
    public final int getModality() {
        return this.modality;
    }

    @Override
    public final Collection getSealedSubclasses() {
        // From the constructor, modality 2 means the class is sealed and is neither an annotation
        // type nor an enum. Every other class gets the empty collection.
        if (this.modality != 2) {
            return EmptyCollection.INSTANCE;
        }
        TypeAttributes options = FlowStateKt.typeAttributes(2, false, null, 7);
        Iterable permittedTypes = (Iterable) this.javaClass.getPermittedTypes();
        ArrayList arrayList = new ArrayList();
        for (JavaTypeRef typeRef : (Iterable<JavaTypeRef>) permittedTypes) {
            // Each permitted type is resolved with the child context's type resolver. Its type
            // constructor's declaration is kept only when it is a ClassModel, and other
            // classifiers are dropped.
            ClassifierModel classifier = ((TypeResolver) this.context.typeResolver).resolve(typeRef, options).typeConstructor().declaration();
            ClassModel subclass = null;
            if (classifier instanceof ClassModel) {
                subclass = (ClassModel) classifier;
            }
            if (subclass != null) {
                arrayList.add(subclass);
            }
        }
        // The collected subclasses come back sorted by the kind-9 MergedLambda comparator, not in
        // permitted-type order.
        return CollectionUtils.sortedWith(arrayList, new MergedLambda((byte) 9));
    }

    @Override
    public final String toString() {
        return "Lazy Java class " + DescriptorNaming.fullName(this);
    }
}
