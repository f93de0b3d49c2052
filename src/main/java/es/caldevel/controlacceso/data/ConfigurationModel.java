/*
 * Plain data holder whose public fields Gson binds to JSON keys via @SerializedName. Every field
 * is a wrapper type, so a key missing from the JSON leaves its field null instead of false or 0.
 * It is a separate shape from Configuration: field names, key spellings and some structure differ.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.SerializedName;

public class ConfigurationModel {

    @SerializedName("sound")
    public Boolean sound;
    @SerializedName("extrainfo")
    public Boolean extrainfo;
    @SerializedName("url")
    public String url;
    @SerializedName("accessgate")
    public String accessgate;
    @SerializedName("venue")
    public String venue;
    /**
     * Pairs a Boolean switch with a minute count for both the after and the before window.
     * Configuration stores only a minute count per window, with -1 as its default.
     */
    @SerializedName("dateafter")
    public Boolean dateafter;
    @SerializedName("dateafterminutes")
    public Integer dateafterminutes;
    @SerializedName("datebefore")
    public Boolean datebefore;
    @SerializedName("datebeforeminutes")
    public Integer datebeforeminutes;
    @SerializedName("dayskeeplocaldata")
    public Integer dayskeeplocaldata;
    @SerializedName("onlinevalidation")
    public Boolean onlinevalidation;
    @SerializedName("validatetickets")
    public Boolean validatetickets;
    @SerializedName("validatevouchers")
    public Boolean validatevouchers;
    @SerializedName("cameraactive")
    public Boolean cameraactive;
    @SerializedName("autofocus")
    public Boolean autofocus;
    @SerializedName("flash")
    public Boolean flash;
    @SerializedName("webserviceactive")
    public Boolean webserviceactive;
    @SerializedName("webserviceurl")
    public String webserviceurl;
    @SerializedName("webservicename")
    public String webservicename;
    @SerializedName("exit")
    public Boolean exit;
    /**
     * These three keys are camelCase, while most others are all lowercase. Gson matches serialized
     * names case-sensitively, so the JSON must use exactly these spellings.
     */
    @SerializedName("idRoom")
    public Integer idRoom;
    @SerializedName("autoExitTime")
    public Integer autoExitTime;
    @SerializedName("hasCloseConfirmation")
    public Boolean hasCloseConfirmation;
    @SerializedName("totemmode")
    public Boolean totemmode;
    @SerializedName("onlineconfvenue")
    public String onlineconfvenue;
    @SerializedName("onlineconfvalidatetickets")
    public Boolean onlineconfvalidatetickets;
    @SerializedName("onlineconfvalidatevouchers")
    public Boolean onlineconfvalidatevouchers;
    @SerializedName("onlineconfminutesbeforesession")
    public Integer onlineconfminutesbeforesession;
    @SerializedName("onlineconfminutesaftersession")
    public Integer onlineconfminutesaftersession;
    @SerializedName("onlineconfallowrfidscan")
    public Boolean onlineconfallowrfidscan;
    @SerializedName("onlineconfallowrfidassociation")
    public Boolean onlineconfallowrfidassociation;
    /**
     * The key contains a capital "A", unlike its lowercase rfid siblings. A JSON key spelled all
     * in lowercase would not bind to this field.
     */
    @SerializedName("onlineconfrfidAllowoverwritecodes")
    public Boolean onlineconfrfidAllowoverwritecodes;
    @SerializedName("onlineconfrfidallowprocessmultiplecodes")
    public Boolean onlineconfrfidallowprocessmultiplecodes;
    @SerializedName("onlineconfrfidoverwriteallcodes")
    public Boolean onlineconfrfidoverwriteallcodes;
    @SerializedName("nfcscannerstatus")
    public Boolean nfcscannerstatus;
    /**
     * Keyed "rfidassociationstatus", which has no counterpart of the same name in Configuration.
     */
    @SerializedName("rfidassociationstatus")
    public Boolean rfidassociationstatus;
    @SerializedName("generalconfcandeletelocallogs")
    public Boolean generalconfcandeletelocallogs;
}
