/*
 * Turns a message into DataMatrix data codewords. encode runs a loop over six mode encoders held
 * in an array indexed by the mode ids. Each encoder consumes characters from a shared
 * EncoderContext and may signal a switch, after which the loop continues with the signalled
 * encoder. chooseMode estimates per-mode codeword costs by looking ahead from a start position,
 * and the character-class helpers feed its cost table. After the last character, encode may
 * unlatch back to ASCII and fills the remaining symbol capacity with padding codewords.
 */
package app.barcode.encoder;

import java.util.Arrays;

/**
 * DataMatrix data encoder that picks the encodation mode by looking ahead at the message.
 */
public final class HighLevelEncoder {

    /**
     * Padding character
     */
    private static final char PAD = 129;

    /**
     * Codeword written when the message matches the first header form.
     */
    private static final char MACRO_05_HEADER = 236;

    /**
     * Codeword written when the message matches the second header form.
     */
    private static final char MACRO_06_HEADER = 237;

    /**
     * Latch codewords from ASCII to the other modes, and the upper shift of ASCII
     */
    static final char LATCH_TO_C40 = 230;
    static final char LATCH_TO_BASE256 = 231;
    static final char UPPER_SHIFT = 235;
    static final char LATCH_TO_X12 = 238;
    static final char LATCH_TO_TEXT = 239;
    static final char LATCH_TO_EDIFACT = 240;

    /**
     * Unlatch codeword from C40, Text and X12 back to ASCII
     */
    static final char UNLATCH = 254;

    /**
     * Encoding mode ids (index into the encoders, value of getEncodingMode())
     */
    static final int ASCII_MODE = 0;
    static final int C40_MODE = 1;
    static final int TEXT_MODE = 2;
    static final int X12_MODE = 3;
    static final int EDIFACT_MODE = 4;
    static final int BASE256_MODE = 5;

    /**
     * Counts the digits that follow each other from the given position on.
     */
    public static int countConsecutiveDigits(CharSequence msg, int startpos) {
        int len = msg.length();
        int count = 0;
        int idx = startpos;
        // A start at or past the end yields 0; e.g. "ab123c" from position 2 returns 3, stopping
        // at 'c'.
        if (idx < len) {
            char ch = msg.charAt(idx);
            // After the last digit idx reaches len while ch still holds that digit, so the idx
            // test is what ends the loop.
            while (isDigit(ch) && idx < len) {
                count++;
                idx++;
                if (idx < len) {
                    ch = msg.charAt(idx);
                }
            }
        }
        return count;
    }

    /**
     * Performs message encoding of a DataMatrix message
     *
     * @param msg message
     * @return the encoded message (the char values range from 0 to 255)
     */
    public static String encode(String msg, SymbolShape shape,
                                app.barcode.Dimension minSize,
                                app.barcode.Dimension maxSize) {
        // Array order must match the mode ids, since start_mode and getNewEncoding() values index
        // into it; e.g. id 5 (BASE256_MODE) selects the Base256Encoder.
        EncoderState[] states = new EncoderState[]{
                new AsciiEncoder(),
                new CharEncoder(),
                new TextEncoder(),
                new X12Encoder(),
                new EdifactEncoder(),
                new Base256Encoder()
        };

        int start_mode = ASCII_MODE;
        EncoderContext context = new EncoderContext(msg);
        context.setSymbolShape(shape);
        context.setSizeConstraints(minSize, maxSize);

        // Runs before the mode loop so the header is the first codeword and the loop starts after
        // the 7 leading characters it steps over.
        if (msg.startsWith("")
        	 &&
        	msg.endsWith("")) {
        	context.writeCodeword(MACRO_05_HEADER);
        	context.setSkipAtEnd(2);
        // Step over the characters covered by the header codeword
        	context.pos+=7; 
        }
    	else if (msg.startsWith("") && msg.endsWith("")) {
    		context.writeCodeword(MACRO_06_HEADER);
        	context.setSkipAtEnd(2);
        	context.pos+=7;
        }

        // Each pass lets the current encoder consume input; a non-negative getNewEncoding() means
        // it asked for a switch, and the signal is reset so the next pass does not switch again.
        while (context.hasMoreCharacters()) {
            states[start_mode].encode(context);
            if (context.getNewEncoding() >= 0) {
                start_mode = context.getNewEncoding();
                context.resetEncoderSignal();
            }
        }

        int len = context.getCodewordCount();
        // Symbol info is updated only after all data codewords are written, so the capacity read
        // next fits the final count and bounds the padding below.
        context.updateSymbolInfo();
        int mappingLength = context.getSymbolInfo().getDataCapacity();

        // Only C40, Text and X12 end with an unlatch, and only when capacity remains; ASCII needs
        // none, and Base256 and EDIFACT are left as their encoders wrote them.
        if (len < mappingLength && start_mode != ASCII_MODE && start_mode != BASE256_MODE && start_mode != EDIFACT_MODE) {
            context.writeCodeword(UNLATCH); // Switch to ASCII encoding cw
        }

        StringBuilder codewords = context.getCodewords();
        // The first padding codeword is the plain PAD value; later ones come from padCharacter
        // keyed by their 1-based position, e.g. a pad at string index 2 is position 3.
        if (codewords.length() < mappingLength) {
            codewords.append(PAD);
        }

        while (codewords.length() < mappingLength) {
            codewords.append(padCharacter(codewords.length() + 1));
        }

        return context.getCodewords().toString();
    }

    /**
     * Rounds each mode weight up to whole codewords into mins and marks in modeLengths every mode
     * that ties the lowest, clearing the marks whenever a strictly lower value appears. E.g.
     * weights {3.5, 4, 6.2, 3.1, 4, 5} give mins {4, 4, 7, 4, 4, 5}, marks for modes 0, 1, 3 and
     * 4, and a return of 4.
     */
    private static int fillMinimums(float[] minimums, int[] mins, int min_len, byte[] modeLengths) {
    	Arrays.fill(modeLengths, (byte)0);
        for (int i = 0; i < 6; i++) {
        	mins[i] = (int) Math.ceil(minimums[i] / 1);
            int current = mins[i];
            if (min_len > current) {
            	min_len = current;
            	Arrays.fill(modeLengths, (byte)0);
            }
            if (min_len == current) {
            	modeLengths[i] += 1;
            }
        }
        return min_len;
    }

    /**
     * Each mark is 0 or 1, so the sum is how many modes tie for the minimum.
     */
    private static int sumCounts(byte[] counts) {
        int sum = 0;
        for (int i = 0; i < 6; i++) {
        	sum += counts[i];
        }
        return sum;
    }

    static void throwInvalidChar(char c) {
        String hex = Integer.toHexString(c);
        // Zero-pads the hex code to four digits, e.g. 'é' (0xe9) becomes 00e9; a char never needs
        // more than four hex digits, so the substring end stays non-negative.
        hex = "0000".substring(0, 4 - hex.length()) + hex;
        throw new IllegalArgumentException("" +
                c + "" + hex + "");
    }

    static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    static boolean isHighAscii(char ch) {
        // These take two ASCII codewords, the upper shift plus the character, which is why
        // chooseMode charges them 2.
        return ch >= 128 && ch <= 255;
    }

    private static boolean isUpperAlnumSpace(char ch) {
        return ch == ' ' || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z');
    }

    private static boolean isBasicPrintable(char ch) {
        // This range is the set charged the low EDIFACT weight in chooseMode.
        return ch >= 32 && ch <= 94;
    }

    private static boolean isLowerAlnumSpace(char ch) {
        return ch == ' ' || (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z');
    }

    private static boolean isX12Char(char ch) {
        // Carriage return, '*', '>', space, digits and capitals are the characters charged the low
        // X12 weight.
        return isSeparator(ch) || ch == ' ' || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z');
    }

    private static boolean isUnusedChar(char ch) {
        return false;
    }

    private static boolean isSeparator(char ch) {
        return ch == '\r' || ch == '*' || ch == '>'  ;
    }

    /**
     * Returns the mode that looks cheapest for the text from startpos, given the mode in use. It
     * keeps a fractional codeword cost per mode index, adds each character's cost, and decides
     * once four characters are seen and a rule below settles, or at the end of the message. Index
     * 1 is the cost returned as C40_MODE and index 2 the one returned as TEXT_MODE.
     */
    static int chooseMode(
            CharSequence msg,
            int startpos,
            final int currentMode) {
        // Nothing is left to encode, so the current mode is kept.
        if (startpos >= msg.length()) {
            return currentMode;
        }
        
        // Hold all relative weightings for the modes
         float[] allchars = new float[6];

        // Starting costs: from ASCII, latching to another mode costs one codeword (Base256 1.25);
        // from any other mode, returning to ASCII costs one and other modes two, while the current
        // mode starts at zero.
        if (currentMode == ASCII_MODE) {
            allchars[0] = 0f;
            allchars[1] = 1f;
            allchars[2] = 1f;
            allchars[3] = 1f;
            allchars[4] = 1f;
            allchars[5] = 1.25f;
        } else {
            allchars[0] = 1f;
            allchars[1] = 2f;
            allchars[2] = 2f;
            allchars[3] = 2f;
            allchars[4] = 2f;
            allchars[5] = 2.25f;
            allchars[currentMode] = 0f;
        }

        int c_len = msg.length();
        int charsProcessed = 0;
        while (true) {
        	int cp = startpos + charsProcessed;
        	// At the end of the message the rounded costs decide: ASCII wins any tie it is part
        	// of; otherwise a single cheapest mode is taken in the order Base256, EDIFACT, index
        	// 2, X12, and every other case, ties included, returns C40_MODE.
        	if (cp == c_len) {
        	    byte[] counts = new byte[6];
        		int[] mins = new int[6];
        		int min = fillMinimums(allchars, mins, Integer.MAX_VALUE, counts) ;
                int len = sumCounts(counts);

                if (mins[0] == min) 
                	return ASCII_MODE;
                    if (len == 1 && counts[5] > 0) {
                    	return BASE256_MODE;
                    }
                if (len == 1 && counts[4] > 0) {
                    return EDIFACT_MODE;
                }
                if (len == 1 && counts[2] > 0) {
                    return TEXT_MODE;
                }
                if (len == 1 && counts[3] > 0) {
                    return X12_MODE;
                }
                return C40_MODE;
        		
        	}
        	
            char ch_int = msg.charAt(cp);
            charsProcessed++;

            // Ascii mode
            if (isDigit(ch_int)) {
                // Two digits pack into one ASCII codeword, so each adds half.
                allchars[0] += 0.5f;                 
            } else if (isHighAscii(ch_int)) {
                // Rounding up first gives a leftover single digit its own codeword before this
                // character is counted.
                allchars[0] = (float) Math.ceil(allchars[0] / 1) ;
                allchars[0] += 2.0 ;
            } else {
                allchars[0] = (float) Math.ceil(allchars[0] / 1) ;
                allchars[0] += 1.0 ;
            }

            // Char mode
            if (isUpperAlnumSpace(ch_int)) {
                // Capitals, digits and space cost 2/3 of a codeword in index 1; other characters
                // cost twice that, and 128 to 255 cost 8/3.
                allchars[1] += 0.6666667f;
            } else if (isHighAscii(ch_int)) {
                allchars[1] += 2.6666667f;
            } else {
                allchars[1] += 1.3333334f;
            }

            // C40 mode
            if (isLowerAlnumSpace(ch_int)) {
                // Index 2 charges the same amounts, but its cheap set is lowercase letters, digits
                // and space.
                allchars[2] += 0.6666667f;
                }
            else if (isHighAscii(ch_int)) {
                allchars[2] += 2.6666667f;
            } else {
                allchars[2] += 1.3333334f;
            }

            // X12 mode
            if (isX12Char(ch_int)) {
            	// X12 characters cost 2/3; any other character is charged well above every other
            	// mode's cost for it, so X12 wins only on X12-only text.
            	allchars[3] += 0.6666667f;
            }
            else if (isHighAscii(ch_int)) {
                allchars[3] += 4.3333335f;
            } else {
            	allchars[3] += 3.3333333f;
            }

            // Edifact mode
            if (isBasicPrintable(ch_int)) {
            	// EDIFACT packs four characters into three codewords, hence 3/4 for the 32 to 94
            	// range.
            	allchars[4] += 0.75f;
            }
            else if (isHighAscii(ch_int)) {
            	allchars[4] += 4.25f;
               
            } else {
                allchars[4] += 3.25f;
            }

            // Base256 mode
            if (isUnusedChar(ch_int)) {
            	 allchars[5] += 4.0f;
            } else { 
                // Each character costs one Base256 codeword here, as isUnusedChar flags none.
                allchars[5] += 1.0f;
            }

            // Once enough characters are seen, select an encodation
            if (charsProcessed >= 4) {
            	int[] mins = new int[6];
            	byte[] counts = new byte[6];
            	fillMinimums(allchars, mins, Integer.MAX_VALUE, counts) ;
                int len = sumCounts(counts);

                // Force ascii encoding if it is strictly the cheapest
                if (mins[0] < mins[5] 
                	            	&&   mins[0] < mins[1] 
                	            	&&   mins[0] < mins[2] 
                	            	&&   mins[0] < mins[3] 
                	            	&&   mins[0] < mins[4] ) {
                    return ASCII_MODE;
                }
                
                
                if (mins[5] < mins[0] ) {
                	return BASE256_MODE;
                }
                
                // No mode from 1 to 4 ties the minimum, and the two returns above have ruled out
                // ASCII or Base256 alone, so they tie and Base256 is taken.
                if (counts[1] + counts[2] 
                		+ counts[3] + counts[4] ==  0 ) {
                	return BASE256_MODE;
                }
                
               
                
                // A single cheapest mode among EDIFACT, index 2 and X12 is taken.
                if (len == 1 && counts[4] > 0) {
                    return EDIFACT_MODE;
                }
                if (len == 1 && counts[2] > 0) {
                    return TEXT_MODE;
                }
                if (len == 1 && counts[3] > 0) {
                    return X12_MODE;
                }
                
                // Index 1 must beat ASCII, Base256, EDIFACT and index 2 by more than one codeword;
                // if it also beats X12 it is returned, and a tie with X12 is settled by scanning
                // ahead. When no rule settles, the loop reads another character.
                if (mins[1] + 1 < mins[0] 
                		&& mins[1] + 1 < mins[5]
                		&& mins[1] + 1 < mins[4] 
                		&& mins[1] + 1 < mins[2] ) {
                	
                if (mins[1] < mins[3]) 
                	return C40_MODE;
                if (mins[1] == mins[3]) {
                    // The scan begins at the second unread character, returns X12 on the first
                    // separator, and falls back to C40 at a non-X12 character or the end.
                    int p = startpos + charsProcessed + 1;
                    while (p < c_len) {
                        char tc = msg.charAt(p);
                        if (isSeparator(tc)) {
                        	return X12_MODE;
                        }
                        if (!isX12Char(tc)) {
                            break;
                        }
                        p++;
                    }
                    return C40_MODE;
                }
                }
            }
        }
    }

    private static char padCharacter(int number) {
        // Spreads pad values by position: r lies in 1 to 253 and sums over 254 wrap back. E.g.
        // position 2 gives r = 46 and 175; position 3 gives r = 195, so 324 wraps to 70.
        int r = (number * 149) % 253 + 1;
        int result = PAD + r;
        return  result > 254  ? (char) (result - 254) : (char) result;
    }
    

}
