/*
 * Wraps the barcode endpoints of the web service: each method builds a path from a TypeCall URL
 * plus identifiers or query parameters, sends it through the inherited call methods, and turns the
 * JSON reply into Barcode, BarcodeList or CodeLog objects with Gson. Requests go out with whatever
 * token BaseClient holds, so a login or token call normally comes first. Any non-success HTTP
 * status surfaces as a RuntimeException from BaseClient rather than as a null result.
 */
package es.caldevel.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import es.caldevel.data.Barcode;
import es.caldevel.data.BarcodeList;
import es.caldevel.data.CodeLog;
import es.caldevel.data.TypeCall;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class BarcodeClient extends BaseClient {
    public BarcodeClient(String urlBaseWebServices) {
        super(urlBaseWebServices);
    }

    /**
     * Returns true only when the body is exactly "Access OK"; any other 200 body gives false.
     */
    public Boolean checkAccess() {
        String response = call(TypeCall.CHECK_ACCESS.getUrl(), Type.GET);
        if (response.equals("Access OK"))
            return true;
        else
            return false;
    }

    /**
     * Builds the path as the list URL plus "/" plus the session id, with an optional "?date="
     * filter, so session 5 with no date requests ".../5".
     */
    public Barcode[] getCodeList(Integer idSession, DateTime lastUpdate) {
        String parameters = "";
        if (lastUpdate != null) {
            parameters = "?date="
                    + ISODateTimeFormat.dateTime().print(lastUpdate);
        }
        // The ISO timestamp may carry a positive offset such as "+01:00"; the GET call rewrites
        // "+" to "%2B" so the server does not read it as a space.
        String response = call(TypeCall.LIST_BARCODE.getUrl() + "/"
                + idSession.intValue() + parameters, Type.GET);
        Gson gson = new GsonBuilder().create();
        BarcodeList barcodeList = gson.fromJson(response, BarcodeList.class);
        return barcodeList.getBarcodes();
    }

    /**
     * Joins the ids into one query parameter, so {1,2,3} becomes "/?sessions=1,2,3", and appends
     * "&date=" only when a date is given.
     */
    public Barcode[] getCodeList(Integer[] idSession, DateTime lastUpdate) {
        if (idSession.length > 0) {
            StringBuilder parameters = new StringBuilder(
                    TypeCall.LIST_BARCODE.getUrl());
            parameters.append("/?sessions=");
            for (int i = 0; i < idSession.length; i++) {
                if (i > 0) {
                    parameters.append(',');
                }
                parameters.append(idSession[i]);
            }
            if (lastUpdate != null) {
                parameters.append("&date=");
                parameters.append(ISODateTimeFormat.dateTime().print(
                        lastUpdate));
            }
            String response = call(parameters.toString(), Type.GET);
            Gson gson = new GsonBuilder().create();
            BarcodeList barcodeList = gson.fromJson(response,
                    BarcodeList.class);
            return barcodeList.getBarcodes();
        } else {
            return null;
        }
    }

    /**
     * Sends the code in the path and the optional gate as a query parameter, using the bodiless
     * PUT, which accepts only HTTP 200.
     */
    public Barcode validate(String sCode, String sGate) {
        String sParam = "";
        if (sGate != null) {
            sParam = "?gate=" + sGate;
        }

        String response = call(TypeCall.CHECK_BARCODE.getUrl() + "/" + sCode
                + sParam, Type.PUT);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(response, Barcode.class);

    }

    /**
     * Posts the barcodes wrapped in a BarcodeList; the body-carrying call accepts only HTTP 201
     * and the reply is read back as a BarcodeList.
     */
    public Barcode[] updateCode(Barcode[] barcode) {
        BarcodeList codelist = new BarcodeList();
        codelist.setBarcodes(barcode);

        String response = call(TypeCall.UPDATE_BARCODE.getUrl(), Type.POST,
                codelist);
        Gson gson = new GsonBuilder().create();
        BarcodeList result = gson.fromJson(response, BarcodeList.class);
        return result.getBarcodes();

    }

    /**
     * Unlike validate(String, String), this sends the whole Barcode as a JSON body, so the server
     * must answer 201 instead of 200.
     */
    public Barcode validate(Barcode barcode) {
        if (barcode == null) {
            return null;
        } else {

            String response = call(TypeCall.CHECK_BARCODE.getUrl(), Type.PUT,
                    barcode);
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(response, Barcode.class);
        }
    }

    public CodeLog[] getBarcodeLogs(Barcode barcode) {
        return null;
    }

    /**
     * Looks the log up by the barcode's code value in the path; the reply is parsed as a bare JSON
     * array, not a wrapper object.
     */
    public CodeLog[] getBarcodeLog(Barcode barcode) {
        if (barcode == null) {
            return null;
        } else {
            String response = call(
                    TypeCall.LOG_BARCODE.getUrl() + "/"
                            + barcode.getBarcode(), Type.GET);
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(response, CodeLog[].class);
        }
    }
}
