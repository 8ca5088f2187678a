/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters,
 * two for each of the 16 digest bytes. If the digest cannot be computed, it prints the stack trace
 * and returns the input unchanged.
 */
package com.pelnerex.rco.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * md5 tool
 */
public final class Md5Util {
    static {
        new Md5Util();
    }

    public static final String md5(String str) {
        Intrinsics.checkParameterIsNotNull(str, "str");

        byte[] digesta;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            Charset charset = Charsets.UTF_8;
            byte[] bytes = str.getBytes(charset);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
            digest.update(bytes);
            digesta = digest.digest();
            StringBuilder buf = new StringBuilder("");

            for (int offset = 0; offset < digesta.length; ++offset) {
                // Java bytes are signed, so -1 becomes 255 and prints as "ff".
                int i = digesta[offset];
                if (i < 0) {
                    i += 256;
                }

                // Values below 16 would print as a single digit, so a leading zero keeps every
                // byte at two characters: 10 prints as "0a".
                if (i < 16) {
                    buf.append("0");
                }

                buf.append(Integer.toHexString(i));
            }

            String result = buf.toString();
            Intrinsics.checkExpressionValueIsNotNull(result, "buf.toString()");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is the original string, not a 32-character hash.
            return str;
        }
    }
}
