/*
 * Returns a smiling-face string built from a code point that needs a two-char surrogate pair.
 */
package com.seldafen.util;

public class StringConstants {

    private static final int UNICODE_SMILING_FACE = 0x1F600;

    public static String getSmilingFace() {
        return new String(Character.toChars(UNICODE_SMILING_FACE));
    }
}
