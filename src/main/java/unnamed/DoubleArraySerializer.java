/*
 * Serializes double arrays on top of ArraySerializerBase: encoding writes the elements one by one,
 * and decoding reads each element into a growable DoubleArrayBuilder that can start from an
 * existing array.
 */
package unnamed;

public final class DoubleArraySerializer extends ArraySerializerBase {
    /**
     * Shared instance whose element descriptor is DoubleDescriptor.
     */
    public static final DoubleArraySerializer INSTANCE = new DoubleArraySerializer(DoubleDescriptor.INSTANCE);

    @Override
    public final int sizeOf(Object object) {
        return ((double[])object).length;
    }

    @Override
    public final void writeElement(CompositeDecoder compositeDecoder, int index, Object object) {
        DoubleArrayBuilder builder = (DoubleArrayBuilder)object;
        // Despite its name this method decodes: it reads the element at index and stores it at the
        // builder's current position, which then advances by one.
        double value = compositeDecoder.decodeDoubleElement(descriptor, index);
        Preconditions2.ensureCapacity(builder);
        builder.buffer[builder.position++] = value;
    }

    @Override
    public final Object toBuilder(Object object) {
        double[] array = (double[])object;
        DoubleArrayBuilder doubleArrayBuilder = new DoubleArrayBuilder();
        doubleArrayBuilder.buffer = array;
        // Setting position to the array length makes later decoded elements land after the
        // existing values instead of overwriting them.
        doubleArrayBuilder.position = array.length;
        doubleArrayBuilder.ensureCapacity(10);
        return doubleArrayBuilder;
    }

    @Override
    public final Object empty() {
        return new double[0];
    }

    @Override
    public final void writeAll(CompositeEncoder compositeEncoder, Object object, int size) {
        double[] array = (double[])object;
        // Only the first size elements are written; a size larger than the array length throws
        // ArrayIndexOutOfBoundsException.
        for (int index = 0; index < size; index++) {
            compositeEncoder.encodeDoubleElement(descriptor, index, array[index]);
        }
    }

    public DoubleArraySerializer(KSerializer kSerializer) {
        super(kSerializer);
    }
}
