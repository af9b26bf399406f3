/*
 * Describes a database index by name, uniqueness, column list and per-column order list, and
 * defines equality and hashing in which all names starting with "index_" count as equal. The
 * constructor normalises an empty order list to one entry per column, so that two indexes over the
 * same columns compare equal whether or not orders were given. equals and hashCode apply the same
 * name rule, which keeps instances usable as hash keys.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class IndexInfo {
    public final List columns;
    public final String name;
    /**
     * Not final because the constructor assigns it twice; the second assignment, after
     * normalisation, is the value that stays.
     */
    public List orders;
    public final boolean unique;

    public IndexInfo(String str, List list, List list2, boolean z) {
        this.name = str;
        this.unique = z;
        this.columns = list;
        this.orders = list2;
        // With no orders given, an empty-string order is created for each column: 3 columns yield
        // a list of 3 entries. The list passed in is left as it is, and a new list replaces it.
        if (list2.isEmpty()) {
            int size = list.size();
            list2 = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                list2.add("");
            }
        }
        this.orders = list2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IndexInfo)) {
            return false;
        }
        IndexInfo indexInfo = (IndexInfo) obj;
        // Uniqueness, columns and orders have to match before names are compared at all.
        if (this.unique == indexInfo.unique && ObjectEquality.areEqual(this.columns, indexInfo.columns) && ObjectEquality.areEqual(this.orders, indexInfo.orders)) {
            String thisName = this.name;
            boolean generatedName = IntParsing.startsWith(thisName, "index_", false);
            String otherName = indexInfo.name;
            // If this name starts with "index_", any other name with that prefix matches, so
            // "index_a" equals "index_b". Otherwise the names must be exactly equal, and "index_a"
            // does not equal a plain "a".
            if (generatedName) {
                return IntParsing.startsWith(otherName, "index_", false);
            }
            return thisName.equals(otherName);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode;
        String str = this.name;
        // Every "index_" name hashes to the same constant, because equals treats all such names as
        // one. Hashing the actual text would give equal objects different hashes.
        if (IntParsing.startsWith(str, "index_", false)) {
            hashCode = -1184239155;
        } else {
            hashCode = str.hashCode();
        }
        // The name hash and the uniqueness bit are folded in with factor 31, the columns are
        // combined through FloatHashCombiner, and the orders hash is added last.
        return this.orders.hashCode() + FloatHashCombiner.combine(this.columns, ((hashCode * 31) + (this.unique ? 1 : 0)) * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Index{name='");
        sb.append(this.name);
        sb.append("', unique=");
        sb.append(this.unique);
        sb.append(", columns=");
        sb.append(this.columns);
        sb.append(", orders=");
        // CountFormatter.appendTail takes over appending the orders and the closing quote-brace
        // and returns the finished string.
        return CountFormatter.appendTail(sb, "'}", this.orders);
    }
}
