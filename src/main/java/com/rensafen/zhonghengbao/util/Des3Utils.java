/*
 * Encrypts a string with Triple DES in CBC mode with PKCS5 padding, using the key in
 * Constants.DES3_KEY and a fixed IV, and returns one line of Base64 text. Each call builds a new
 * key and cipher, so calls share no cipher state.
 */
package com.rensafen.zhonghengbao.util;

import android.util.Base64;

import com.rensafen.zhonghengbao.model.Constants;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES 加密（CBC，Base64 输出），密钥为应用的设置 Constants.DES3_KEY
 */
public class Des3Utils {
    private static final String IV = "01234567";

    public static String encode(String plainText) {
        try {
            // DESedeKeySpec needs at least 24 key bytes and uses the first 24. A shorter key
            // raises InvalidKeyException, which the catch below wraps.
            DESedeKeySpec spec = new DESedeKeySpec(Constants.DES3_KEY.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(spec),
                    new IvParameterSpec(IV.getBytes("UTF-8")));
            // NO_WRAP keeps the Base64 output on a single line, with no line breaks.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
