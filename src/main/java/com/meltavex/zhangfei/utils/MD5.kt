/*
 * Hashes bytes with MD5 and writes the 16-byte digest as hex text.
 */
package com.meltavex.zhangfei.utils

import java.security.MessageDigest

object MD5 {

    /**
     * MD5 of the bytes as 32 lower-case hex digits.
     */
    fun getMessageDigest(buffer: ByteArray): String {
        val digest = MessageDigest.getInstance("MD5").digest(buffer)
        val sb = StringBuilder()
        for (b in digest) {
            // Masking with 0xff prints byte -1 as ff, not ffffffff.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
