/*
 * Holds the state shared by all encoders during one run. Each encoder reads characters at pos,
 * moves pos itself, appends codewords and names the next mode through signalEncoderChange. The
 * caller reads that with getNewEncoding and clears it with resetEncoderSignal. Symbol sizing goes
 * through updateSymbolInfo, limited by the shape and size bounds set beforehand.
 */
package app.barcode.encoder;

import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

/**
 * State of one encoding run: the message, the position in it, the codewords written so far
 * and the symbol they need.
 */
final class EncoderContext {

    private final String msg;
    private SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    private com.google.zxing.Dimension minSize;
    private com.google.zxing.Dimension maxSize;
    private final StringBuilder codewords;
    /**
     * Package-visible so encoders move it directly; it may step back when characters are handed to
     * ASCII.
     */
    int pos;
    /**
     * -1 means no mode change is pending.
     */
    private int newEncoding = -1;
    private SymbolInfo symbolInfo;
    /**
     * Number of characters at the end that encoding leaves out. getMessage, hasMoreCharacters and
     * getRemainingCharacters all stop before them, but getCurrentChar reads the full message.
     */
    private int skipAtEnd;

    EncoderContext(String msg) {
        // Codewords are bytes: each character must be ISO-8859-1 (0..255)
        for (int i = 0; i < msg.length(); i++) {
            if (msg.charAt(i) > 255) {
                HighLevelEncoder.throwInvalidChar(msg.charAt(i));
            }
        }
        this.msg = msg;
        this.codewords = new StringBuilder(msg.length());
    }

    void setSymbolShape(SymbolShape shape) {
        // Mapped by constant name, so every SymbolShape constant needs a SymbolShapeHint of the
        // same name or valueOf throws IllegalArgumentException; null maps to FORCE_NONE.
        this.shape = shape == null ? SymbolShapeHint.FORCE_NONE : SymbolShapeHint.valueOf(shape.name());
    }

    void setSizeConstraints(app.barcode.Dimension minSize, app.barcode.Dimension maxSize) {
        // Either bound may be null, and null is then passed on to SymbolInfo.lookup.
        this.minSize = toZxing(minSize);
        this.maxSize = toZxing(maxSize);
    }

    private static com.google.zxing.Dimension toZxing(app.barcode.Dimension d) {
        return d == null ? null : new com.google.zxing.Dimension(d.getWidth(), d.getHeight());
    }

    /**
     * @return the characters to encode: the message without the ones stepped over at its end
     */
    CharSequence getMessage() {
        return msg.subSequence(0, getTotalMessageCharCount());
    }

    void setSkipAtEnd(int count) {
        this.skipAtEnd = count;
    }

    char getCurrentChar() {
        return msg.charAt(pos);
    }

    StringBuilder getCodewords() {
        return codewords;
    }

    void writeCodewords(String cws) {
        codewords.append(cws);
    }

    void writeCodeword(char codeword) {
        codewords.append(codeword);
    }

    int getCodewordCount() {
        return codewords.length();
    }

    int getNewEncoding() {
        return newEncoding;
    }

    void signalEncoderChange(int encoding) {
        this.newEncoding = encoding;
    }

    void resetEncoderSignal() {
        this.newEncoding = -1;
    }

    boolean hasMoreCharacters() {
        return pos < getTotalMessageCharCount();
    }

    private int getTotalMessageCharCount() {
        return msg.length() - skipAtEnd;
    }

    int getRemainingCharacters() {
        return getTotalMessageCharCount() - pos;
    }

    SymbolInfo getSymbolInfo() {
        return symbolInfo;
    }

    void updateSymbolInfo() {
        updateSymbolInfo(getCodewordCount());
    }

    /**
     * Picks the smallest symbol (within shape and size limits) that holds len data codewords,
     * unless the current one already does.
     */
    void updateSymbolInfo(int len) {
        // The symbol only grows here. A len that still fits keeps the current, possibly larger,
        // symbol until resetSymbolInfo. With the last argument true, lookup throws when no symbol
        // within the limits holds len.
        if (symbolInfo == null || len > symbolInfo.getDataCapacity()) {
            symbolInfo = SymbolInfo.lookup(len, shape, minSize, maxSize, true);
        }
    }

    void resetSymbolInfo() {
        symbolInfo = null;
    }
}
