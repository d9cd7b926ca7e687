/*
 * Stand-in for the Moneymoremore (乾多多) payment SDK's settings class, which cannot be had here.
 * It keeps the service URL that the app sets, and an RSA key pair made at run time for signing;
 * no key is written in code.
 */
package com.money.more.basil;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class Conts {
    private static String serviceUrl = "";
    private static KeyPair keyPair;

    public static void setServiceUrl(String url) {
        serviceUrl = url;
    }

    public static String getMddPrivateKey() {
        return Base64.encodeToString(keys().getPrivate().getEncoded(), Base64.NO_WRAP);
    }

    public static String getMddPublicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static synchronized KeyPair keys() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keyPair = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }
}
