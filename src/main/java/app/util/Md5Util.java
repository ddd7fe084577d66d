/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or "" when no MD5 provider is
 * available.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Util {

    public static String md5Hex(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text may hash differently
            // on different platforms.
            messageDigest.update(string.getBytes());
            byte[] bytes = messageDigest.digest();
            final StringBuilder stringBuilder = new StringBuilder(32);
            for (byte aByte : bytes) {
                final String hex = Integer.toHexString(0xFF & aByte);
                // toHexString drops leading zeros, so the byte 0x0a gives "a" and is padded to
                // "0a".
                if (hex.length() < 2) {
                    stringBuilder.append('0');
                }
                stringBuilder.append(hex);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException nsae) {
            return "";
        }
    }
}
