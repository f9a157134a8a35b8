/*
 * Encrypts text with an RSA public key held as Base64 text, which starts as
 * Constants.RSA_PUBLIC_KEY and can be replaced for later calls.
 */
package com.meltavex.zhangfei.utils

import android.util.Base64
import com.meltavex.zhangfei.Constants
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA 公钥加密（RSA/ECB/PKCS1Padding），结果为 Base64 文本
 */
object RsaCipher {

    private var publicKey: String = Constants.RSA_PUBLIC_KEY

    /**
     * Base64 of an X.509 (SubjectPublicKeyInfo) RSA public key.
     */
    fun setPublicKey(key: String) {
        publicKey = key
    }

    /**
     * Returns null for null text.
     */
    fun encrypt(text: String?): String? {
        if (text == null) return null
        val keySpec = X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))
        val key = KeyFactory.getInstance("RSA").generatePublic(keySpec)
        // PKCS#1 padding limits the input to the key's byte length minus 11, e.g. 245 bytes for a
        // 2048-bit key.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
