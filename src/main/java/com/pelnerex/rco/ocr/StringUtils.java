/*
 * Offers one shared instance whose helper returns null for null, empty or whitespace-only strings.
 */
package com.pelnerex.rco.ocr;

import kotlin.text.StringsKt;

public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    //将空字符转为null
    public final String nullIfBlank(String s) {
        return s == null || StringsKt.isBlank((CharSequence)s) ? (String)null : s;
    }
}
