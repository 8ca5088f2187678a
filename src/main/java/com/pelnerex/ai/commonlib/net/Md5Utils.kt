/*
 * Hashes a string with MD5 and returns the digest as lowercase hex; if hashing throws, it returns
 * the input unchanged.
 */
package com.pelnerex.ai.commonlib.net

import java.security.MessageDigest

object Md5Utils {
    @JvmStatic
    fun md5(str: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(str.toByteArray())
            val messageDigest = digest.digest()
            // Create Hex String
            val hexString = StringBuilder("")
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into "ff" rather than a
                // sign-extended "ffffffff", and the loop below pads 0x0a to "0a".
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return str
    }

}
