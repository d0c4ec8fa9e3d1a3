/*
 * Returns the MD5 digest of a byte array as a 32-character lowercase hex string built by HexUtil.
 */
package com.cyvolio.athundersdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Util {
    public static String md5Hex(byte[] data) {
        String retval = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null array is hashed as empty input, giving the digest of zero bytes.
            if (data != null) {
                md.update(data, 0, data.length);
            }
            byte[] digest = md.digest();
            retval = new String(HexUtil.toHex(digest, digest.length));
        } catch (NoSuchAlgorithmException ex) {
            // If the runtime has no MD5 provider, the method returns the empty string it started
            // with.
            ex.printStackTrace();
        }
        return retval;
    }
}
