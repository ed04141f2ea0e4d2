/*
 * Packs EDIFACT values four at a time into three codewords, while characters stay in the set and
 * chooseMode keeps EDIFACT after each full group. The leftover values then go one of two ways. If
 * the symbol has at most two codewords left for the rest, they go back to ASCII; otherwise they
 * are written with the unlatch value. The symbol choice is reset at the end so later sizing starts
 * afresh.
 */
package app.barcode.encoder;

/**
 * EDIFACT encodation: characters 32..94 as 6-bit values, four to three codewords.
 */
final class EdifactEncoder implements EncoderState {

    /**
     * EDIFACT value that returns to ASCII
     */
    private static final char UNLATCH = 31;

    @Override
    public int getEncodingMode() {
        return HighLevelEncoder.EDIFACT_MODE;
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            // A character outside the EDIFACT set ends the segment
            if (!encodeChar(context.getCurrentChar(), buffer)) {
                break;
            }
            context.pos++;
            if (buffer.length() == 4) {
                context.writeCodewords(pack(buffer));
                buffer.setLength(0);
                if (HighLevelEncoder.chooseMode(context.getMessage(), context.pos, getEncodingMode()) != getEncodingMode()) {
                    break;
                }
            }
        }
        // When at most two codewords of the symbol are left, they hold the rest in ASCII with no unlatch
        CharSequence msg = context.getMessage();
        int asciiCount = 0;
        // Counting starts at the first character still in the buffer and stops once it passes 2,
        // since only counts of 1 or 2 matter.
        for (int i = context.pos - buffer.length(); i < msg.length() && asciiCount <= 2; i++) {
            asciiCount += HighLevelEncoder.isHighAscii(msg.charAt(i)) ? 2 : 1;
        }
        boolean asciiToEnd = false;
        if (asciiCount <= 2) {
            context.updateSymbolInfo(context.getCodewordCount() + asciiCount);
            asciiToEnd = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount() <= 2;
        }
        if (asciiToEnd) {
            // None of the buffered characters has been written yet, so they are simply reread in
            // ASCII.
            context.pos -= buffer.length();
        } else {
            // e.g. two leftover values plus the unlatch are 18 bits, packed into 3 codewords; an
            // empty buffer plus the unlatch is 6 bits, one codeword.
            buffer.append(UNLATCH);
            context.writeCodewords(pack(buffer));
        }
        context.resetSymbolInfo();
        context.signalEncoderChange(HighLevelEncoder.ASCII_MODE);
    }

    static boolean encodeChar(char c, StringBuilder sb) {
        if (c >= ' ' && c <= '^') {
            // e.g. 'A' (65) gives 1, '@' gives 0, ' ' gives 32 and '0' gives 48.
            sb.append((char) (c & 63));
            return true;
        }
        return false;
    }

    /**
     * Packs up to four 6-bit values, first value in the high bits, into as many codewords as they
     * need (the unused low bits are 0).
     */
    private static String pack(CharSequence values) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // e.g. values 1, 2, 3, 4 give v = 270532 and codewords 4, 32, 196. The count is (n * 6
            // + 7) / 8, so 4 values take 3 codewords and 1 value takes 1.
            v = (v << 6) | (i < values.length() ? values.charAt(i) : 0);
        }
        char[] cws = {(char) (v >> 16), (char) ((v >> 8) & 255), (char) (v & 255)};
        return new String(cws, 0, (values.length() * 6 + 7) / 8);
    }
}
