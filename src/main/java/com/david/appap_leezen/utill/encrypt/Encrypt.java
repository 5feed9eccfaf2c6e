/*
 * Computes the MD5 digest of a string and returns it as lowercase hexadecimal, two digits per byte
 * and 32 characters in all; if MD5 is unavailable it prints the error and returns "".
 */
package com.david.appap_leezen.utill.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <br>====================================================================================
 * <br> Title: Encrypt
 * <br> Description:資料加密
 * <br>====================================================================================
 */
public class Encrypt {
    //======================================================== MD5  ========================================================
    public static String createMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII text depends
            // on that charset.
            md.update(text.getBytes());
            byte[] mdbytes = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mdbytes.length; i++) {
                // 0xFF & widens the signed byte without sign extension, so -1 becomes "ff", not
                // "ffffffff"; toHexString drops leading zeros, so 0x0a gives "a" and is padded to
                // "0a".
                sb.append(Integer.toHexString(0xFF & mdbytes[i]).length() < 2 ? "0"
                        + Integer.toHexString(0xFF & mdbytes[i])
                        : Integer.toHexString(0xFF & mdbytes[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }
}
