/*
 * Decrypts server replies with a key and IV cut from the same string. The three subclasses add
 * nothing and share this decrypt.
 */
package com.seltetix.io.utils

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Reads a reply: Base64 of AES/CBC/PKCS5Padding, keyed by the request's 32-character token (its
 * first 16 characters are the key, the last 16 the IV).
 */
open class AES_Tool {
    fun decrypt(data: String, key: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Key and IV are the UTF-8 bytes of each half, so 16 ASCII characters give the 16 bytes
        // AES-128 needs. A key shorter than 32 characters makes substring throw.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.substring(0, 16).toByteArray(), "AES"),
            IvParameterSpec(key.substring(16, 32).toByteArray()))
        // Whitespace around the Base64 text is trimmed before decoding. Bad Base64, a wrong key or
        // bad padding makes the decode or doFinal throw.
        return String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), Charsets.UTF_8)
    }
}

class PayAES_Tool : AES_Tool()
class UserAES_Tool : AES_Tool()
class BGAES_Tool : AES_Tool()
