/*
 * Computes MD5 digests of byte arrays as raw bytes, as a 32-character lowercase hex string, or as
 * the middle 16 characters of that string, and compares byte arrays element by element. Each
 * digest method returns null for null input, and also returns null after printing the stack trace
 * if the MD5 algorithm is unavailable.
 */
package com.peldadex.wali.gamecenter.report.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 工具类：
 * 	   获取MD5值
 */
public final class MD5 {

    /**
     * 计算16字节的MD5
     * 
     * @param data
     * @return MD5结果
     */

    public static String getMD5_16(byte[] data) {
        String result = null;
        if (data == null) {
            return result;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            StringBuffer sb = new StringBuffer();
            byte[] digest = messageDigest.digest();
            for (int i = 0; i < digest.length; i++) {
                // Bytes are signed; adding 256 maps e.g. -1 to 255, so toHexString gives "ff"
                // rather than "ffffffff".
                int tmpInt = digest[i];
                if (tmpInt < 0) {
                    tmpInt += 256;
                }
                // Pads values below 16, e.g. 10 becomes "0a", so each byte yields exactly two hex
                // characters and the string is 32 long.
                if (tmpInt < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(tmpInt));
            }
            result = sb.toString();
            // Keeps characters 8 through 23 of the hex string, which are digest bytes 4 through
            // 11.
            result = result.substring(8, 24);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 计算MD5,返回二进制结果
     * 
     * @param data
     * @return byte[] MD5结果
     */

    public static byte[] getMD5_bin(byte[] data) {
        byte[] result = null;
        if (data == null) {
            return result;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            result = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 计算32字节的MD5
     * 
     * @param data
     * @return MD5 结果
     */

    public static String getMD5(byte[] data) {
        String result = null;
        if (data == null) {
            return result;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            StringBuffer sb = new StringBuffer();
            byte[] digest = messageDigest.digest();
            // Same two-characters-per-byte hex conversion as getMD5_16, without truncation.
            for (int i = 0; i < digest.length; i++) {
                int tmpInt = digest[i];
                if (tmpInt < 0) {
                    tmpInt += 256;
                }
                if (tmpInt < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(tmpInt));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when both arrays are non-null, equally long and equal at every index; two nulls
     * compare false.
     */
    public static boolean compare(byte[] one, byte[] two) {
        if (one == null || two == null) {
            return false;
        }

        int length = one.length;
        if (length != two.length) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (one[i] != two[i]) {
                return false;
            }
        }
        return true;
    }
}
