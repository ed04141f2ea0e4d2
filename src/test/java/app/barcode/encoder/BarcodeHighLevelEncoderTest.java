/*
 * Checks the Data Matrix high-level encoder against codewords worked out by hand. Each test wraps
 * a message in the seven-character head and the two-character tail, encodes it, and compares the
 * result character by character as codeword values. The cases cover ASCII digit pairs, padding to
 * square and rectangular symbols, the size cap, characters outside a byte, and the C40, Text, X12,
 * EDIFACT and Base 256 modes with the way each of them ends.
 */
package app.barcode.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import app.barcode.Dimension;
import org.junit.Test;

/**
 * Codewords worked out by hand from ISO/IEC 16022. Every message takes the first macro branch:
 * codeword 236, then the data between the first 7 and the last 2 characters.
 * Capacities (data codewords): 10x10 3, 12x12 5, 14x14 8, 8x18 5, 8x32 10.
 * Pad k-th codeword (after the first, 129): 129 + (149k mod 253) + 1, less 254 when above 254.
 */
public class BarcodeHighLevelEncoderTest {

    /**
     * Only the lengths of HEAD and TAIL matter: their characters never show up in the expected
     * arrays.
     */
    private static final String HEAD = "HHHHHHH";
    private static final String TAIL = "TT";

    /**
     * Wraps data in HEAD and TAIL, so each test writes only the part that is encoded; both
     * trailing arguments are null here.
     */
    private static int[] encode(String data, SymbolShape shape) {
        return toInts(HighLevelEncoder.encode(HEAD + data + TAIL, shape, null, null));
    }

    @Test
    public void encodeReturnsPaddedDataCodewords() {
        // "12a3" ("45" stepped over, so '3' has no partner): 236, "12" -> 130+12 = 142,
        // 'a' -> 97+1 = 98, '3' -> 51+1 = 52; 4 codewords -> 12x12 (5), pad 129
        String cw = HighLevelEncoder.encode(HEAD + "12a3" + "45", SymbolShape.FORCE_NONE, null, null);
        // Four values exceed the three that 10x10 holds, so 12x12 is chosen and a single pad fills
        // it.
        assertArrayEquals(new int[]{236, 142, 98, 52, 129}, toInts(cw));
    }

    /**
     * The same six codewords go to the smallest square that holds them, 14x14, because 12x12 has
     * five, and to 8x32, because 8x18 also has five; the square gets two pads and the rectangle
     * four.
     */
    @Test
    public void padsToTheSymbolOfTheShape() {
        // "1234567890": 236, 142, 164, 186, 208, 220 = 6 codewords.
        // Square 14x14 (8): pad 129, then k=8: 1192 mod 253 = 180, 129+181 = 310-254 = 56.
        assertArrayEquals(new int[]{236, 142, 164, 186, 208, 220, 129, 56},
                encode("1234567890", SymbolShape.FORCE_SQUARE));
        // Rectangle 8x32 (10): k=9: 1341 mod 253 = 76 -> 206; k=10: 1490 mod 253 = 225 -> 355-254 = 101
        assertArrayEquals(new int[]{236, 142, 164, 186, 208, 220, 129, 56, 206, 101},
                encode("1234567890", SymbolShape.FORCE_RECTANGLE));
    }

    /**
     * Both calls must throw IllegalArgumentException rather than return codewords; only the first
     * uses the fourth argument, a Dimension, as a size cap.
     */
    @Test
    public void rejectsWhatNoSymbolCanHold() {
        // 6 codewords do not fit a symbol of at most 10x10 (3)
        assertThrows(IllegalArgumentException.class, () -> HighLevelEncoder.encode(
                HEAD + "1234567890" + TAIL, SymbolShape.FORCE_NONE, null, new Dimension(10, 10)));
        // Codewords are bytes: a character above 255 has none
        assertThrows(IllegalArgumentException.class, () -> encode("A\u0100", SymbolShape.FORCE_NONE));
    }

    /**
     * The unlatch and one ASCII codeword fill the symbol's two spare places exactly, so no pad
     * follows the 'G'.
     */
    @Test
    public void c40LeavesALoneLastValueToAscii() {
        // Look-ahead from ASCII over "ABCDEFG": ASCII 7, C40 = X12 = 1+7*2/3 -> 6 (tie: C40), latch 230.
        // Values A..F = 14..19: 1600*14+40*15+16+1 = 23017 = 89*256+233; 1600*17+40*18+19+1 = 27940 = 109*256+36.
        // 'G' alone in a triplet goes back to ASCII: 6 codewords -> 14x14 (8), 2 left: unlatch 254, 'G' 71+1 = 72
        assertArrayEquals(new int[]{236, 230, 89, 233, 109, 36, 254, 72},
                encode("ABCDEFG", SymbolShape.FORCE_NONE));
    }

    /**
     * Unlike the C40 case, the final partial triplet is completed in place, so the encoding ends
     * still in Text mode.
     */
    @Test
    public void textPadsTheLastTripletWithShift1() {
        // Lowercase: Text 2/3 a character against ASCII 1: latch 239. a..h = 14..21.
        // abc, def as in C40 -> 89 233, 109 36; "gh" + Shift 1 (0): 1600*20+40*21+0+1 = 32841 = 128*256+73.
        // 8 codewords fill 14x14 (8): no unlatch, no pad
        assertArrayEquals(new int[]{236, 239, 89, 233, 109, 36, 128, 73},
                encode("abcdefgh", SymbolShape.FORCE_NONE));
    }

    /**
     * Nine characters make three full triplets, so unlike the C40 case no character is left over
     * for ASCII.
     */
    @Test
    public void x12ForItsTerminatorsAndSeparators() {
        // '*' '>' cost 2/3 in X12, 4/3 in C40: by 7 characters X12 (1+7*2/3 -> 6) is alone cheapest, latch 238.
        // Values A=14 B=15 *=1 C=16 D=17 >=2 E=18 F=19: 1600*14+40*15+1+1 = 23002 = 89*256+218;
        // 1600*16+40*17+2+1 = 26283 = 102*256+171; 1600*18+40*19+1+1 = 29562 = 115*256+122.
        // 8 codewords fill 14x14: no unlatch
        assertArrayEquals(new int[]{236, 238, 89, 218, 102, 171, 115, 122},
                encode("AB*CD>EF*", SymbolShape.FORCE_NONE));
    }

    /**
     * Eight characters fill two EDIFACT groups of four, each packed into three codewords, and the
     * ninth, '+', is written as ASCII.
     */
    @Test
    public void edifactEndsInAsciiWhenTwoCodewordsAreLeft() {
        // Punctuation: EDIFACT 3/4 a character; at 8 characters 1+6 = 7 < ASCII 8: latch 240.
        // 6-bit values ! # $ % = 33 35 36 37: 100001 100011 100100 100101 -> 134 57 37;
        // & / ( ) = 38 47 40 41: 100110 101111 101000 101001 -> 154 250 41.
        // '+' left: 8 codewords + 1 -> 8x32 (10), 2 left: ASCII without unlatch, 43+1 = 44, pad 129
        assertArrayEquals(new int[]{236, 240, 134, 57, 37, 154, 250, 41, 44, 129},
                encode("!#$%&/()+", SymbolShape.FORCE_NONE));
    }

    /**
     * Checks both Base 256 length forms in the same 14x14 symbol: an explicit count when a pad
     * follows, and the zero form when the data reaches the last codeword.
     */
    @Test
    public void base256WritesLengthAndRandomizedBytes() {
        // Bytes above 127: ASCII 2 each, Base 256 1 each: latch 231. Codeword at position k:
        // value + (149k mod 255) + 1, less 256 when above 255. k=3..8 add 193, 87, 236, 130, 24, 173.
        // 4 bytes: 2+1+4 = 7 < 8 (14x14): length 4 -> 197; 224+87 = 311-256 = 55; 225+236-256 = 205;
        // 226+130-256 = 100; 227+24 = 251; pad 129
        assertArrayEquals(new int[]{236, 231, 197, 55, 205, 100, 251, 129},
                encode("\u00e0\u00e1\u00e2\u00e3", SymbolShape.FORCE_NONE));
        // 5 bytes fill 14x14 exactly: length 0 ("to the end") -> 193; 228+173-256 = 145
        assertArrayEquals(new int[]{236, 231, 193, 55, 205, 100, 251, 145},
                encode("\u00e0\u00e1\u00e2\u00e3\u00e4", SymbolShape.FORCE_NONE));
    }

    /**
     * Each char of the encoder's result is one codeword, so its char value is the number the tests
     * compare.
     */
    private static int[] toInts(String cw) {
        int[] out = new int[cw.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = cw.charAt(i);
        }
        return out;
    }
}
