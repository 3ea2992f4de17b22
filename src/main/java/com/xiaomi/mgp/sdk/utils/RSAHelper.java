/*
 * Both public methods decode the Base64 key, build the key object, then pass the bytes to run,
 * which cuts them into blocks sized from the key's modulus and joins the cipher output. Any
 * failure, from a malformed key to bad padding, comes out as an IllegalStateException wrapping the
 * cause.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 padding) over text of any length, block by block; keys and cipher text in Base64
 * (X.509 public keys, PKCS#8 private keys).
 */
public class RSAHelper {

    public static String encryptByPublicKey(String data, String publicKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encrypt failed", e);
        }
    }

    public static String decryptByPrivateKey(String data, String privateKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            // The input must be the exact concatenation made by encryptByPublicKey with a key of
            // the same size, because decryption cuts blocks at the full modulus length.
            return new String(run(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("RSA decrypt failed", e);
        }
    }

    private static byte[] run(int mode, Key key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        // Example: a 2048-bit key gives 256-byte blocks, so encryption takes 245 input bytes at a
        // time and 600 bytes become three blocks, 768 bytes out, while decryption reads 256 bytes
        // per block.
        int modulusBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        // PKCS#1 padding takes 11 bytes of each block
        int block = mode == Cipher.ENCRYPT_MODE ? modulusBytes - 11 : modulusBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty input runs no block and yields an empty array.
        for (int i = 0; i < input.length; i += block) {
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }
}
