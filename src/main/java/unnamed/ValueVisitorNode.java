/*
 * Holds two optional values, each with its own list of visitors, and the FieldMapper that applies
 * them. apply passes the first and then the second non-null value, each with its list, to
 * applyTargets, while accept unregisters this node from the delegate.
 */
package unnamed;

import java.util.ArrayList;

public final class ValueVisitorNode extends ValueVisitable {
    public final Object firstValue;
    public final ArrayList firstVisitors;

    public final FieldMapper owner;
    public final Object secondValue;
    public final ArrayList secondVisitors;

    public ValueVisitorNode(FieldMapper fieldMapper, Object obj, ArrayList arrayList, Object obj2, ArrayList arrayList2) {
        this.owner = fieldMapper;
        this.firstValue = obj;
        this.firstVisitors = arrayList;
        this.secondValue = obj2;
        this.secondVisitors = arrayList2;
    }

    @Override // unnamed.ValueVisitable
    public final void apply(VisitorDelegate visitorDelegate) {
        FieldMapper fieldMapper = this.owner;
        Object obj = this.firstValue;
        // A null value skips its pair, leaving its visitor list unused.
        if (obj != null) {
            fieldMapper.applyTargets(obj, this.firstVisitors, null);
        }
        Object obj2 = this.secondValue;
        if (obj2 != null) {
            fieldMapper.applyTargets(obj2, this.secondVisitors, null);
        }
    }

    @Override // unnamed.ValueVisitable
    public final void accept(VisitorDelegate visitorDelegate) {
        visitorDelegate.unregister(this);
    }
}
