/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the result as single-line
 * Base64 text. Each call builds its own Cipher from the fixed key bytes.
 */
package zenrarex.com.tmfilemanager.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) of the credential kept for auto-login; the result is Base64 text.
 */
public class AES256Chiper {

    private static final byte[] KEY = "zenrarex.tmfilemanager.autologin".getBytes(StandardCharsets.UTF_8);

    public static String AES_Encode(String str) throws Exception {
        SecretKeySpec key = new SecretKeySpec(KEY, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is the first 16 bytes of KEY, one AES block, so the key bytes serve as both key
        // and IV.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(KEY, 0, 16));
        byte[] encrypted = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
