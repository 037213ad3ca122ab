package com.lansatro.hezuba.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the remembered password for the prefs file and decodes it again (Base64 of UTF-8).
 */
public class PasswordCodec {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String password) {
        if (password == null) {
            return null;
        }
        return Base64.encodeToString(password.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }
}
