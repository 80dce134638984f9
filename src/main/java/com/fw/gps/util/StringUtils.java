/*
 * Shortens text to a maximum length and appends an ellipsis.
 */
package com.fw.gps.util;

import android.text.TextUtils;

public class StringUtils {

    public static String truncateWithEllipsis(int maxLength, String string){
        if(TextUtils.isEmpty(string)) return string;
        // Example: maxLength 5 and "abcdefgh" give "abcde...". Null or empty input is returned
        // unchanged.
        if (string.length() > maxLength) {
            string = string.substring(0, maxLength) + "...";
        }
        return string;
    }
}
