package es.caldevel.controlacceso.enums;

/**
 * Clase que almacena el nombre de las claves de las preferencias que almacenan los ajustes de configuración de la App y al usuario que se ha logado
 */
public class PreferencesKeys {
    /**
     * Clave valor de la URL que da la funcionalidad de servicio web
     */
    public static String SERVER_URL_KEY = "SERVER_URL";
    /**
     * Clave valor del token del usuario que se ha logado
     */
    public static String USER_TOKEN_KEY = "ACCESS_TOKEN";
}
