/*
 * Encrypts text to single-line Base64 AES ciphertext and decrypts it back. Both directions build a
 * fresh cipher from the same fixed key and IV, so anything encrypt returns is accepted by decrypt.
 */
package com.selnovan.newplayer.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据加解密: AES/CBC/PKCS5Padding, 密文为Base64文本
 */
public class AesCipher {

    private static final String KEY = "sv7Np2Qx9Lw4Kc8R";
    private static final String IV = "Hd3Tm6Yb1Fz5Ua0J";

    /**
     * A new Cipher on every call, since a Cipher keeps state between init and doFinal and cannot
     * be shared across threads. The key and IV strings are 16 ASCII characters, so 16 UTF-8 bytes
     * each, which gives AES-128.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }

    public static String encrypt(String text) throws Exception {
        // NO_WRAP leaves out line breaks; decrypt's DEFAULT decoding reads this form back.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 解密失败(非Base64、密钥不符等)返回null
     */
    public static String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
