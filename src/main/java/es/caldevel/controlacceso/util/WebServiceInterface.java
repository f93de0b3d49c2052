/*
 * Declares the HTTP endpoints of the access-control server for Retrofit, which generates the
 * implementation. Each method only builds a Call, which the caller runs with execute or enqueue.
 * Paths are relative to the Retrofit base URL, and bodies go through the converters the Retrofit
 * instance is built with. Lookup calls take a uuid or code in the path, while validation, RFID and
 * reader calls send an Authorization header and a JSON body with PUT.
 */
package es.caldevel.controlacceso.util;

import es.caldevel.controlacceso.data.BarcodeDataNew;
import es.caldevel.controlacceso.data.CodeLogData;
import es.caldevel.controlacceso.data.DuplicatedRfidCodeModel;
import es.caldevel.controlacceso.data.LoginModel;
import es.caldevel.controlacceso.data.ProductsData;
import es.caldevel.controlacceso.data.ReaderSettingsModel;
import es.caldevel.controlacceso.data.ReaderStatusModel;
import es.caldevel.controlacceso.data.SessionData;
import es.caldevel.controlacceso.data.ZoneData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Package-private, so only types in this util package can reference it.
 */
interface WebServiceInterface {

    /**
     * Retrofit URL-encodes path values and throws when a path value is null as the request is
     * built.
     */
    @GET("barcodes/json/{uuid}")
    Call<List<BarcodeDataNew>> getBarcodeData(@Path("uuid") String uuid);

    @GET("products/json/{uuid}")
    Call<List<ProductsData>> getProductsData(@Path("uuid") String uuid);

    @GET("sessions/json/{uuid}")
    Call<List<SessionData>> getSessionData(@Path("uuid") String uuid);

    @GET("zones/json/{uuid}")
    Call<List<ZoneData>> getZonesData(@Path("uuid") String uuid);

    /**
     * Uses the same endpoint as getLoginString. This one converts the body to LoginModel, and the
     * other returns it as a String.
     */
    @GET("users/login")
    Call<LoginModel> getLogin(@Header("Authorization") String authorization);

    /**
     * rfidCodes travels as a single query parameter, so all codes must be packed into one string.
     * A null value leaves the parameter out.
     */
    @GET("barcodes/json/rfid/duplicated/{sessionId}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<List<DuplicatedRfidCodeModel>> getDuplicatedRfidCodes(@Header("Authorization") String authorization,
                                                               @Path("sessionId") Integer sessionId, @Query("rfidCodes") String rfidCodes);

    @GET("barcodes/json/related/{barcode}/{gate}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<List<BarcodeDataNew>> getRelatedBarcodes(@Header("Authorization") String authorization,
                                                @Path("barcode") String barcode, @Path("gate") Integer gate);

    /**
     * Returns the raw ResponseBody with no conversion, and the caller must close it after reading.
     */
    @GET("server/check")
    Call<ResponseBody> getCheck();

    @GET("users/login")
    Call<String> getLoginString(@Header("Authorization") String authorization);

    @GET("barcodes/log/{code}")
    Call<List<CodeLogData>> getCodeLog(@Path("code") String code);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("barcodes/validate/json")
    Call<BarcodeDataNew> putValidationBarcode(@Header("Authorization") String authorization, @Body BarcodeDataNew barcodeData);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("barcodes/validate/all/json")
    Call<ArrayList<BarcodeDataNew>> putValidationAllBarcodes(@Header("Authorization") String authorization, @Body ArrayList<BarcodeDataNew> barcodes);

    /**
     * The response is converted to an array rather than a List.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("barcodes/updateBarcodeList/json")
    Call<BarcodeDataNew[]> putUpdateBarcodes(@Header("Authorization") String authorization, @Body List<BarcodeDataNew> barcodes);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("barcodes/json/rfid")
    Call<List<BarcodeDataNew>> associateRfidCodes(@Header("Authorization") String authorization, @Body BarcodeDataNew[] barcodes);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("reader/settings/json")
    Call<ReaderSettingsModel> putReaderSettings(@Header("Authorization") String authorization, @Body ReaderSettingsModel readerSettings);

    /**
     * Sends a ReaderStatusModel but converts the response to ReaderSettingsModel.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("reader/status/json")
    Call<ReaderSettingsModel> putReaderStatus(@Header("Authorization") String authorization, @Body ReaderStatusModel readerSettings);

}
