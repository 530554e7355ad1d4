/*
 * Hashes a byte array, or everything left in a stream, with MD5 and renders the digest as
 * lower-case hex; both public methods end in the same hex step.
 */
package TorsaTix.utility;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Misc {

    /** MD5 of the bytes, as lower-case hex. */
    public static String getByteArrayMd5(byte[] bytes) throws NoSuchAlgorithmException {
        return toHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    /** MD5 of everything left in the stream, as lower-case hex. */
    public static String getInputStreamMd5(InputStream in) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream, and only the first n bytes of the buffer are
        // fresh, so a short read never hashes leftover bytes from an earlier read.
        while ((n = in.read(buffer)) != -1) {
            md.update(buffer, 0, n);
        }
        return toHex(md.digest());
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // %02x pads to two digits and formats a negative byte as unsigned, so byte -1 gives
            // "ff" and 5 gives "05", and a 16-byte MD5 always yields 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
