/*
 * Read-only Gson model of one RFID code and the array of codes listed with it under the key codes,
 * each null when its key is absent.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DuplicatedRfidCodeModel {

    @SerializedName("rfidCode")
    @Expose
    private String rfidCode;
    @SerializedName("codes")
    @Expose
    private String[] codes;

    public String getRfidCode() {
        return rfidCode;
    }

    public String[] getCodes() {
        return codes;
    }

}
