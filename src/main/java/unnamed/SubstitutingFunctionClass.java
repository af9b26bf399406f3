/*
 * Function declaration whose substituted copies take their parameter names from the parameter
 * types. Each instance is an operator with stable names off, and createSubstitutedCopy passes the
 * suspend flag on to every copy. substitute first runs the inherited substitution. If any
 * parameter type yields a name, it renames the parameters and runs the inherited substitution
 * again with the new list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SubstitutingFunctionClass extends SimpleFunctionBase {
    public SubstitutingFunctionClass(DeclarationContainer owner, SubstitutingFunctionClass original, int kind, boolean isSuspend) {
        super(owner, original, AnnotationGroup.EMPTY, FunctionNames.DEFAULT_NAME, kind, ValueSource2.NONE);
        operatorFlag = true;
        suspendFlag = isSuspend;
        stableNamesFlag = false;
    }

    @Override
    public final boolean isTailrec() {
        return false;
    }

    @Override
    public final schema_site_navigation createSubstitutedCopy(int kind, Identifier identifier, DeclarationContainer newOwner, CallableDeclaration newParameterDescriptor, SymbolName name, ValueSource2 source) {
        // Uses only the new owner, the descriptor cast as the original, the kind and this
        // instance's suspend flag; identifier, name and source are ignored.
        return new SubstitutingFunctionClass(newOwner, (SubstitutingFunctionClass) newParameterDescriptor, kind, suspendFlag);
    }

    @Override
    public final schema_site_navigation substitute(CopyBuilder substitutor) {
        SubstitutingFunctionClass substituted = (SubstitutingFunctionClass) super.substitute(substitutor);
        schema_site_navigation result = substituted;
        // A null from the inherited substitution is returned as is.
        if (result == null) {
            return null;
        }
        List parameters = result.getParameters();
        if (!parameters.isEmpty()) {
            // Nothing to rename when no parameter type carries a name
            Iterator iterator = parameters.iterator();
            // Returns the copy unchanged once every type has been checked without a name. The
            // first type that yields a name leaves the loop for renaming.
            do {
                if (!iterator.hasNext()) {
                    return result;
                }
            } while (TextPainterBase.parameterNameOf(((ValueParameter) iterator.next()).getType()) == null);
            Iterable typedParameters = result.getParameters();
            // Holds one entry per parameter, in order, with null where the type yields no name.
            ArrayList parameterNames = new ArrayList<>(CollectionMapper.sizeOrDefault(typedParameters, 10));
            for (ValueParameter parameter : (Iterable<ValueParameter>) typedParameters) {
                parameterNames.add(TextPainterBase.parameterNameOf(parameter.getType()));
            }
            // Offset lines up a parameter's index with the names list. When both come from the
            // same parameters it is 0; a nonzero offset skips the match check below.
            int offset = result.getParameters().size() - parameterNames.size();
            if (offset == 0) {
                // Keep the copy as it is when every name already matches
                ArrayList pairs = CollectionUtils.zip(parameterNames, result.getParameters());
                if (pairs.isEmpty()) {
                    return result;
                }
                // The loop returns the copy only while every name equals its parameter's name. For
                // example, names [x, y] against parameters (x, z) stop at the second pair and go
                // on to renaming.
                Iterator pairIterator = pairs.iterator();
                ColorStop pair;
                do {
                    if (!pairIterator.hasNext()) {
                        return result;
                    }
                    pair = (ColorStop) pairIterator.next();
                } while (ObjectEquality.areEqual((SymbolName) pair.first, ((ValueParameter) pair.second).getName()));
            }
            Iterable sourceParameters = result.getParameters();
            ArrayList renamedParameters = new ArrayList<>(CollectionMapper.sizeOrDefault(sourceParameters, 10));
            for (ValueParameter parameter : (Iterable<ValueParameter>) sourceParameters) {
                SymbolName name = parameter.getName();
                int index = parameter.getIndex();
                // With offset 0, the parameter at index 2 takes parameterNames[2] when it is
                // non-null. A null entry or a negative nameIndex keeps the current name.
                int nameIndex = index - offset;
                if (nameIndex >= 0) {
                    SymbolName typeName = (SymbolName) parameterNames.get(nameIndex);
                    if (typeName != null) {
                        name = typeName;
                    }
                }
                // Each copy belongs to the substituted declaration and keeps its index from
                // getIndex, not its list position.
                renamedParameters.add(parameter.copyFor(substituted, name, index));
            }
            CopyBuilder builder = result.newCopyBuilder(SubstitutionTable.EMPTY);
            // Set when any type yields no name, and stored on the builder as synthesizedNames.
            boolean hasMissingName = false;
            if (!parameterNames.isEmpty()) {
                Iterator nameIterator = parameterNames.iterator();
                while (nameIterator.hasNext()) {
                    if ((SymbolName) nameIterator.next() == null) {
                        hasMissingName = true;
                        break;
                    }
                }
            }
            builder.synthesizedNames = hasMissingName;
            builder.parameters = renamedParameters;
            builder.original = substituted.originalDeclaration();
            // Goes through superSubstitute because calling substitute here would re-enter this
            // override. The second pass keeps the original declaration from the first.
            result = ((SubstitutingFunctionClass) result).superSubstitute(builder);
        }
        return result;
    }

    @Override
    public final boolean isExternal() {
        return false;
    }

    @Override
    public final boolean isInline() {
        return false;
    }

    // Lets the substituted copy run the inherited substitution on itself.
    private schema_site_navigation superSubstitute(CopyBuilder builder) {
        return super.substitute(builder);
    }
}
