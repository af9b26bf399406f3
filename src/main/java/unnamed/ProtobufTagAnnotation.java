/*
 * Runtime instance of the ProtoTag annotation that carries a given tag and always reports the
 * default int encoding, so the annotation value can be built in code. The equality, hashing and
 * text methods all work from those same two values.
 */
package unnamed;

public final class ProtobufTagAnnotation implements ProtoTag {
    public final byte tag;

    public ProtobufTagAnnotation(int i) {
        // The tag is narrowed to a byte, so values outside -128..127 wrap, e.g. 300 becomes 44.
        this.tag = (byte) i;
    }

    @Override // java.lang.annotation.Annotation
    public final Class annotationType() {
        return ProtoTag.class;
    }

    @Override // java.lang.annotation.Annotation
    public final boolean equals(Object obj) {
        // Any ProtoTag counts as equal, not only this class, when its tag matches and its encoding
        // is DEFAULT.
        if (this != obj) {
            if (!(obj instanceof ProtoTag)) {
                return false;
            }
            ProtoTag other = (ProtoTag) obj;
            if (this.tag != other.tag() || !IntEncodingMode.DEFAULT.equals(other.intEncoding())) {
                return false;
            }
        }
        return true;
    }

    @Override // unnamed.ProtoTag
    public final IntEncodingMode intEncoding() {
        return IntEncodingMode.DEFAULT;
    }

    @Override // unnamed.ProtoTag
    public final int tag() {
        return this.tag;
    }

    @Override // java.lang.annotation.Annotation
    public final int hashCode() {
        // The tag and the encoding's hash are each XORed with a fixed constant and then added.
        return (this.tag ^ 14552422) + (IntEncodingMode.DEFAULT.hashCode() ^ 2041407134);
    }

    @Override // java.lang.annotation.Annotation
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + ((int) this.tag) + "intEncoding=" + IntEncodingMode.DEFAULT + ")";
    }
}
