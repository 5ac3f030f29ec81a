/*
 * Encodes outgoing API requests with one random 16-byte AES key, made when the class loads and
 * shared by every call in the process. encodeAES puts a fresh random IV before each ciphertext,
 * sign appends an MD5 hex digest of the body to the URL, and getProtocolKey exposes the key for
 * the header. The body given to the signing method must be the exact bytes sent, encrypted or not,
 * or the signature will not match them.
 */
package com.izuiyou.network;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encoding of the app's API protocol. A signed request carries "sign", the MD5 of the
 * body bytes as sent, in its query. An encrypted body is AES/CBC/PKCS5 under this process's
 * session key, the 16-byte IV first; the "X-Xc-Proto-Req" header carries that key.
 */
public class NetCrypto {
    private static final String PROTOCOL_VERSION = "v1";
    private static final SecureRandom random = new SecureRandom();
    private static final byte[] sessionKey = new byte[16];

    static {
        random.nextBytes(sessionKey);
    }

    /**
     * Checks the device id the protocol runs under. Returns true when the id does not pass
     * verification (blank, or holding anything but letters, digits, '-' and '_').
     */
    public static boolean registerDID(byte[] did) {
        // new String uses the platform charset, and trim drops outer whitespace. An empty or null
        // id fails the pattern. Worked: "abc-123" returns false and "ab c" returns true.
        String id = did == null ? "" : new String(did).trim();
        return !id.matches("[A-Za-z0-9_-]+");
    }

    /**
     * The URL of a plain JSON request, signed over its body.
     */
    public static String f(String url, byte[] body) {
        return sign(url, body);
    }

    /**
     * The URL of an encrypted request, signed over the encrypted body.
     */
    public static String e(String url, byte[] encryptedBody) {
        return sign(url, encryptedBody);
    }

    public static byte[] encodeAES(byte[] data) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // The output is the IV followed by the ciphertext. 20 input bytes pad to 32, giving 48
            // bytes in all, and even empty input yields 32.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return out;
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * "v1:" followed by the session key in URL-safe Base64.
     */
    public static String getProtocolKey() {
        // Encodes the same key encodeAES uses; 16 bytes give 22 characters once padding is
        // dropped.
        return PROTOCOL_VERSION + ":" + Base64.encodeToString(sessionKey, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String sign(String url, byte[] body) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(body);
            StringBuilder sb = new StringBuilder(url);
            sb.append(url.contains("?") ? '&' : '?').append("sign=");
            for (byte b : digest) {
                // Masking gives 0 to 255, so each byte prints as exactly two lowercase hex digits,
                // 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
