package aio.yftx.library.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signature and password hashing: all are the lowercase hex MD5 of the UTF-8 text.
 */
public class SignUtils {

    /** The signature of the sorted request params followed by the secret. */
    public static String getSign(String text) {
        return md5(text);
    }

    /** The password as the login sends it. */
    public static String encode(String password) {
        return md5(password);
    }

    /**
     * The password as the password check and change send it; it must equal encode, since all
     * of them are compared with the one stored password.
     */
    public static String encrypt(String password) {
        return encode(password);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
