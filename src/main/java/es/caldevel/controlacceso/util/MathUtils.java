/*
 * Holds small static helpers: an integer percentage, and the Base64 packing and unpacking of a
 * user:password pair, where getUserFromBase reads back the user that getBaseString encoded.
 */
package es.caldevel.controlacceso.util;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Utils clase.
 * Clase con metodos matematicos que no deberían estar en ninguna y se comportan como utils.
 * Geteces varios.
 */
public class MathUtils {

    //Tag de esta clase para logging.
    private static final String LOG_TAG = "Palco4_MathUtils";

    /**
     * Scales to a float percentage and truncates toward zero, so 1 of 3 gives 33.33 and then 33; a
     * total of zero makes the division infinite or NaN, which the int cast turns into
     * Integer.MAX_VALUE for 5 of 0 and into 0 for 0 of 0.
     */
    static int basicPercent(int parte, int total) {
        float division = ((float) parte / (float) total) * 100;
        Log.d(LOG_TAG, "Division: " + division);
        return (int) division;
    }

    public static String getBaseString(String usuario, String password) {
        String baseUserPass = usuario + ":" + password;
        byte[] data = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                data = baseUserPass.getBytes(StandardCharsets.UTF_8);
            } else {
                //noinspection CharsetObjectCanBeUsed
                data = baseUserPass.getBytes("UTF-8");
            }
        }catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "" + e);
        }
        // NO_WRAP: one line, however long the credentials are.
        return Base64.encodeToString(data, Base64.NO_WRAP);

    }
    /**
     * Splits on every colon, so a password that contains one yields more than two parts; only the
     * first part is read here.
     */
    private static String[] getStringFromBase(String base) {
        String[] splitedString = new String[0];
        byte[] data = Base64.decode(base, Base64.DEFAULT);
        try {
            String decoded;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decoded = new String(data, StandardCharsets.UTF_8);
            } else {
                decoded = new String(data, "UTF-8");
            }
            splitedString = decoded.split(":");
        } catch (UnsupportedEncodingException e){
            Log.e(LOG_TAG, "" + e);
        }
        return splitedString;
    }

    /**
     * Returns an empty string when decoding throws, for example on input that is not valid Base64.
     */
    public static String getUserFromBase(String base){
        String user = "";
        try {
            user = getStringFromBase(base)[0];
        } catch (Exception e){
            Log.e(LOG_TAG, "" + e);
        }
        return user;
    }
}
