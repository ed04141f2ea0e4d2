/*
 * Builds random keys by drawing each character independently from 62 letters and digits using
 * SecureRandom; each instance keeps its own generator and a fixed length.
 */
package com.synedor.sharethis.util;

import java.security.SecureRandom;

/**
 * Makes random hotspot keys of a fixed length from letters and digits.
 */
public class PasswordGenerator {

    private static final String CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final int length;
    private final SecureRandom random = new SecureRandom();

    public PasswordGenerator(int length) {
        this.length = length;
    }

    public String generate() {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) gives 0 to 61, so every index is in range; a length of 0 gives "".
            sb.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return sb.toString();
    }
}
