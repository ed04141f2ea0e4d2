/*
 * Gathers C40 values for characters from context.pos into a buffer, stopping at a triplet boundary
 * once chooseMode wants another mode. It then trims or pads the last triplet, writes the triplets
 * as codeword pairs and returns to ASCII through endSegment. TextEncoder changes only encodeChar;
 * X12Encoder also replaces encode but reuses writeTriplets and endSegment.
 */
package app.barcode.encoder;

/**
 * C40 encodation: three character values (0..39) packed into two codewords; space, digits and
 * uppercase letters in the basic set, all other characters through the shift sets.
 */
class CharEncoder implements EncoderState {

    @Override
    public int getEncodingMode() {
        return HighLevelEncoder.C40_MODE;
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            encodeChar(context.getCurrentChar(), buffer);
            context.pos++;
            // Breaking only when the buffer holds whole triplets means the loop ends mid-triplet
            // only at the end of the data.
            if (buffer.length() % 3 == 0
                    && HighLevelEncoder.chooseMode(context.getMessage(), context.pos, getEncodingMode()) != getEncodingMode()) {
                break;
            }
        }
        // End of data with a single value in the last triplet: give characters back to ASCII
        while (buffer.length() % 3 == 1) {
            context.pos--;
            StringBuilder last = new StringBuilder();
            encodeChar(context.getCurrentChar(), last);
            buffer.setLength(buffer.length() - last.length());
        }
        if (buffer.length() % 3 == 2) {
            buffer.append('\0'); // Shift 1 fills the last triplet
        }
        writeTriplets(context, buffer);
        endSegment(context);
    }

    /**
     * Writes each triplet of values as the two codewords of 1600 * v1 + 40 * v2 + v3 + 1.
     */
    static void writeTriplets(EncoderContext context, CharSequence values) {
        for (int i = 0; i + 2 < values.length(); i += 3) {
            // e.g. "ABC" gives 14, 15, 16: 1600*14 + 40*15 + 16 + 1 = 23017, written as 89 and
            // 233. The loop skips any final values short of three.
            int v = 1600 * values.charAt(i) + 40 * values.charAt(i + 1) + values.charAt(i + 2) + 1;
            context.writeCodeword((char) (v / 256));
            context.writeCodeword((char) (v % 256));
        }
    }

    /**
     * Returns to ASCII: writes the unlatch unless the symbol is full here, or the one character
     * left fills its last codeword in ASCII.
     */
    static void endSegment(EncoderContext context) {
        context.updateSymbolInfo();
        // e.g. with capacity 8, 7 codewords written and one lowercase 'a' left, lastFits holds: no
        // unlatch is written and 'a' takes the last codeword in ASCII. With nothing left and no
        // room, the unlatch is also skipped.
        int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
        int rest = context.getRemainingCharacters();
        boolean lastFits = rest == 1 && available == 1 && !HighLevelEncoder.isHighAscii(context.getCurrentChar());
        if ((rest > 0 || available > 0) && !lastFits) {
            context.writeCodeword(HighLevelEncoder.UNLATCH);
        }
        context.signalEncoderChange(HighLevelEncoder.ASCII_MODE);
    }

    /**
     * Appends the C40 values of one character.
     *
     * @return the number of values appended
     */
    int encodeChar(char c, StringBuilder sb) {
        // The order of tests matters, because each later range check relies on the earlier ones.
        // So <= '@' covers only ':' to '@', and <= '_' covers only '[' to '_'.
        if (c == ' ') {
            sb.append('\3');
            return 1;
        }
        if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
            return 1;
        }
        if (c < ' ') {
            sb.append('\0'); // Shift 1 Set
            sb.append(c);
            return 2;
        }
        if (c <= '/') {
            sb.append('\1'); // Shift 2 Set
            sb.append((char) (c - 33));
            return 2;
        }
        if (c <= '@') {
            sb.append('\1'); // Shift 2 Set
            sb.append((char) (c - 58 + 15));
            return 2;
        }
        if (c <= '_') {
            sb.append('\1'); // Shift 2 Set
            sb.append((char) (c - 91 + 22));
            return 2;
        }
        // Lowercase and the rest up to 127 go to Shift 3 as c - 96, so 'a' gives 1.
        if (c <= 127) {
            sb.append('\2'); // Shift 3 Set
            sb.append((char) (c - 96));
            return 2;
        }
        // Characters above 127: Shift 2 + Upper Shift, then the character shifted down by 128
        sb.append('\1');
        sb.append((char) 30);
        return 2 + encodeChar((char) (c - 128), sb);
    }
}
