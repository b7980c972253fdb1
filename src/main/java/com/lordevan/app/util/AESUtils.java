/*
 * Encrypts and decrypts strings with AES in CBC mode, carrying ciphertext as Base64 text. A
 * separate path takes hex text and a raw key and decrypts with the ECB transformation. Every
 * string-returning method catches its exceptions and returns null, so callers must check for null
 * rather than expect an exception. The CBC pair derives a 16-byte key from a password with getKey,
 * while the hex path wraps the given bytes directly with toKey.
 */
package com.lordevan.app.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";/*默认的加密算法*/


    /**
     * @param encryptKey 秘钥
     * @param iv
     * @param cleartext
     * @Description: AES加密
     */
    public static String encrypt(String encryptKey, String iv, String cleartext) {
        SecretKeySpec key;
        try {
            key = getKey(encryptKey);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is the default-charset bytes of the iv string; AES in CBC needs exactly 16 of
            // them, otherwise init throws and the method returns null.
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
            byte[] encrypted = cipher.doFinal(cleartext.getBytes());
            return Base64.encodeBytes(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @Description: AES解密
     */
    public static String decrypt(String encryptKey, String iv, String encrypted) {

        try {
            SecretKeySpec key = getKey(encryptKey);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
            // Input must be Base64 text of the kind encrypt produces; a decoding or padding
            // failure ends in the catch and yields null.
            byte[] de = Base64.decode(encrypted);
            byte[] enc = cipher.doFinal(de);
            return new String(enc);
        } catch (Exception e) {
            return null;
        }
    }


    // get the enc key (the password bytes padded with zeros or cut to 16 bytes)
    private static SecretKeySpec getKey(String password) throws Exception {
        int keyLength = 128;//key长度
        // The key is always 16 bytes: a 3-byte password fills the first 3 and leaves 13 zeros, and
        // a 20-byte one is cut to its first 16.
        byte[] keyBytes = new byte[keyLength / 8];
        byte[] passwordBytes = password.getBytes();
        int length = passwordBytes.length < keyBytes.length ? passwordBytes.length : keyBytes.length;
        System.arraycopy(passwordBytes, 0, keyBytes, 0, length);
        return new SecretKeySpec(keyBytes, "AES");
    }

    /*
     * 将byte数组typeKey封装为Key
     * */
    public static Key toKey(byte[] key) {
        SecretKey secretKey = new SecretKeySpec(key, "AES");
        return secretKey;
    }

    /**
     * 将十六进制数据转化为byte数组。
     */
    public static byte[] decodeHex(char[] data) {
        int len = data.length;

        // Each byte takes two hex digits, so an odd count cannot be decoded.
        if ((len & 0x01) != 0)
            throw new RuntimeException("Odd number of characters.");

        byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            // The high digit is shifted left by four and then ORed with the low digit: "1f" gives
            // 1<<4 | 15 = 31.
            int f = toDigit(data[j], j) << 4;
            j++;
            f = f | toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }
        return out;
    }

    /*
     * 将字符转化为数字0~9、a~f
     * */
    protected static int toDigit(char ch, int index) {
        // Character.digit accepts 0-9, a-f and A-F and returns -1 for anything else, which is then
        // reported together with its index.
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new RuntimeException("Illegal hexadecimal character " + ch
                    + " at index " + index);
        }
        return digit;
    }

    /**
     * 解密
     */
    public static byte[] decrypt(byte[] data, Key key) throws Exception {

        // 初始化
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        // Uses DEFAULT_CIPHER_ALGORITHM, so no IV is passed; the key must have a length AES
        // accepts, or init throws to the caller.
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * @param encryptResultStr 加密字符串
     * @param key              密钥
     * @return
     */
    public static String decrypt(String encryptResultStr, byte[] key) {
        try {
            // 还原密钥
            Key k = toKey(key);
            // 解密
            byte[] data = decrypt(decodeHex(encryptResultStr.toCharArray()), k);
            return new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


}
