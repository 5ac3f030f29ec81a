/*
 * Encodes text as UTF-8, runs MD5, SHA-1 or HMAC-SHA256 over it, and spells each resulting byte as
 * two lower-case hex digits.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes and signatures over strings, as lower-case hex. Strings are read as UTF-8.
 */
public class HashUtil {
    /**
     * Maps a nibble value to its digit: index 10 is a, index 15 is f.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * MD5 of the text, 32 hex digits. Null hashes as the empty string.
     */
    public static String hash(String text) {
        return digest("MD5", text);
    }

    /**
     * SHA-1 of the text, 40 hex digits; used for file names derived from URLs.
     */
    public static String hashString(String text) {
        return digest("SHA-1", text);
    }

    /**
     * HMAC-SHA256 of data under key, 64 hex digits.
     */
    public static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(bytes(key), "HmacSHA256"));
            return toHex(mac.doFinal(bytes(data)));
        } catch (Exception e) {
            // Any failure from getInstance, init or doFinal comes out unchecked, as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static String digest(String algorithm, String text) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(bytes(text)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(String text) {
        // Null becomes the empty string before encoding.
        return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }

    private static String toHex(byte[] bytes) {
        // Two chars per byte, so the 16 bytes of MD5 become 32 digits.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension. Byte 0xAB is -85; shifting it right by 4 gives -6,
            // and masking with 0x0f gives 10, which is a. The low nibble, 11, gives b.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
