/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. encode and decode read a string resource, keep its first 8 characters
 * as the key, and call encrypt or decrypt. Those build a new cipher on each call and use the same
 * key bytes both as the DES key and as the IV. The two wrappers print any exception and then
 * return an empty string. Hex conversion helpers are also provided.
 */
package com.zenronex.tomato.common;

import android.util.Base64;

import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtils {

    /**
     * 加密/解密算法名称
     */
    static final String CIPHER_ALGORITHM_CBC = "DES/CBC/PKCS5Padding";

    /**
     * 加密，密钥同时用作IV
     *
     * @param data 明文
     * @param key  8字节密钥
     * @return Base64编码的密文
     * @throws Exception
     */
    public static String encrypt(String data, String key)
            throws Exception {
        // 创建密码器
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
        // DESKeySpec uses the first 8 bytes and throws InvalidKeyException if fewer than 8 are
        // given.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey desKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        // The IV takes the whole byte array, and DES CBC needs exactly 8 IV bytes, so init fails
        // unless the key is 8 bytes in UTF-8.
        IvParameterSpec spec = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, desKey, spec);
        // 加密
        byte[] encryptData = cipher.doFinal(data.getBytes("UTF-8"));
        // With Base64.DEFAULT the text wraps at 76 characters and ends with a newline.
        return encodeBase64(encryptData);
    }

    /**
     * 解密，密钥同时用作IV
     *
     * @param data Base64编码的密文
     * @param key  8字节密钥
     * @return 明文
     * @throws Exception
     */
    public static String decrypt(String data, String key)
            throws Exception {
        // Decoding with Base64.DEFAULT accepts the line breaks that encrypt emits. Malformed input
        // throws IllegalArgumentException.
        byte[] src = decodeBase64(data);
        // 创建密码器
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
        // 解密
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey desKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        IvParameterSpec spec = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, desKey, spec);
        // doFinal checks the padding, so a wrong key or damaged data usually fails here with
        // BadPaddingException.
        byte[] decryptData = cipher.doFinal(src);
        // The bytes become text using the platform default charset.
        return new String(decryptData);
    }

    public static String encode(String data) {
        String key = TomatoApplication.getContext().getString(R.string.app_secret);
        // If the resource is shorter than 8 characters, substring throws, and this is outside the
        // try. Multi-byte characters yield more than 8 UTF-8 bytes, and then the IV length check
        // fails.
        key = key.substring(0, 8);
        // This stays empty if encryption throws, because the catch only prints the exception.
        String result = "";
        try {
            result = encrypt(data, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decode(String data) {
        String key = TomatoApplication.getContext().getString(R.string.app_secret);
        // This is the same 8-character key that encode uses, so decode reverses encode's output.
        key = key.substring(0, 8);
        String result = "";
        try {
            result = decrypt(data, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {10, -1}. An odd last character is dropped,
     * and a non-hex digit throws NumberFormatException.
     */
    public static byte[] convertHexString(String ss) {
        byte digest[] = new byte[ss.length() / 2];
        for (int i = 0; i < digest.length; i++) {
            String byteString = ss.substring(2 * i, 2 * i + 2);
            int byteValue = Integer.parseInt(byteString, 16);
            digest[i] = (byte) byteValue;
        }

        return digest;
    }

    public static String toHexString(byte b[]) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff stops sign extension, so -1 gives "ff" and not "ffffffff". A
            // single digit gets a leading zero, so 10 gives "0a".
            String plainText = Integer.toHexString(0xff & b[i]);
            if (plainText.length() < 2)
                plainText = "0" + plainText;
            hexString.append(plainText);
        }

        return hexString.toString();
    }

    /**
     * BASE64编码
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * BASE64解码
     */
    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
