package es.caldevel.controlacceso.util;

import android.content.Context;
import android.util.Log;

import es.caldevel.client.BarcodeClient;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.data.Barcode;
import es.caldevel.data.CodeLog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Permite efectuar las llamadas a la API de webServices
 *
 */
public class BarcodeApiClient {

    //Etiqueta para usar en el logcat
    private static final String LOGTAG = "Palco4_BARCODEAPICLIENT";
    //Servicio barcodeclient
    private BarcodeClient client;
    /**
     * Instancia de la clase Singleton
     */
    private static BarcodeApiClient instance = null;

    //Url del servicio web disponible en la instalación
    private String urlBaseWebServices;

    /**
     * Constructor de la clase vacío debe ser privado para que se implemente el patrón Singleton
     */
    private BarcodeApiClient() {
    }

    /**
     * Obtiene la instancia de la clase para usar el patrón Singleton
     * @return la instancia de la clase
     */
    public static BarcodeApiClient getInstance(){
        if(instance==null){
            instance = new BarcodeApiClient();
        }
        return instance;
    }

    /**
     * Devuelve la URL del servicio web actual
     * @return URL del servicio web
     */
    public String getUrlBaseWebServices() {
        return urlBaseWebServices;
    }

    /**
     * Establece la URL del servicio web que se va a utilizar
     * @param urlBaseWebServices URL del servicio web
     */
    public void setUrlBaseWebServices(String urlBaseWebServices) {
        // A null or unchanged URL keeps the current client. A new URL builds a fresh BarcodeClient
        // and carries the previous token over, so the login survives the switch. Until the first
        // non-null URL arrives, every call below sees client == null.
        if (urlBaseWebServices!=null && !urlBaseWebServices.equals(this.urlBaseWebServices)) {
            String token = null;
            if(this.client != null) {
                token = this.client.getToken();
            }
            this.urlBaseWebServices=urlBaseWebServices;
            this.client = new BarcodeClient(urlBaseWebServices);
            this.client.setToken(token);
        }
    }

    /**
     * Prueba si el token dado es válido
     * @param token - token a verificar
     * @return Si el token es válido o no
     */
    public boolean checkToken(String token) {
        // With no client yet the token is reported invalid, not checked.
        if (client != null) {
            return client.checkToken(token);
        } else {
            return false;
        }
    }

    /**
     * Comprueba que el usuario actual tiene permisos válidos de acceso
     * @return Si el usuario tiene permiso de acceso o no
     */
    public boolean checkAccess() {
        // Any exception or a null reply becomes false, so callers cannot tell a failed call from
        // denied access.
        if (client != null) {
            Boolean resultado=null;
            try {
                resultado=client.checkAccess();
            } catch (Exception ex) {
                Log.e(LOGTAG, "Error code: Check access: " + ex.getMessage());
            }
            if (resultado == null) {
                return false;
            } else {
                return resultado;
            }
        } else {
            return false;
        }
    }

    /**
     * Obtiene el token de usuario de acceso
     * @return Token de acceso
     */
    public String getToken() {
        if (client != null) {
            return client.getToken();
        } else {
            return null;
        }
    }

    /**
     * Actualiza la información de los códigos de barras dados
     * @param barcodes - Códigos de barras a enviar al servidor para comprobar su validez
     * @param context
     * @return informaicón actualizada del código de barras
     */
    public Barcode[] updateBarcodes(Barcode[] barcodes, Context context) {
        Barcode[] barcodesOut=null;

        if (client != null) {
            try {
                barcodesOut = client.updateCode(barcodes);
                // Si se ha actualizado con exito, indicamos en BBDD que estan subidos
                if (barcodesOut.length > 0) {
                    // Only codes the server returned are flagged as uploaded, matched by barcode
                    // string alone. An empty reply marks nothing.
                    ArrayList<BarcodeData> listBarcodesData = new ArrayList<BarcodeData>();
                    for (Barcode barcodeOut : barcodesOut) {
                        BarcodeData bd = new BarcodeData(barcodeOut.getBarcode());
                        listBarcodesData.add(bd);
                    }
                    BarcodeDAO.getInstance(context).updateBarcodesSetUploaded(listBarcodesData);
                }
            } catch (RuntimeException ex) {
                // Only RuntimeException is caught here; the result then stays null or holds the
                // reply received before the failure.
                Log.e(LOGTAG, "Error code: Update: " + ex.getMessage());
            }
        }

        return barcodesOut;
    }

    /**
     * Obtiene el listado de códigos de barras de la sesión especificada
     * @param bookingSessionId - Identificador de la sesión
     * @param ultimaFechaUpload - Última fecha de subida del listado de códigos, usado para descargar los últimos registros desde esa fecha y hora
     * @return  Listado de códigos actualizados
     */
    public Barcode[] getCodeList(int bookingSessionId, DateTime ultimaFechaUpload) {
        Barcode[] barcodesOut=null;
        // Unlike the other calls, exceptions from getCodeList are not caught and reach the caller.
        // Returns null when no client exists.
        if (client != null) {
            barcodesOut = client.getCodeList(bookingSessionId,ultimaFechaUpload);
        }
        return barcodesOut;
    }

    /**
     * Realiza el login en el servidor con las credenciales dadas
     * @param usuario - Usuario
     * @param password  - Contraseña
     * @return si el usuario se ha logado o no
     */
    public boolean login(String usuario, String password) {
        boolean resultado=false;
        // False both when no client exists and when login throws.
        if (client != null) {
            try {
                resultado = client.login(usuario, password);
            } catch (Exception ex) {
                Log.e(LOGTAG, "Error code: Login: " + ex.getMessage());
            }
        }
        return resultado;
    }

    /**
     * Comprueba la validez del código de barras dado
     * @param barcode
     * @return informaicón actualizada del código de barras
     */
    public Barcode validate(Barcode barcode) {
        Barcode barcodeOut=null;
        // Null means no client or a failed call; failures are logged at debug level only.
        if (client != null) {
            try {
                barcodeOut = client.validate(barcode);
            } catch (Exception ex) {
                Log.d(LOGTAG, "Error code: Validation: " + ex.getMessage());
            }
        }
        return barcodeOut;
    }

    /**
     * Recupera el log de las validaciones previas efectuadas sobre el código de barras dado
     * @param barcode - Código de barras de referencia
     * @return Log de las validaciones efecutadas sobre él
     */
    public CodeLog[] getBarcodeLog(Barcode barcode)
    {
        CodeLog[] codeLogs = null;
        // Null means no client or a failed call, not an empty log.
        if (client != null) {
            try {
                codeLogs = client.getBarcodeLog(barcode);
            } catch (Exception ex)
            {
                Log.e(LOGTAG, "Error when trying to retrieve the barcode log: " + ex.getMessage());
            }
        }
        return codeLogs;
    }


}
