/*
 * Writes one ASCII step per call on the shared EncoderContext. A digit pair becomes one codeword.
 * A latch is written when HighLevelEncoder.chooseMode prefers another mode that canStart accepts.
 * Otherwise one character becomes one or two codewords. Each call either moves context.pos past
 * what it consumed, or signals the mode change and leaves pos where it is.
 */
package app.barcode.encoder;

/**
 * ASCII encodation: digit pairs in one codeword, other characters as value + 1, and the
 * latches to the other modes.
 */
final class AsciiEncoder implements EncoderState {

    /**
     * Indexed directly by mode id, so the mode constants must follow this order.
     */
    private static final char[] LATCHES = {0, HighLevelEncoder.LATCH_TO_C40, HighLevelEncoder.LATCH_TO_TEXT,
            HighLevelEncoder.LATCH_TO_X12, HighLevelEncoder.LATCH_TO_EDIFACT, HighLevelEncoder.LATCH_TO_BASE256};

    /**
     * Used only to test X12 characters in canStart; it keeps no state between calls.
     */
    private static final X12Encoder X12 = new X12Encoder();

    @Override
    public int getEncodingMode() {
        return HighLevelEncoder.ASCII_MODE;
    }

    @Override
    public void encode(EncoderContext context) {
        CharSequence msg = context.getMessage();
        // Two digits at pos guarantee that pos + 1 is in range; e.g. "42" gives pair 42 and
        // codeword 172.
        if (HighLevelEncoder.countConsecutiveDigits(msg, context.pos) >= 2) {
            int pair = (msg.charAt(context.pos) - '0') * 10 + (msg.charAt(context.pos + 1) - '0');
            context.writeCodeword((char) (pair + 130));
            context.pos += 2;
            return;
        }
        int newMode = HighLevelEncoder.chooseMode(msg, context.pos, getEncodingMode());
        if (newMode != getEncodingMode() && canStart(newMode, msg, context.pos)) {
            context.writeCodeword(LATCHES[newMode]);
            context.signalEncoderChange(newMode);
            return;
        }
        // e.g. 'A' (65) is written as 66; a character above 127, e.g. 200, is written as the upper
        // shift followed by 73.
        char c = context.getCurrentChar();
        if (HighLevelEncoder.isHighAscii(c)) {
            context.writeCodeword(HighLevelEncoder.UPPER_SHIFT);
            context.writeCodeword((char) (c - 128 + 1));
        } else {
            context.writeCodeword((char) (c + 1));
        }
        context.pos++;
    }

    /**
     * X12 and EDIFACT take only characters of their own sets: latch to X12 when a whole triplet
     * ahead is X12, to EDIFACT when the next character is EDIFACT (else this one stays ASCII).
     */
    private static boolean canStart(int mode, CharSequence msg, int pos) {
        StringBuilder values = new StringBuilder();
        if (mode == HighLevelEncoder.X12_MODE) {
            // Fewer than three characters left, or any character outside X12, leaves values
            // shorter than 3, because X12 encodeChar appends nothing for such a character.
            for (int i = pos; i < pos + 3 && i < msg.length(); i++) {
                X12.encodeChar(msg.charAt(i), values);
            }
            return values.length() == 3;
        }
        return mode != HighLevelEncoder.EDIFACT_MODE || EdifactEncoder.encodeChar(msg.charAt(pos), values);
    }
}
