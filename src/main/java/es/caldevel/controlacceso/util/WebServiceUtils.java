/*
 * Wraps the access-control REST API for the reader app: each public method builds a new Retrofit
 * client from the server URL, runs one synchronous call with execute(), and turns the reply or any
 * failure into a return value instead of throwing. loadLogin stores the returned token and user id
 * in the stored Configuration. Methods that take loginToken send it with a 'Bearer ' prefix, while
 * the session, barcode, zone and product downloads pass loginBody as given. loadBarcodeJSON reads
 * sessions and products through their DAOs, so those must be downloaded and stored first. Because
 * execute() blocks on the network, these methods must run off the Android main thread.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.ProductsDAO;
import es.caldevel.controlacceso.dao.SessionDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.BarcodeDataNew;
import es.caldevel.controlacceso.data.CodeLogData;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.DuplicatedRfidCodeModel;
import es.caldevel.controlacceso.data.LoginModel;
import es.caldevel.controlacceso.data.ProductsData;
import es.caldevel.controlacceso.data.ReaderSettingsModel;
import es.caldevel.controlacceso.data.ReaderStatusModel;
import es.caldevel.controlacceso.data.SessionData;
import es.caldevel.controlacceso.data.ZoneData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebServiceUtils {

    private static final String LOG_TAG = "Palco4_WSUtils";

    /**
     * Appended to every base URL. Its trailing slash matters because Retrofit rejects a base URL
     * whose path does not end in '/'.
     */
    private static final String WEBSERVICE_API = "/accessControlApi/";

    //Gets the base retrofit builder
    private static Retrofit getRetrofitBuilder(String apiUrl){

        // Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names,
        // instead of failing the conversion.
        Gson gson = new GsonBuilder().setLenient().create();

        // A new client is built on every call. A malformed apiUrl makes Retrofit throw
        // IllegalArgumentException, which is logged and turned into a null return.
        try {
            //Creamos el conversor de JSON

            return new Retrofit.Builder()
                    .baseUrl(apiUrl + WEBSERVICE_API)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

        } catch (IllegalArgumentException e){
            Log.e(LOG_TAG, "[WebServiceUtils] Fallo en la creacion del retrofit. " + e.getMessage());
        }
        // Most callers call create() on this result without a null check. A null here then raises
        // a NullPointerException, which their catch blocks turn into the method's default return
        // value.
        return null;
    }

    //Login
    public static Boolean loadLogin(Context ctx, String apiUrl, String loginBody){
        // Returns false without any network call when no client can be built. Otherwise the
        // outcome depends on which of two login reply shapes the server sends.
        Retrofit retrofitBuilder = getRetrofitBuilder(apiUrl);

        if (retrofitBuilder == null){
            Log.e(LOG_TAG, "[WebServiceUtils] Fallo en la creacion de la petición del Webservice login.");
            return false;
        }

        WebServiceInterface webServiceInterface = retrofitBuilder.create(WebServiceInterface.class);
        // loginBody is sent after the 'Basic ' prefix exactly as given; no encoding is applied
        // here.
        Call<LoginModel> callLogin = webServiceInterface.getLogin("Basic " + loginBody);

        try{
            Configuration conf = ConfigurationDAO.getInstance(ctx).getConfiguration();
            // execute() blocks. A transport error, or a reply that Gson cannot map to LoginModel,
            // throws and switches to the plain-string attempt in the catch block.
            Response<LoginModel> responseLogin = callLogin.execute();

            LoginModel bdLogin = responseLogin.body();

            // A null body, which Retrofit gives for error statuses, leaves the token and user id
            // as they were. The configuration is still written back, and the method returns false.
            if (bdLogin != null) {
                conf.setToken(bdLogin.getToken());
                conf.setIdUser(bdLogin.getUserId());
            }

            ConfigurationDAO.getInstance(ctx).setConfiguration(conf);
            Log.d(LOG_TAG, "[WebServiceUtils.loadLogin.LoginModel] Petición al Webservice login correcto.");
            return bdLogin != null;
        } catch (Exception e){
            // Second request, for servers that reply with the bare token string. The user id is
            // not updated on this path.
            Call<String> callLoginString = webServiceInterface.getLoginString("Basic " + loginBody);
            try{
                Configuration conf = ConfigurationDAO.getInstance(ctx).getConfiguration();
                String token = callLoginString.execute().body();
                // The token is stored even when it is null or empty, so a failed fallback
                // overwrites any earlier token. The return value then reports false.
                conf.setToken(token);
                ConfigurationDAO.getInstance(ctx).setConfiguration(conf);

                Log.d(LOG_TAG, "[WebServiceUtils.loadLogin.String] Petición al Webservice login correcto.");
                return token != null && !token.equalsIgnoreCase("");

            }catch (Exception err){
                Log.e(LOG_TAG, "[WebServiceUtils] Fallo a la petición del Webservice login. " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Reachability probe. It returns true when the check endpoint returns any body, and false on a
     * null body, an error status or any exception, including a null client.
     */
    static Boolean loadCheck(String apiUrl){
        ResponseBody check = null;
        Boolean checked;
        try {
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);
            Call<ResponseBody> callCheck = webServiceInterface.getCheck();
            Response<ResponseBody> responseCheck = callCheck.execute();
            check=responseCheck.body();
            Log.d(LOG_TAG, "Petición al Webservice check correcto.");
            checked = check != null;

        }catch (Exception e) {
            Log.e(LOG_TAG, "Fallo a la petición del Webservice check. " + e.getMessage());
            checked = false;
        }
        return checked;
    }

    //Sessions
    public static List<SessionData> loadSessionJSON(String apiUrl, String loginBody) {

        // Starts empty, so a failure before the reply yields an empty list. body() is null for
        // non-2xx replies, so callers can also receive null.
        List<SessionData> sessionList = new ArrayList<>();
        try{
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);

            // loginBody is passed to the interface as is, without the 'Basic ' or 'Bearer ' prefix
            // used by other calls.
            Call<List<SessionData>> callSession = webServiceInterface.getSessionData(loginBody);
            Response<List<SessionData>> responseSession = callSession.execute();

            sessionList = responseSession.body();
            Log.d(LOG_TAG, "Petición al Webservice sessions correcto.");
        }catch (IOException | NullPointerException e){
            Log.e(LOG_TAG, "Fallo a la petición del Webservice sessions. " + e.getMessage());
        }
        return sessionList;
    }

    //Barcodes
    public static List<BarcodeData> loadBarcodeJSON(String apiUrl, String loginBody, Context context) {

        // Filled one barcode at a time. If a later barcode throws, for example on an unparseable
        // session date or a null field, the loop stops but the barcodes already converted are
        // still returned.
        List<BarcodeData> barcodeList = new ArrayList<>();
        try{
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);

            Call<List<BarcodeDataNew>> callBarcode = webServiceInterface.getBarcodeData(loginBody);

            Response<List<BarcodeDataNew>> responseBarcode = callBarcode.execute();
            List<BarcodeDataNew> barcodeListNew = responseBarcode.body();


            // Sessions and products must already be stored locally. A barcode whose session is not
            // stored is skipped; a missing product leaves its product name null.
            if (barcodeListNew != null && !barcodeListNew.isEmpty()) {
                // Converts each server barcode into the local BarcodeData shape, taking venue and
                // session date from the stored session rather than from the barcode.
                for (BarcodeDataNew bdn : barcodeListNew) {
                    // only statuses 0 and 1 are stored
                    if (bdn.getStatusId() != 0 && bdn.getStatusId() != 1)
                        continue;

                    BarcodeData barcodeData = new BarcodeData();
                    SessionData sessionData = SessionDAO.getInstance(context).getOneSession(bdn.getSessionId());
                    if (sessionData.getSessionId() == null)
                        continue;
                    ProductsData productsData = ProductsDAO.getInstance(context).getOneProduct(bdn.getProductId());

                    // drops the colon of the trailing timezone offset so the Z pattern can parse it
                    Date sessionDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse(sessionData.getSessionDateStr().replaceAll(":(\\d\\d)$", "$1"));

                    barcodeData.setBarcode(bdn.getCode());
                    barcodeData.setVenue(String.valueOf(sessionData.getVenueId()));
                    barcodeData.setSessionDate(sessionDate);
                    // Null or empty messages are not copied, so BarcodeData keeps its own default
                    // message.
                    if (bdn.getMessage() != null && !bdn.getMessage().equalsIgnoreCase(""))
                        barcodeData.setMensaje(bdn.getMessage());
                    barcodeData.setEmail(bdn.getBuyerEmail());
                    barcodeData.setIdSession(bdn.getSessionId());
                    barcodeData.setLocator(bdn.getLocator());
                    barcodeData.setName(bdn.getBuyerName());
                    barcodeData.setSurname(bdn.getBuyerSurName());
                    // Maps the server status to a local validation result: status 0 gives 10 and
                    // status 1 gives 6. Other statuses never reach this point because of the
                    // filter above.
                    if (bdn.getStatusId() == 0)
                        barcodeData.setValidationResult(10);
                    else
                        barcodeData.setValidationResult(6);
                    // Freshly downloaded barcodes start with no reads recorded.
                    barcodeData.setnTimesReaded(0);
                    barcodeData.setWhiteList(bdn.getIsWhiteList());
                    barcodeData.setBlackList(bdn.getIsBlackList());
                    barcodeData.setIdProduct(bdn.getProductId());
                    barcodeData.setProductName(productsData.getProductName());
                    barcodeData.setIdZone(bdn.getZoneId());
                    barcodeData.setQty(bdn.getQty());
                    barcodeData.setRoomId(bdn.getRoomId());
                    barcodeData.setTitularNie(bdn.getNifTitular());
                    barcodeData.setTitularName(bdn.getNombreTitular());
                    barcodeData.setRfidCode(bdn.getRfidCode());
                    barcodeList.add(barcodeData);

                }
            }
        }catch (IOException | ParseException | NullPointerException e){
            Log.e(LOG_TAG, "Fallo a la petición del Webservice barcodes. " + e.getMessage());
        }
        return barcodeList;
    }

    //Zones
    public static List<ZoneData> loadZonesJSON(String apiUrl, String loginBody){

        // Same failure behaviour as loadSessionJSON: an empty list on exception, and null when the
        // server answers with an error status.
        List<ZoneData> zoneList = new ArrayList<>();
        try{
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);

            Call<List<ZoneData>> callZone = webServiceInterface.getZonesData(loginBody);
            Response<List<ZoneData>> responseZone = callZone.execute();

            zoneList = responseZone.body();
            Log.d(LOG_TAG, "Petición al Webservice zones correcto.");
        }catch (IOException | NullPointerException e){
            Log.e(LOG_TAG, "Fallo a la petición del Webservice zones. " + e.getMessage());
        }
        return zoneList;
    }

    //Products
    public static List<ProductsData> loadProductsJSON(String apiUrl, String loginBody){

        // Same failure behaviour as loadSessionJSON: an empty list on exception, and null when the
        // server answers with an error status.
        List<ProductsData> productsList = new ArrayList<>();
        try{
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);

            Call<List<ProductsData>> callProducts = webServiceInterface.getProductsData(loginBody);
            Response<List<ProductsData>> responseProducts = callProducts.execute();

            productsList = responseProducts.body();
            Log.d(LOG_TAG, "Petición al Webservice products correcto.");
        }catch (IOException | NullPointerException e){
            Log.e(LOG_TAG, "Fallo a la petición del Webservice products. " + e.getMessage());
        }
        return productsList;
    }

    public static BarcodeDataNew loadValidationBarcodeJSON(String apiUrl, String loginToken, BarcodeDataNew barcodeData) {
        // Defaults to an empty object, which is what callers get when the request throws.
        BarcodeDataNew result = new BarcodeDataNew();
        try {
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);
            // Sends one barcode to the server for validation, with the token as a Bearer
            // credential, and returns the server's version of it.
            Call<BarcodeDataNew> callBarcode = webServiceInterface.putValidationBarcode("Bearer " + loginToken, barcodeData);
            Response<BarcodeDataNew> responseBarcode = callBarcode.execute();

            // Client errors 400 to 405 are answered locally with a result that has status 3 and
            // carries only the submitted code. Example: a 404 reply yields statusId 3, while a 500
            // reply falls to the else branch, where body() is null.
            if (responseBarcode.code() >= 400 && responseBarcode.code() <= 405) {
                result.setStatusId(3);
                result.setCode(barcodeData.getCode());
            } else {
                result = responseBarcode.body();
            }

            Log.d(LOG_TAG, "Petición al Webservice validation correcto.");
        } catch (IOException | NullPointerException e) {
            Log.e(LOG_TAG, "Fallo a la petición del Webservice barcode validation. " + e.getMessage());
        }
        return result;
    }

    public static ArrayList<BarcodeDataNew> validateAllBarcodes(String apiUrl, String loginToken, ArrayList<BarcodeDataNew> barcodes) {
        // Empty on exception. This list may also be null when the server answers with an error
        // status outside 400 to 405.
        ArrayList<BarcodeDataNew> result = new ArrayList<>();
        try {
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);
            Call<ArrayList<BarcodeDataNew>> callBarcode = webServiceInterface.putValidationAllBarcodes("Bearer " + loginToken, barcodes);
            Response<ArrayList<BarcodeDataNew>> responseBarcode = callBarcode.execute();

            // For statuses 400 to 405, the submitted objects themselves are set to status 10 and
            // returned, so the caller's list sees the change too.
            if (responseBarcode.code() >= 400 && responseBarcode.code() <= 405) {
                for (BarcodeDataNew e : barcodes) {
                    e.setStatusId(10);
                    e.setCode(e.getCode());
                    result.add(e);
                }
            } else {
                result = responseBarcode.body();
            }

            Log.d(LOG_TAG, "Petición al Webservice multiple validation correcto.");
        } catch (IOException | NullPointerException e) {
            Log.e(LOG_TAG, "Fallo a la petición del Webservice multiple barcode validation. " + e.getMessage());
        }
        return result;
    }

    // load related barcodes
    public static List<BarcodeDataNew> loadRelatedBarcodes(String apiUrl, String loginToken, BarcodeDataNew barcodeData) {
        List<BarcodeDataNew> result = new ArrayList<>();
        try {
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);
            // Related codes are looked up by barcode code and access gate; the gate is converted
            // with Integer.valueOf before sending.
            Call<List<BarcodeDataNew>> callBarcode = webServiceInterface.getRelatedBarcodes("Bearer " + loginToken, barcodeData.getCode(), Integer.valueOf(barcodeData.getAccessGate()));
            Response<List<BarcodeDataNew>> responseBarcode = callBarcode.execute();
            // Only a 200 reply with a non-empty list replaces the empty default. Errors, empty
            // replies and exceptions all give an empty list.
            if (responseBarcode.code() == 200 && responseBarcode.body() != null && !responseBarcode.body().isEmpty()) {
                result = responseBarcode.body();
            }
        } catch (IOException | NullPointerException e) {
            Log.e(LOG_TAG, "Fallo al intentar obtener los códigos relacionados " + e.getMessage());
        }
        return result;
    }

    // associate barcodes with rfid codes
    public static boolean associateBarcodes(String apiUrl, String loginToken, BarcodeDataNew[] barcodeData) {
        try {
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);
            Call<List<BarcodeDataNew>> callBarcode = webServiceInterface.associateRfidCodes("Bearer " + loginToken, barcodeData);
            Response<List<BarcodeDataNew>> responseBarcode = callBarcode.execute();
            // Returns true only for a 200 reply with a non-empty list. Any other status, an empty
            // list or an exception gives false.
            if (responseBarcode.code() == 200 && responseBarcode.body() != null && !responseBarcode.body().isEmpty()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        } catch (IOException | NullPointerException e) {
            Log.e(LOG_TAG, "Fallo al intentar obtener los códigos relacionados " + e.getMessage());
            return Boolean.FALSE;
        }
    }

    // get duplicated rfid codes
    public static DuplicatedRfidCodeModel[] getDuplicatedRfidCodes(String apiUrl, String loginToken, Integer id, String code) {
        try {
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);
            Call<List<DuplicatedRfidCodeModel>> callRfidCodeCheck = webServiceInterface.getDuplicatedRfidCodes("Bearer " + loginToken, id, code);
            Response<List<DuplicatedRfidCodeModel>> response = callRfidCodeCheck.execute();
            // A null return covers both "no duplicates" and any failure, so callers cannot tell
            // them apart. The array is sized to the list, so toArray fills that same array.
            if (response.code() == 200 && response.body() != null && !response.body().isEmpty()) {
                DuplicatedRfidCodeModel[] result = new DuplicatedRfidCodeModel[response.body().size()];
                return response.body().toArray(result);
            }
        } catch (IOException | NullPointerException e) {
            Log.e(LOG_TAG, "Error al intentar obtener los códigos rfid duplicados" + e.getMessage());
        }
        return null;
    }

    public static BarcodeDataNew[] loadUpdateBarcodeJSON(Context context, String apiUrl, String loginToken, List<BarcodeDataNew> barcodeData) {

        BarcodeDataNew[] result = null;
        try{
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);
            Call<BarcodeDataNew[]> callBarcode = webServiceInterface.putUpdateBarcodes("Bearer " + loginToken,  barcodeData);
            Response<BarcodeDataNew[]> responseBarcode = callBarcode.execute();

            // Only the barcodes echoed back by the server are marked as uploaded locally. Barcodes
            // missing from the reply keep their local state.
            result = responseBarcode.body();

            if (result != null) {
                BarcodeDAO.getInstance(context).updateBarcodesSetUploaded(result);
            }
            Log.d(LOG_TAG, "Petición al Webservice update correcto.");
        } catch (IOException | NullPointerException e) {
            Log.e(LOG_TAG, "Fallo a la petición del Webservice barcode update." + e.getMessage());
        }
        return result;
    }

    public static List<CodeLogData> loadCodeLog(String apiUrl, String code) {
        // Null on exception or on an error status. Unlike the other barcode calls, this request
        // carries no token.
        List<CodeLogData> result = null;
        String encodedCode = null;
        try {
            // UTF-8 is a standard charset on Java platforms, so this exception is not expected. If
            // it did occur, a null code would be sent.
            encodedCode = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, e.getMessage() != null ? e.getMessage() : "UnsupportedEncodingException");
        }

        try{
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);

            Call<List<CodeLogData>> callLog = webServiceInterface.getCodeLog(encodedCode);
            Response<List<CodeLogData>> reponseLog = callLog.execute();

            result = reponseLog.body();
            Log.d(LOG_TAG, "Petición al Webservice logs correcto.");
        }catch (IOException | NullPointerException e){
            Log.e(LOG_TAG, "Fallo a la petición del Webservice barcode logs." + e.getMessage());
        }
        return result;
    }

    /**
     * Reports the reader status and returns the settings the server sends back, or null on an
     * error status or exception.
     */
    static ReaderSettingsModel sendReaderStatus(String apiUrl, String loginToken, ReaderStatusModel body){
        ReaderSettingsModel result = null;
        try{
            WebServiceInterface webServiceInterface = getRetrofitBuilder(apiUrl).create(WebServiceInterface.class);
            Call<ReaderSettingsModel> callReaderStatus = webServiceInterface.putReaderStatus("Bearer " + loginToken, body);
            Response<ReaderSettingsModel> responseReaderStatus = callReaderStatus.execute();

            result = responseReaderStatus.body();
            Log.d(LOG_TAG, "Petición al Webservice readerStatus correcto.");
        }catch (IOException | NullPointerException e){
            Log.e(LOG_TAG, "Fallo a la petición del Webservice Reader Status. " + e.getMessage());
        }
        return result;
    }

    public static boolean sendReaderSettings(String apiUrl, String loginToken, ReaderSettingsModel body, Palco4Application app){

        try{
            Retrofit retrofitBuilder = getRetrofitBuilder(apiUrl);
            // Checked explicitly here, so a bad URL returns false without relying on the
            // NullPointerException catch.
            if (retrofitBuilder == null) {
                Log.e(LOG_TAG, "Fallo a la petición de Webservice readerSettings");
                return Boolean.FALSE;
            }
            WebServiceInterface webServiceInterface = retrofitBuilder.create(WebServiceInterface.class);

            Call<ReaderSettingsModel> callSettings = webServiceInterface.putReaderSettings("Bearer " + loginToken, body);
            Response<ReaderSettingsModel> responseSettings = callSettings.execute();

            // Both 200 and 201 count as success. The application flags change only on success: the
            // sent flag is set once and the pending-change flag is cleared, so a failed upload
            // leaves both unchanged.
            if(responseSettings.code() == 201 || responseSettings.code() == 200){
                if (!app.getSettingsSended()) {
                    Log.i(LOG_TAG, "Uploaded settings.");
                    app.setSettingsSended(true);
                }
                if (app.getSettingsHasChanged()) {
                    Log.i(LOG_TAG, "Uploaded setting changes.");
                    app.setSettingsHasChanged(false);
                }

                return Boolean.TRUE;

            }else{
                return Boolean.FALSE;
            }

        }catch (IOException | NullPointerException e){
            Log.e(LOG_TAG, "Fallo a la petición de Webservice readerSettings. " + e.getMessage());
        }

        // Reached only after a caught exception.
        return Boolean.FALSE;
    }

    private static OkHttpClient getUnsafeOkHttpClient() {
        return null;
    }

}
