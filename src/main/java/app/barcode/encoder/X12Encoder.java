/*
 * Encodes characters while they are in the X12 set, writing each full triplet through
 * CharEncoder.writeTriplets and checking chooseMode after it. Leftover characters are handed back
 * by rewinding pos, and endSegment decides on the unlatch. encodeChar also serves as the
 * membership test in AsciiEncoder.canStart.
 */
package app.barcode.encoder;

/**
 * ANSI X12 encodation: CR, '*', '>', space, digits and uppercase letters, three to two codewords.
 */
final class X12Encoder extends CharEncoder {

    @Override
    public int getEncodingMode() {
        return HighLevelEncoder.X12_MODE;
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            // A character outside the X12 set ends the segment
            if (encodeChar(context.getCurrentChar(), buffer) == 0) {
                break;
            }
            context.pos++;
            if (buffer.length() == 3) {
                writeTriplets(context, buffer);
                buffer.setLength(0);
                if (HighLevelEncoder.chooseMode(context.getMessage(), context.pos, getEncodingMode()) != getEncodingMode()) {
                    break;
                }
            }
        }
        // X12 has no padding value: characters short of a triplet go to ASCII
        context.pos -= buffer.length();
        endSegment(context);
    }

    /**
     * Appends the X12 value of one character.
     *
     * @return 1, or 0 (nothing appended) for a character outside the X12 set
     */
    @Override
    int encodeChar(char c, StringBuilder sb) {
        // Values: CR 0, '*' 1, '>' 2, space 3, digits 4 to 13, 'A' to 'Z' 14 to 39.
        if (c == '\r') {
            sb.append('\0');
        } else if (c == '*') {
            sb.append('\1');
        } else if (c == '>') {
            sb.append('\2');
        } else if (c == ' ') {
            sb.append('\3');
        } else if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
        } else if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
        } else {
            return 0;
        }
        return 1;
    }
}
