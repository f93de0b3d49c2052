/*
 * Static wrappers over android.util.Log. Each public method passes a level code to log, which
 * picks Log.i, Log.e or Log.d. The overloads without a Throwable pass null for it.
 */
package es.caldevel.controlacceso.util.appUtil;

import android.util.Log;

public class Logger {


    private static final String INFO = "i";
    private static final String ERROR = "e";
    private static final String DEBUG = "d";

    public static void info(String tag, String data) { log(INFO, tag, data, null);}

    public static void error(String tag, String data) { log(ERROR, tag, data, null);}

    public static void debug(String tag, String data) { log(DEBUG, tag, data, null);}

    public static void info(String tag, String data, Throwable thr) { log(INFO, tag, data, thr);}

    public static void error(String tag, String data, Throwable thr) { log(ERROR, tag, data, thr);}

    public static void debug(String tag, String data, Throwable thr) { log(DEBUG, tag, data, thr);}

    /**
     * The level is compared with equals against the three constants. Any other code logs nothing,
     * and a null type would throw NullPointerException.
     */
    private static void log(String type, String tag, String data, Throwable thr){
        if(type.equals(INFO)){
            Log.i(tag, data, thr);
        }else if(type.equals(ERROR)){
            Log.e(tag, data, thr);
        }else if(type.equals(DEBUG)){
            Log.d(tag, data, thr);
        }

    }
}
