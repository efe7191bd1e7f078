package io.bidmachine.plus.regulations;

import kotlin.text.StringsKt;

public abstract class BitMaskUtils {

    // True only if the string consists of '0'/'1' and the character at the 1-based position is '1'.
    public static boolean isBitSet(String str, int position) {
        // Any character other than '0' or '1' makes the result false whatever the position.
        for (int i = 0; i < str.length(); i++) if (!(str.charAt(i) == '0' || str.charAt(i) == '1')) return false;
        // Position is 1-based: position 1 reads index 0. Out-of-range positions, including zero or
        // negative, yield null and so false.
        Character c1 = StringsKt.getOrNull(str, position - 1);
        return c1 != null && c1.charValue() == '1';
    }
}
