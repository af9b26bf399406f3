/*
 * Represents a string literal value that compares and hashes by its text and sorts after or before
 * other value kinds by a fixed kind order. compareTo first separates node kinds using
 * ValueNode.orderOf, then orders strings of one kind by length and only then by characters. equals
 * and hashCode both depend only on the text, so they agree with each other.
 */
package unnamed;

import java.util.Arrays;

public final class StringLiteral extends ValueNode {
    public final String value;

    public StringLiteral(String str) {
        this.value = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class must match exactly, so even a subclass instance with the same text is not
        // equal.
        if (obj == null || StringLiteral.class != obj.getClass()) {
            return false;
        }
        return this.value.equals(((StringLiteral) obj).value);
    }

    @Override
    public final int hashCode() {
        // Mixing in the constant kind order changes nothing between two literals, but it keeps
        // literal hashes apart from a bare hash of the same array shape holding another kind's
        // order.
        return Arrays.hashCode(new Object[]{Integer.valueOf(ValueNode.orderOf((byte) 96)), this.value});
    }

    @Override
    public final String toString() {
        return MessageBuilder.concat(new StringBuilder("\""), this.value, "\"");
    }

    @Override
    public final int kindOrder() {
        return ValueNode.orderOf((byte) 96);
    }

    @Override
    public final int compareTo(Object obj) {
        ValueNode other = (ValueNode) obj;
        int kind = other.kindOrder();
        byte b = (byte) 96;
        int e = ValueNode.orderOf(b);
        if (e != kind) {
            // Nodes of different kinds are ordered only by their kind order, and their contents
            // are never looked at.
            return e - other.kindOrder();
        }
        // Equal kind order is taken to mean the other node is a StringLiteral; any other class
        // with the same order would fail this cast.
        String str = ((StringLiteral) other).value;
        String str2 = this.value;
        if (str2.length() != str.length()) {
            // Shorter text sorts first whatever its characters: "b" sorts before "aa" because 1 −
            // 2 is negative.
            return str2.length() - str.length();
        }
        // Equal lengths fall back to String.compareTo, so "ab" sorts before "ba".
        return str2.compareTo(str);
    }
}
