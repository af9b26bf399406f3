/*
 * Reads the elements of one JSON array lazily, decoding each one with the supplied Deserializer as
 * it is requested. hasNext looks at the next token without consuming an element, while next
 * consumes the separating comma and decodes one value through a new JsonStreamDecoder on the
 * shared lexer. The two flags record position: first suppresses the comma before the first
 * element, and finished is set once the closing token is consumed. The iterator is read-only.
 */
package unnamed;

import java.util.Iterator;

public final class JsonArrayIterator implements Iterator, PathIterator {
    /**
     * True until the first next call. The opening of the array is expected to have been consumed
     * before iteration starts.
     */
    public boolean first = true;
    public boolean finished = false;
    public final Deserializer serializer;
    public final JsonLexer stream;
    public final JsonFormat typeFactory;

    public JsonArrayIterator(JsonFormat format, JsonLexer lexer, Deserializer deserializer) {
        this.typeFactory = format;
        this.stream = lexer;
        this.serializer = deserializer;
    }

    // Token 9 closes the array, 10 is the end of input, 8 opens a new array.
    @Override
    public final boolean hasNext() {
        // Once the closing token has been consumed, every later call answers false without
        // touching the lexer.
        if (this.finished) {
            return false;
        }
        BaseJsonLexer lexer = this.stream;
        if (lexer.peekToken() == 9) {
            this.finished = true;
            // Consuming the closing token is a one-time step, and the finished flag keeps it from
            // running again.
            lexer.consumeToken((byte) 9);
            if (lexer.peekToken() != 10) {
                // A second array right after the first is reported as an error instead of being
                // read as more elements.
                if (lexer.peekToken() == 8) {
                    BaseJsonLexer.fail(lexer, "There is a start of the new array after the one parsed to sequence. ARRAY_WRAPPED mode doesn't merge consecutive arrays.\nIf you need to parse a stream of arrays, please use WHITESPACE_SEPARATED mode instead.", 0, null, 6);
                    throw null;
                }
                // Anything else after the array must be the end of input; lexer.expectEnd checks
                // this before false is returned.
                lexer.expectEnd();
                return false;
            }
            return false;
        }
        // Any token other than a close or end of input is taken to mean another element follows.
        if (lexer.peekToken() != 10) {
            return true;
        }
        if (!this.finished) {
            // End of input reached before the closing token: the lexer reports that token 9 was
            // expected.
            BaseJsonLexer.failOnToken(lexer, (byte) 9);
            throw null;
        }
        return true;
    }

    @Override
    public final Object next() {
        if (this.first) {
            this.first = false;
        } else {
            // Every element after the first must be preceded by a comma, so calling next without a
            // comma in the input fails inside consumeChar.
            this.stream.consumeChar(',');
        }
        Deserializer deserializer = this.serializer;
        ValueDescriptor descriptor = deserializer.getDescriptor();
        // A fresh decoder in object mode is built per element; it shares this iterator's lexer, so
        // it leaves the lexer positioned just after the element it read.
        return new JsonStreamDecoder(this.typeFactory, ElementMode.OBJ, this.stream, descriptor, null).decode(deserializer);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
