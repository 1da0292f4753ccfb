/*
 * Supplies the encoded string that NativeAdLoader decrypts before creating its native ad.
 */
package com.fennolor.art.studio.helpers;

public class KeyProvider {

    public static String getEncodedKey() {
        return "l5Du0Yj3y9HvwVNJRjs/TAx/G6q4TkGa63l0uBMTLm0=";
    }
}
