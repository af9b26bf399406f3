/*
 * Holds four repeated fields in a protobuf-lite style message: two primitive lists and two object
 * lists. Each field starts as a shared empty constant and is replaced by a modifiable copy the
 * first time elements are added. dynamicMethod answers numbered requests for a flag byte, the
 * schema, a new instance, a builder, the default instance and a lazily created parser. One default
 * instance is created and registered in static initializers, and newBuilder derives builders from
 * it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class GeneratedListMessage extends GeneratedLiteMessage implements LiteMessageOrBuilder {
    /**
     * Filled on first request in dynamicMethod; volatile so a thread that reads it without the
     * lock sees a fully built parser.
     */
    private static volatile ProtoParser parser;
    private static final GeneratedListMessage DEFAULT_INSTANCE;
	/**
	 * Starts as the shared empty constant; addAllFirstList swaps in a modifiable copy before
	 * appending.
	 */
	private PrimitiveProtoList firstList = PrimitiveArrayList.EMPTY;
    private PrimitiveProtoList secondList = PrimitiveArrayList.EMPTY;
    private ProtoList thirdList = EmptyProtoList.EMPTY;
	private ProtoList fourthList = EmptyProtoList.EMPTY;

    public GeneratedListMessage() {
    }

    /**
     * Returns the stored field itself, so callers see the same list the message holds.
     */
    public final List getFirstList() {
		return firstList;
	}

	public final int getFirstListCount() {
        return firstList.size();
	}

	public final List getSecondList() {
		return secondList;
	}

	public final int getSecondListCount() {
        return secondList.size();
	}

	public final ProtoList getThirdList() {
		return thirdList;
	}

	public final int getThirdListCount() {
        return thirdList.size();
	}

	public final ProtoList getFourthList() {
		return fourthList;
	}

	public final int getFourthListCount() {
        return fourthList.size();
	}

	public final void addAllFirstList(List list) {
		PrimitiveProtoList tmpList = firstList;
		if (!tmpList.isModifiable()) {
			// The copy gets capacity double the current size, e.g. 4 elements give capacity 8; an
			// empty list gives capacity 0.
			tmpList = tmpList.mutableCopyWithCapacity(tmpList.size() << 1);
            firstList = tmpList;
		}
		// Hands the incoming list and the now-modifiable field to AbstractLiteMessage.addAll.
		AbstractLiteMessage.addAll(list, firstList);
	}

	public final void clearFirstList() {
		// Reassigns the shared empty constant instead of clearing in place, so the next addAll
		// makes a fresh copy whenever that constant reports itself unmodifiable.
		firstList = PrimitiveArrayList.EMPTY;
	}

	public final void addAllSecondList(List list) {
		PrimitiveProtoList tmpList = secondList;
		if (!tmpList.isModifiable()) {
			tmpList = tmpList.mutableCopyWithCapacity(tmpList.size() << 1);
            secondList = tmpList;
		}
		AbstractLiteMessage.addAll(list, secondList);
	}

	public final void clearSecondList() {
		secondList = PrimitiveArrayList.EMPTY;
	}

	public final void addAllThirdList(ArrayList list) {
		ProtoList tmpList = thirdList;
		if (!tmpList.isModifiable()) {
			tmpList = tmpList.mutableCopyWithCapacity(tmpList.size() << 1);
            thirdList = tmpList;
		}
		AbstractLiteMessage.addAll(list, thirdList);
	}

	public final void clearThirdList() {
		thirdList = EmptyProtoList.EMPTY;
	}

	public final void addAllFourthList(List list) {
		ProtoList tmpList = fourthList;
		if (!tmpList.isModifiable()) {
			tmpList = tmpList.mutableCopyWithCapacity(tmpList.size() << 1);
            fourthList = tmpList;
		}
		AbstractLiteMessage.addAll(list, fourthList);
	}

	public final void clearFourthList() {
		fourthList = EmptyProtoList.EMPTY;
	}

	@Override
    public final Object dynamicMethod(int i) {
        // Request numbers are shifted down by one: i = 1 returns byte 1, i = 3 the schema, and so
        // on up to i = 7 for the parser; every other value, i = 2 included, throws
        // NullPointerException.
        switch (i - 1) {
            case 0: {
                return Byte.valueOf((byte) 1);
            }
            case 2: {
                var objectArr = new Object[]{"", "", "", ThirdListEntry.class, "", FourthListEntry.class};
                return new RawMessageSchema(DEFAULT_INSTANCE, "", objectArr);
            }
            case 3: {
                return new GeneratedListMessage();
            }
            case 4: {
                return new GeneratedListMessageBuilder(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 6: {
                ProtoParser parser = GeneratedListMessage.parser;
                if (parser != null) {
                    return parser;
                }
                // Locking and then reading again ensures that two threads racing on first use end
                // up storing and returning a single parser.
                synchronized (GeneratedListMessage.class) {
                    parser = GeneratedListMessage.parser;
                    if (parser == null) {
                        parser = new LazyProtoParser(DEFAULT_INSTANCE);
                        GeneratedListMessage.parser = parser;
                    }
                }
                return parser;
            }
            default: {
                throw new NullPointerException();
            }
        }
    }

    static {
        DEFAULT_INSTANCE = new GeneratedListMessage();
    }

    public static GeneratedListMessageBuilder newBuilder() {
        // createBuilder is called on the default instance, and its result must be a
        // GeneratedListMessageBuilder or the cast throws ClassCastException.
        return (GeneratedListMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GeneratedListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE is already assigned when
        // it is registered.
        GeneratedLiteMessage.registerDefaultInstance(GeneratedListMessage.class, DEFAULT_INSTANCE);
    }
}
