/*
 * Holds a protobuf-lite message with a key, a label, long, float and double values, and a repeated
 * list of nested messages of the same type. Presence of each singular field is tracked by one bit
 * in bitField0_, which setters set, clear methods reset, and has methods test. The repeated list
 * starts as a shared empty list and is replaced by a growable copy before its first change.
 * dynamicMethod is the dispatch point the protobuf runtime uses to obtain builders, the default
 * instance and a parser.
 */
package unnamed;

import java.util.ArrayList;

public final class TypedValueMessage extends LiteMessage implements LiteMessageView {
    /**
     * Created and registered in the static block before any instance is used, and reused as the
     * prototype for builders and defaults.
     */
    private static final TypedValueMessage DEFAULT_INSTANCE;
    /**
     * volatile so a parser published by one thread under the lock is seen fully built by others
     * reading outside it.
     */
    private static volatile ProtoParser PARSER;
    /**
     * Presence bits: 1 key, 2 label, 4 long, 8 float, 16 double. A value of 5 means key and long
     * are set and the others are not.
     */
    private int bitField0_;
    private double doubleValue_;
    private float float_;
    private String key_ = "";
    private long long_;
    private String label_ = "";
    private ProtoList values_ = EmptyProtoList.EMPTY;

    static {
        TypedValueMessage defaultInstance = new TypedValueMessage();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefault(TypedValueMessage.class, defaultInstance);
    }

    /**
     * Builders come from the default instance, so each starts empty.
     */
    public static TypedValueBuilder newBuilder() {
        return (TypedValueBuilder) DEFAULT_INSTANCE.newBuilderInstance();
    }

    public final double getDouble() {
        return this.doubleValue_;
    }

    public final float getFloat() {
        return this.float_;
    }

    public final String getKey() {
        return this.key_;
    }

    public final String getLabel() {
        return this.label_;
    }

    public final long getLong() {
        return this.long_;
    }

    public final ProtoList getValuesList() {
        return this.values_;
    }

    public final int getValuesCount() {
        // Counts only the repeated list; the singular fields do not affect it.
        return this.values_.size();
    }

    public final boolean hasDouble() {
        if ((this.bitField0_ & 16) != 0) {
            return true;
        }
        return false;
    }

    public final boolean hasFloat() {
        if ((this.bitField0_ & 8) != 0) {
            return true;
        }
        return false;
    }

    public final boolean hasKey() {
        if ((this.bitField0_ & 1) != 0) {
            return true;
        }
        return false;
    }

    public final boolean hasLabel() {
        if ((this.bitField0_ & 2) != 0) {
            return true;
        }
        return false;
    }

    public final boolean hasLong() {
        if ((this.bitField0_ & 4) != 0) {
            return true;
        }
        return false;
    }

    public final void setKey(String key) {
        // Fails with NullPointerException on null before the presence bit is touched, so a
        // rejected call leaves the message unchanged.
        key.getClass();
        this.bitField0_ |= 1;
        this.key_ = key;
    }

    public final void setLabel(String label) {
        label.getClass();
        this.bitField0_ |= 2;
        this.label_ = label;
    }

    public final void clearLabel() {
        // Clearing drops the bit and copies the default instance's label, so has and get both
        // match a never-set message.
        this.bitField0_ &= ~2;
        this.label_ = DEFAULT_INSTANCE.label_;
    }

    public final void setLong(long value) {
        this.bitField0_ |= 4;
        this.long_ = value;
    }

    public final void clearLong() {
        // Clearing both drops bit 4 and zeroes the value, so a later getLong reads 0.
        this.bitField0_ &= ~4;
        this.long_ = 0L;
    }

    public final void setDouble(double value) {
        this.bitField0_ |= 16;
        this.doubleValue_ = value;
    }

    public final void clearDouble() {
        this.bitField0_ &= ~16;
        this.doubleValue_ = 0.0;
    }

    public final void addValue(TypedValueMessage value) {
        ProtoList values = this.values_;
        // The shared empty list and any frozen list cannot be changed, so a copy with twice the
        // current size is put in first: a list of 3 becomes one sized for 6.
        if (!values.isModifiable()) {
            this.values_ = values.withCapacity(values.size() << 1);
        }
        this.values_.add(value);
    }

    public final void addAllValues(ArrayList list) {
        ProtoList values = this.values_;
        if (!values.isModifiable()) {
            this.values_ = values.withCapacity(values.size() << 1);
        }
        // The same copy-before-write step as in addValue runs first, then all elements of the list
        // are appended at once.
        LiteBuilderHelpers.addAll(list, this.values_);
    }

    public final void clearValues() {
        // Points back at the shared empty list instead of emptying the current one, so a list
        // handed out earlier by getValuesList keeps its contents.
        this.values_ = EmptyProtoList.EMPTY;
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (i - 1) {
            case 0:
                // The result for i = 1 is the constant byte 1.
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", TypedValueMessage.class});
            case 3:
                return new TypedValueMessage();
            case 4:
                return new TypedValueBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked creation: the unsynchronised read returns the parser when it
                // already exists, and the second read inside the lock stops two threads from each
                // creating one.
                ProtoParser protoParser = PARSER;
                if (protoParser == null) {
                    synchronized (TypedValueMessage.class) {
                        protoParser = PARSER;
                        if (protoParser == null) {
                            protoParser = new LazyProtoParser(DEFAULT_INSTANCE);
                            PARSER = protoParser;
                        }
                    }
                }
                return protoParser;
            default:
                throw null;
        }
    }
}
