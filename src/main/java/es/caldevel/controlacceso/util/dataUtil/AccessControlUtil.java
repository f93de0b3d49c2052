package es.caldevel.controlacceso.util.dataUtil;

import java.util.Date;

/**
 * Util class for parsing data from and to the database to feed the validation system.
 */
public class AccessControlUtil {

    /**
     * Safely cast object to Integer.
     *
     * @param object Object to cast
     * @return Casted object to Integer if possible.
     */
    public static Integer safeCastInteger(Object object){
        // Strict type test with no conversion: null, Long, Short or a numeric String all give
        // null.
        Integer result;
        if ( object instanceof Integer ) {
            result = (Integer) object;
        } else {
            result = null;
        }

        return result;
    }


    /**
     * Safely cast object to Double.
     *
     * @param object Object to cast
     * @return Casted object to Double if possible.
     */
    public static Double safeCastDouble(Object object){
        Double result;
        if ( object instanceof Double ) {
            result = (Double) object;
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Safely cast object to String.
     *
     * @param objeto Object to cast
     * @return Casted object to String if possible.
     */
    public static String safeCastString(Object objeto){
        String result;
        if ( objeto instanceof String ) {
            result = (String) objeto;
        } else {
            result = null;
        }

        return result;
    }


    /**
     * Accepts a Boolean or an Integer. An Integer is true only when positive, so 1 gives true
     * while 0 and -1 give false. Anything else, including null, gives null.
     */
    public static Boolean safeCastBoolean(Object object){
        Boolean result;
        if ( object instanceof Boolean ) {
            result = (Boolean) object;
        } else if ( object instanceof Integer){
            Integer res = (Integer) object;
            result = res > 0;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Accepts a Date or a Long of milliseconds, the form parseBarcode and parseRecord store.
     */
    public static Date safeCastDate(Object obj) {
        Date result;
        if (obj instanceof Date) {
            result = (Date) obj;
        } else if (obj instanceof Long) {
            result = new Date((Long) obj);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Unlike safeCastBoolean, this never returns null: a null input gives false.
     */
    public static Boolean parseBoolean(Integer n){
        boolean result;
        if(n == null){
            result = false;
        }else{
            result = n > 0;
        }
        return result;
    }

    /**
     * Maps to 0 or 1 for storage. Null is stored as 0, the same as false.
     */
    public static Integer composeBoolean(Boolean bool){
        Integer res;
        if(bool == null || !bool){
            res = 0;
        }else{
            res = 1;
        }
        return res;
    }




}
