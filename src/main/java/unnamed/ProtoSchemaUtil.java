/*
 * Protobuf helpers. The static block looks up optional library classes by name, and
 * mergeUnknownFields appends one message's unknown-field entries to another's. Any lookup or
 * construction failure is swallowed, which leaves GENERATED_MESSAGE_CLASS or UNKNOWN_FIELD_SCHEMA
 * null, so callers must check them. UNKNOWN_FIELD_SCHEMA_LITE is always set.
 */
package unnamed;

import java.util.Arrays;

public abstract class ProtoSchemaUtil {
    public static final Class GENERATED_MESSAGE_CLASS;
    public static final UnknownFieldHandler UNKNOWN_FIELD_SCHEMA;
    public static final UnknownFieldHandler UNKNOWN_FIELD_SCHEMA_LITE;

    static {
        Class<?> cls;
        UnknownFieldHandler schema = null;
        try {
            cls = Class.forName("com.google.protobuf.GeneratedMessage");
        } catch (Throwable ignored) {
            cls = null;
        }
        GENERATED_MESSAGE_CLASS = cls;
        Class<?> schemaClass = null;
        try {
            schemaClass = Class.forName("com.google.protobuf.UnknownFieldSetSchema");
        } catch (Throwable ignored) {
        }
        if (schemaClass != null) {
            try {
                schema = (UnknownFieldHandler) schemaClass.getConstructor(null).newInstance(null);
            } catch (Throwable ignored) {
            }
        }
        UNKNOWN_FIELD_SCHEMA = schema;
        UNKNOWN_FIELD_SCHEMA_LITE = new UnknownFieldHandler();
    }

    public static void mergeUnknownFields(UnknownFieldHandler unknownFieldSchema, Object target, Object source) {
        ProtoMessageBase message = (ProtoMessageBase) target;
        UnknownFields fields = message.unknownFields;
        UnknownFields otherFields = ((ProtoMessageBase) source).unknownFields;
        UnknownFields empty = UnknownFields.EMPTY;

        // When the source holds the empty fields, the target keeps the fields it had.
        if (!empty.equals(otherFields)) {
            // When the target still holds the empty fields, new arrays sized to the combined count
            // are built, with target entries first and source entries after, so the shared EMPTY
            // instance is never written to.
            if (empty.equals(fields)) {
                int total = fields.count + otherFields.count;
                int[] tags = Arrays.copyOf(fields.tags, total);
                System.arraycopy(otherFields.tags, 0, tags, fields.count, otherFields.count);
                Object[] objects = Arrays.copyOf(fields.objects, total);
                System.arraycopy(otherFields.objects, 0, objects, fields.count, otherFields.count);
                fields = new UnknownFields(total, tags, objects, true);
            } else {
                if (!otherFields.equals(empty)) {
                    // A target whose fields are not mutable triggers UnknownIndexThrower.fail, and
                    // the method returns before touching the message.
                    if (!fields.mutable) {
                        UnknownIndexThrower.fail();
                        return;
                    } else {
                        // Otherwise the arrays grow in place. A target with 2 entries and a source
                        // with 3 end up with 5, with the source entries at positions 2 to 4.
                        int total = fields.count + otherFields.count;
                        fields.ensureCapacity(total);
                        System.arraycopy(otherFields.tags, 0, fields.tags, fields.count, otherFields.count);
                        System.arraycopy(otherFields.objects, 0, fields.objects, fields.count, otherFields.count);
                        fields.count = total;
                    }
                }
            }
        }

        message.unknownFields = fields;
    }

    /**
     * Equality that accepts nulls: two nulls are equal, a null first argument equals only null,
     * and otherwise a.equals(b) decides.
     */
    public static boolean safeEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        return a != null && a.equals(b);
    }
}
