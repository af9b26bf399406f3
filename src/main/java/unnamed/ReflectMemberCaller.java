/*
 * Base for callers of a reflected member that keeps its return type and the list of argument types
 * a call takes. For instance members the receiver class is prepended to that list, and
 * checkReceiver requires the first argument to be a non-null instance of the member's declaring
 * class.
 */
package unnamed;

import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class ReflectMemberCaller implements MemberCaller {
    public final Member member;
    public final List parameterTypes;
    public final Type returnType;
    public final Class receiverClass;

    public ReflectMemberCaller(Member member, Type returnType, Class receiverClass, Type[] parameterTypes) {
        List list;
        this.member = member;
        this.returnType = returnType;
        this.receiverClass = receiverClass;
        // For example, an instance method on Foo taking (String, int) yields [Foo, String, int],
        // while a null receiverClass yields just [String, int].
        if (receiverClass != null) {
            TypeArrayBuilder builder = new TypeArrayBuilder(2);
            builder.add(receiverClass);
            builder.addAll(parameterTypes);
            ArrayList arrayList = builder.items;
            Type[] typeArr = (Type[]) arrayList.toArray(new Type[arrayList.size()]);
            list = CollectionIterationHelper.toList(typeArr);
        } else {
            list = ArrayJoiner.asList(parameterTypes);
        }
        this.parameterTypes = list;
    }

    public final void checkReceiver(Object obj) {
        Member member = this.member;
        if (obj == null || !member.getDeclaringClass().isInstance(obj)) {
            ExceptionHelpers.throwIllegalArgument("An object member requires the object instance passed as the first argument.");
        }
    }

    @Override
    public final Member getMember() {
        return this.member;
    }

    @Override
    public final Type getReturnType() {
        return this.returnType;
    }

    @Override
    public final List getParameterTypes() {
        return this.parameterTypes;
    }

    /**
     * Delegates to AccessFlags.invoke with this caller and the given arguments.
     */
    public void invokeWithArgs(Object[] args) {
        AccessFlags.invoke(this, args);
    }
}
