/*
 * Computes MD5 digests as 32-character lowercase hex strings from three inputs: a file's bytes, a
 * string's default-charset bytes, or a string's characters cut to their low 8 bits. Each method
 * hex-encodes the 16 digest bytes two characters per byte. Each prints any checked exception
 * instead of throwing it and then returns an empty or partial string.
 */
package com.lordevan.app.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {



    //计算文件内容的md5值
    public static String getMd5(String path) {

        // value stays "" unless the whole file is hashed, so a missing file, a read error or a
        // missing algorithm all yield "".
        int len = 0;
        // The file is read in 10 KB chunks. update uses len so that a final partial chunk hashes
        // only the bytes actually read.
        byte[] bts = new byte[1024 * 10];
        String value = "";
        StringBuilder sb = null;
        MessageDigest digest = null;
        FileInputStream fis = null;

        try {
            sb = new StringBuilder("");
            digest = MessageDigest.getInstance("md5");
            fis = new FileInputStream(path);
            len = fis.read(bts);
            while (len != -1) {
                digest.update(bts, 0, len);
                len = fis.read(bts);
            }
            fis.close();
            byte[] bytes = digest.digest();
            int tempInt = 0;
            String tempStr = null;
            for (byte aByte : bytes) {
                // Masking maps a signed byte to 0..255, so byte -1 becomes 255 and prints "ff". A
                // value such as 10 prints "a", so it gets a leading zero to keep two characters
                // per byte.
                tempInt = aByte & 0xff;
                tempStr = Integer.toHexString(tempInt);
                if (tempStr.length() == 1) {
                    tempStr = "0" + tempStr;
                }
                sb.append(tempStr);
            }
            value = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fis != null) fis.close();// a read failed before the close above
            } catch (IOException ignored) {
            }
        }

        return value + "";
    }


    public static String md5(String arg) {
        MessageDigest digest = null;
        StringBuilder sb = null;
        sb = new StringBuilder("");
        try {
            digest = MessageDigest.getInstance("md5");
            // getBytes() encodes with the platform default charset. The method returns "" only
            // when the MD5 algorithm is unavailable.
            byte[] bytes = digest.digest(arg.getBytes());
            int tempInt = 0;
            String tempStr = null;
            for (byte aByte : bytes) {
                tempInt = aByte & 0xff;
                tempStr = Integer.toHexString(tempInt);
                if (tempStr.length() == 1) {
                    tempStr = "0" + tempStr;
                }
                sb.append(tempStr);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }




    /**
     * 计算字符串的md5值，每个字符只取低8位参与计算
     */
    public static String md52(String arg) {
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            char[] charArr = arg.toCharArray();
            byte[] byteArr = new byte[charArr.length];

            for (int i = 0; i < charArr.length; i++) {
                // The cast keeps each char's low byte, so U+00E9 becomes 0xE9 and U+4E2D becomes
                // 0x2D; characters sharing a low byte therefore hash alike.
                byteArr[i] = (byte) charArr[i];
            }
            byte[] md5Byte = messageDigest.digest(byteArr);

            for (int i = 0; i < md5Byte.length; i++) {
                int tempInt = md5Byte[i] & 0xff;  //与运算
                // This has the same effect as the length check in the other two methods, since
                // values below 16 print as one hex digit.
                if (tempInt < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(tempInt)); //toHexString转为16进制表示   
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

}
