/*
 * Keeps string values in a private preferences file, encrypted through EncryptionUtil with a
 * random key. save and get each fetch that key through getSecretKey. getSecretKey generates the
 * key on first use and stores it in the same file, so the first save or get on a device creates
 * it.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class SharedPreferencesUtil {

    private static final String SECURE_PREFERENCES_DATA = "internal_data";
    private static final String AES_KEY_ALIAS = "AES_KEY";


    public static boolean save(String key, String text, Context context) {

        SharedPreferences preferences = context.getSharedPreferences(SECURE_PREFERENCES_DATA, Context.MODE_PRIVATE);

        String encryptedText = EncryptionUtil.encrypt(text, getSecretKey(context));
        // When encryption yields null, nothing is written, any earlier value under that key stays,
        // and the caller gets false.
        if (encryptedText != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, encryptedText);
            // apply writes to disk in the background but updates the in-memory copy at once, so a
            // get right after this sees the new value.
            editor.apply();

            return true;
        }
        else
            return false;
    }

    public static String get(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SECURE_PREFERENCES_DATA, Context.MODE_PRIVATE);

        // An absent key reaches decrypt as null; the result then depends on EncryptionUtil.
        return EncryptionUtil.decrypt(preferences.getString(key, null), getSecretKey(context));
    }


    /*
    * Coge la clave en el primer caso o la crea si no existe,
    * para el resto de casos solo la obtiene
    */
    public static String getSecretKey(Context context) {

        String secretKeyStr;

        SharedPreferences preferences = context.getSharedPreferences(SECURE_PREFERENCES_DATA, Context.MODE_PRIVATE);

        if (! preferences.contains(AES_KEY_ALIAS)) {
            // 16 random bytes form a 128-bit key, stored as Base64 text; later calls read that
            // stored string back instead of generating a new one.
            byte[] key = new byte[16];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(key);

            secretKeyStr = Base64.encodeToString(key, Base64.DEFAULT);

            preferences.edit().putString(AES_KEY_ALIAS, secretKeyStr).apply();
        }
        else {
            secretKeyStr = preferences.getString(AES_KEY_ALIAS, null);
        }


        return secretKeyStr;
    }
}
