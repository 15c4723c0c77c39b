/*
 * Static formatters built on BigDecimal half-up rounding, plus a character check for scanned
 * codes.
 */
package com.dorvizo.employee.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Number and code formatting.
 */
public class DistanceUtils {

    private static final Pattern CONTENT = Pattern.compile("^[0-9A-Za-z]+$");

    /** At most two decimals, trailing zeros dropped: 12.5 → "12.5", 3.0 → "3", 1.236 → "1.24". */
    public static String format(double value) {
        // valueOf goes through Double.toString, so 1.005 is rounded as the decimal 1.005 to
        // "1.01"; NaN or infinity throws NumberFormatException.
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        // The zero case is answered directly, so 0.001 or -0.004 gives "0" whatever scale
        // stripping leaves.
        return decimal.compareTo(BigDecimal.ZERO) == 0 ? "0" : decimal.toPlainString();
    }

    /** Money with two decimals: 12.5 → "12.50". */
    public static String formatMoney(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Splits a code into groups of groupSize separated by a space: ("12345678", 4) → "1234 5678". */
    public static String formatCardCode(String code, int groupSize) {
        if (TextUtils.isEmpty(code) || groupSize <= 0) {
            // A null code comes back as "", an empty one as itself, and a groupSize of 0 or less
            // returns the code ungrouped.
            return code == null ? "" : code;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            // Example ("1234567", 3): spaces go before indexes 3 and 6, giving "123 456 7".
            if (i > 0 && i % groupSize == 0) {
                sb.append(' ');
            }
            sb.append(code.charAt(i));
        }
        return sb.toString();
    }

    /** Scanned card content: non-empty letters and digits only. */
    public static boolean isValidContent(String content) {
        return content != null && CONTENT.matcher(content).matches();
    }
}
