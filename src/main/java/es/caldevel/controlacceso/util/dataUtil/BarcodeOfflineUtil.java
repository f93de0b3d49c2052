/*
 * Converts barcodes between Barcode objects and key-value maps, and fills the offline barcode
 * store from a web service. parseOfflineBarcode flattens a Barcode into a map, with Boolean flags
 * as 0 or 1 and dates as millisecond Longs. composeOfflineBarcode reads such a map back and turns
 * any value of an unexpected type into null. loadBarcodesOffline saves every fetched barcode.
 * updateBarcodesOffline inserts only unknown barcodes and, in one case, logs a Record for a known
 * one.
 */
package es.caldevel.controlacceso.util.dataUtil;

import es.caldevel.controlacceso.dao.BarcodeOfflineDAO;
import es.caldevel.controlacceso.dao.RecordDAO;
import es.caldevel.controlacceso.data.Barcode;
import es.caldevel.controlacceso.data.Record;
import es.caldevel.controlacceso.util.WebServiceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Util class for BarcodeOffline
 */
public class BarcodeOfflineUtil  extends AccessControlUtil{

    /** LOGE label */
    private static final String LOG_TAG = "Gatekeep_BarcodeOfflineUtil";


    /**
     * Keeps input order, one map per barcode. A null list throws NullPointerException, and an
     * empty list gives an empty result.
     */
    public static List<Map<String, Object>> parseOfflineBarcodes(List<Barcode> barcodes) {
        List<Map<String, Object>> result = new ArrayList<>();

        for(Barcode barcode : barcodes){
            result.add(parseOfflineBarcode(barcode));
        }

        return result;
    }

    /**
     * Flags go through composeBoolean, so null and false both become 0 and only true becomes 1.
     * Other values are stored as their getters return them, nulls included.
     */
    public static Map<String, Object> parseOfflineBarcode(Barcode barcode) {
        Map<String, Object> result = new HashMap<>();
        result.put("barcode", barcode.getCode());
        result.put("venue", barcode.getVenue());
        result.put("id_venta", barcode.getIdVenta());
        result.put("n_seq", barcode.getnSeq());
        result.put("es_entrada", composeBoolean(barcode.getEsEntrada()));
        result.put("id_user_access", barcode.getIdUser());
        result.put("access_gate", barcode.getAccessGate());
        result.put("offline", composeBoolean(barcode.getOffline()));
        result.put("flag_uploaded", composeBoolean(barcode.getUploaded()));
        result.put("extra_info", barcode.getExtraInfo());
        result.put("mensaje", barcode.getMessage());

        result.put("email", barcode.getBuyerEmail());
        result.put("idSession", barcode.getSessionId());
        result.put("locator", barcode.getLocator());
        result.put("name", barcode.getBuyerName());
        result.put("surname", barcode.getBuyerSurName());
        result.put("productName", barcode.getProductName());
        result.put("accessGateName", barcode.getAccessGateName());
        result.put("validationId", barcode.getValidationResult());
        result.put("nTimesReaded", barcode.getnTimesReaded());
        result.put("isWhiteList", composeBoolean(barcode.getIsWhiteList()));
        result.put("isBlackList", composeBoolean(barcode.getIsBlackList()));
        result.put("idProduct", barcode.getProductId());
        result.put("idZone", barcode.getZoneId());
        result.put("qty", barcode.getQty());
        result.put("idRoom", barcode.getRoomId());
        result.put("titular_nie", barcode.getOwnerId());
        result.put("titular_name", barcode.getOwnerName());
        result.put("is_exit", composeBoolean(barcode.getReadingExit()));

        // With no session date, the current time floored to the hour is used. A call at 14:37:12
        // stores the milliseconds of 14:00:00 in the default time zone.
        if(barcode.getSessionDate() == null){
            result.put("date_session", new DateTime().hourOfDay().roundFloorCopy().getMillis());
        }else {
            result.put("date_session", barcode.getSessionDate().getTime());
        }

        // With no validation date, the moment of conversion is stored, so two calls on the same
        // Barcode can give different date_access values.
        if(barcode.getValidationDate() == null){
            result.put("date_access", new Date().getTime());
        }else {
            result.put("date_access", barcode.getValidationDate().getTime());
        }
        return result;
    }


    /**
     * Mirror of parseOfflineBarcodes: one Barcode per map, in input order.
     */
    public static ArrayList<Barcode> composeOfflineBarcodes(List<Map<String, Object>> data) {
        ArrayList<Barcode> result = new ArrayList<>();

        for(Map<String, Object> d : data){
            result.add(composeOfflineBarcode(d));
        }

        return result;
    }


    /**
     * Each key is read with a safeCast helper that returns null when the value is absent or of
     * another type, so a mismatched value is dropped without an exception. Flags accept a Boolean
     * or an Integer, where any value above zero means true. The 0 and 1 written by
     * parseOfflineBarcode therefore read back as false and true.
     */
    public static Barcode composeOfflineBarcode(Map<String, Object> data) {
        Barcode result = new Barcode();
        result.setCode(safeCastString(data.get("barcode")));
        result.setVenue(safeCastString(data.get("venue")));
        result.setIdVenta(safeCastInteger(data.get("id_venta")));
        result.setnSeq(safeCastInteger(data.get("n_seq")));
        result.setEsEntrada(safeCastBoolean(data.get("es_entrada")));
        result.setAccessDateStr(safeCastString(data.get("date_access")));
        result.setIdUser(safeCastInteger(data.get("id_user_access")));
        result.setAccessGate(safeCastString(data.get("access_gate")));
        result.setOffline(safeCastBoolean(data.get("offline")));
        result.setUploaded(safeCastBoolean(data.get("flag_uploaded")));
        result.setExtraInfo(safeCastString(data.get("extra_info")));
        result.setMessage(safeCastString(data.get("mensaje")));

        result.setBuyerEmail(safeCastString(data.get("email")));
        result.setSessionId(safeCastInteger(data.get("idSession")));
        result.setLocator(safeCastString(data.get("locator")));
        result.setBuyerName(safeCastString(data.get("name")));
        result.setBuyerSurName(safeCastString(data.get("surname")));
        result.setProductName(safeCastString(data.get("productName")));
        result.setAccessGateName(safeCastString(data.get("accessGateName")));
        result.setValidationResult(safeCastInteger(data.get("validationId")));
        result.setnTimesReaded(safeCastInteger(data.get("nTimesReaded")));
        result.setIsWhiteList(safeCastBoolean(data.get("isWhiteList")));
        result.setIsBlackList(safeCastBoolean(data.get("isBlackList")));
        result.setProductId(safeCastInteger(data.get("idProduct")));
        result.setZoneId(safeCastInteger(data.get("idZone")));
        result.setQty(safeCastInteger(data.get("qty")));
        result.setRoomId(safeCastInteger(data.get("idRoom")));
        result.setOwnerId(safeCastString(data.get("titular_nie")));
        result.setOwnerName(safeCastString(data.get("titular_name")));
        result.setReadingExit(safeCastBoolean(data.get("is_exit")));
        // date_session comes as a Date or as the Long of milliseconds that parseOfflineBarcode
        // stores.
        result.setSessionDate(safeCastDate(data.get("date_session")));

        return result;
    }



    /**
     * Fetches the barcode list and passes it whole to the DAO, with no filtering or duplicate
     * check here.
     */
    public static void loadBarcodesOffline(String url, String cookie) {
        List<Barcode> barcodes = WebServiceUtils.loadBarcodeJSON(url, cookie);
        BarcodeOfflineDAO.saveBarcodesOffline(barcodes);
    }


    /**
     * Returns false, having written nothing, when the fetch gives null or an empty list, or when
     * the store has nothing for the first barcode's session. Otherwise each barcode is looked up
     * by code and session id. Unknown ones are saved, and known ones may add a Record and an
     * update.
     */
    public static Boolean updateBarcodesOffline(String url, String cookie) {
        Boolean result = false;

        List<Barcode> barcodes = WebServiceUtils.loadBarcodeJSON(url, cookie);

        if(barcodes != null && !barcodes.isEmpty()) {
            // The check uses only the first barcode's session. Barcodes of other sessions in the
            // same list are then processed under that one result.
            if(BarcodeOfflineDAO.getAllBarcodesFromSession(barcodes.get(0).getSessionId()) != null) {
                for (Barcode barcode : barcodes) {
                    if(BarcodeOfflineDAO.getBarcode(barcode.getCode(), barcode.getSessionId()) == null){
                        BarcodeOfflineDAO.saveBarcodeOffline(barcode);
                    }else{
                        // Already stored barcodes are only updated for validation result 6
                        if (barcode.getValidationResult().equals(6)) {
                            // The Record is marked offline, not manual and not an exit. It is
                            // dated at the time of this update, not at the barcode's own
                            // validation date.
                            Record record = new Record();
                            record.setBarcode(barcode.getCode());
                            record.setnTimesReaded(barcode.getnTimesReaded());
                            record.setProductName(barcode.getProductName());
                            record.setValidationDate(new Date());
                            record.setValidationResult(barcode.getValidationResult());
                            record.setIdSession(barcode.getSessionId());
                            record.setOnline(false);
                            record.setManual(false);
                            record.setExit(false);
                            RecordDAO.saveRecord(record);
                            BarcodeOfflineDAO.updateBarcodeOffline(barcode);
                        }
                    }
                }

                // True means only that the session was known, even if no barcode was saved or
                // updated.
                result = true;
            }
        }

        return result;
    }

}
