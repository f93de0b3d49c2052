/*
 * Applies commands given as JSON text, logged as coming from a QR code, to the stored device
 * configuration and internal settings. It also builds JSON in the same shape for export.
 * readCommands parses a {"command":{...}} object with Gson and hands any configuration block to
 * changeConfiguration. changeConfiguration copies each non-null field into the Configuration and
 * saves it; readCommands then adjusts icon and mode flags, saves InternalConf, and either reports
 * logout or recreates the main activity. The configurationDAO field is shared, and readCommands
 * assigns it before changeConfiguration saves through it.
 */
package es.caldevel.controlacceso.app;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.InternalConfDAO;
import es.caldevel.controlacceso.data.CommandModel;
import es.caldevel.controlacceso.data.CommandsModel;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.ConfigurationModel;
import es.caldevel.controlacceso.data.InternalConf;

public class Commands {

    private final static String LOG_TAG = "Commands_Palco4";

    private Context contextApplication;
    private Palco4Application appBase;

    /**
     * Null when the application has no main activity registered; readCommands then skips logout,
     * icon and mode handling, and recreateMainActivity does nothing.
     */
    private MainActivity mainActivity;
    /**
     * Assigned in readCommands and createJSONConfig rather than in the constructor;
     * changeConfiguration saves through whatever value it holds.
     */
    private ConfigurationDAO configurationDAO;

    public Commands(Context context) {
        this.contextApplication = context;
        // The cast requires the Palco4Application instance; passing an Activity or any other
        // context throws ClassCastException here.
        this.appBase = (Palco4Application) context;
        // Read once at construction, so a main activity registered later is not seen by this
        // instance; a null result is accepted because casting null succeeds.
        this.mainActivity = (MainActivity) this.appBase.getMainAcitivtyContext();
    }

    public void readCommands(String qrList) {
        // Null or empty input is ignored without any toast.
        if (qrList != null && !qrList.equalsIgnoreCase("")) {
            try {
                Log.d(LOG_TAG, "JSON from QR: " + qrList);

                // Parsing happens before any setter runs, so malformed text only reaches the
                // JsonSyntaxException handler below and leaves every setting unchanged.
                CommandsModel commands = new Gson().fromJson(qrList, CommandsModel.class);
                CommandModel command = commands.command;
                // This assignment must come before changeConfiguration, which persists the
                // configuration through this field.
                configurationDAO = ConfigurationDAO.getInstance(contextApplication);
                Configuration conf = configurationDAO.getConfiguration();

                InternalConfDAO internalConfigDAO = InternalConfDAO.getInstance(contextApplication);
                InternalConf internalConf = internalConfigDAO.getInternalConf();

                if (command != null) {
                    // Configuration changes are applied and saved even when no main activity is
                    // available.
                    if (command.configuration != null) {
                        changeConfiguration(command, conf);
                    }
                    // Logout, icon and mode flags are only handled when a main activity was
                    // registered at construction.
                    if (mainActivity != null) {
                        // logout must be exactly 1; after quit() the remaining flags are still
                        // applied and saved below.
                        if (command.logout != null && command.logout == 1) {
                            quit();
                        }
                        // showConfIcon and hideConfIcon act only when equal to 1, and the steps
                        // after them can still overwrite the icon flag.
                        if ((command.showConfIcon != null && command.showConfIcon == 1)) {
                            internalConf.setConfIcon(true);
                        }
                        if (command.hideConfIcon != null && command.hideConfIcon == 1) {
                            internalConf.setConfIcon(false);
                        }
                        // Only 0 and 1 change the shutdown icon; any other value leaves it as it
                        // is.
                        if (command.showIconShutdown != null) {
                            if (command.showIconShutdown == 0) {
                                internalConf.setShutdownIcon(false);
                            }
                            if (command.showIconShutdown == 1) {
                                internalConf.setShutdownIcon(true);
                            }
                        }
                        // Any non-null value counts: 1 shows the exit mode icon and anything else
                        // hides it, and this flag is saved at once through its own DAO call.
                        if (command.showExitModeIcon != null) {
                            internalConf.setExitModeIcon(command.showExitModeIcon == 1);
                            internalConfigDAO.saveExitModeIcon();
                        }
                        // Presence of both keys wins over their values. For example, showConfIcon
                        // 1 with hideConfIcon 0 first turns the icon on, then this turns it off
                        // and shows the cannot-do-both toast.
                        if (command.hideConfIcon != null && command.showConfIcon != null) {
                            internalConf.setConfIcon(false);
                            appBase.makeToast(contextApplication.getString(R.string.cantdoboth), Toast.LENGTH_SHORT);
                        }
                        // isMinimal and isAllHidden run last and overwrite the icon flag: 1 hides
                        // the configuration icon and any other value shows it. With isMinimal 0
                        // and isAllHidden 1 the icon ends hidden, because isAllHidden is applied
                        // second.
                        if(command.isMinimal != null){
                            internalConf.setConfIcon(!(command.isMinimal == 1));
                            internalConf.setIsMinimal(command.isMinimal);
                        }
                        if(command.isAllHidden != null){
                            internalConf.setConfIcon(!(command.isAllHidden == 1));
                            internalConf.setIsAllHidden(command.isAllHidden);
                        }
                    }
                    // Saved whether or not a main activity was present.
                    internalConfigDAO.saveInternalConf();

                    // On logout the activity is not recreated; otherwise the success toast is
                    // shown and the main activity is restarted.
                    if (command.logout != null && command.logout == 1) {
                        appBase.makeToast(contextApplication.getString(R.string.quit_app), Toast.LENGTH_SHORT);
                    } else {
                        appBase.makeToast(contextApplication.getString(R.string.changes_made), Toast.LENGTH_SHORT);
                        recreateMainActivity();
                    }
                } else {
                    // Reached when no command was parsed; nothing is changed or saved.
                    appBase.makeToast(contextApplication.getString(R.string.no_changes), Toast.LENGTH_SHORT);
                }
            } catch (JsonSyntaxException e) {
                appBase.makeToast(contextApplication.getString(R.string.incorrect_json_format), Toast.LENGTH_SHORT);
                Log.e(LOG_TAG, "JSON Syntax error: " + e.getMessage());
            }
        }
    }

    /**
     * Dereferences mainActivity directly, so callers must check it for null first, as readCommands
     * does.
     */
    private void quit() {
        this.mainActivity.quit();
    }

    /**
     * Each field of the configuration block is copied only when non-null, so keys missing from the
     * JSON keep their current values; everything is saved once at the end.
     */
    private void changeConfiguration(CommandModel command, Configuration conf) {
        if (command.configuration.sound != null) {
            conf.setSound(command.configuration.sound);
        }
        if (command.configuration.accessgate != null) {
            conf.setAccessGate(command.configuration.accessgate);
        }
        if(command.configuration.webserviceactive != null){
            conf.setWebserviceActive(command.configuration.webserviceactive);
        }
        // Reads values already updated above, so one command can enable the webservice, set the
        // access gate and give the URL together. The URL is ignored when the webservice ends up
        // inactive or the access gate is null or empty.
        if(conf.getWebserviceActive() && command.configuration.webserviceurl != null && (conf.getAccessGate() != null && !conf.getAccessGate().equalsIgnoreCase(""))){
            webserviceActive(conf, command.configuration.webserviceurl, command.configuration.webservicename);
        }
        if (command.configuration.venue != null) {
            conf.setVenue(command.configuration.venue);
        }
        if (command.configuration.extrainfo != null) {
            conf.setExtraInfo(command.configuration.extrainfo);
        }
        if (command.configuration.exit != null) {
            conf.setExit(command.configuration.exit);
        }
        if (command.configuration.validatetickets != null) {
            conf.setValidateTickets(command.configuration.validatetickets);
        }
        if (command.configuration.validatevouchers != null) {
            conf.setValidateVouchers(command.configuration.validatevouchers);
        }
        // The minutes are applied only when datebefore is true, and without datebeforeminutes the
        // stored value becomes -1. Example: datebefore true alone stores -1, while
        // datebeforeminutes 30 without datebefore changes nothing.
        if (command.configuration.datebefore != null && command.configuration.datebefore) {
            if (command.configuration.datebeforeminutes != null) {
                conf.setMinutesBeforeSession(command.configuration.datebeforeminutes);
            } else {
                conf.setMinutesBeforeSession(-1);
            }
        }
        // Same rule for the window after the session: dateafter must be true, and a missing minute
        // count stores -1.
        if (command.configuration.dateafter != null && command.configuration.dateafter) {
            if (command.configuration.dateafterminutes != null) {
                conf.setMinutesAfterSession(command.configuration.dateafterminutes);
            } else {
                conf.setMinutesAfterSession(-1);
            }
        }
        if (command.configuration.dayskeeplocaldata != null) {
            conf.setDaysKeepLocalData(command.configuration.dayskeeplocaldata);
        }
        if (command.configuration.onlinevalidation != null) {
            conf.setOnlineValidation(command.configuration.onlinevalidation);
        }
        // autofocus and flash are read only when this command sets cameraactive and the result is
        // true; otherwise they are ignored even if the camera was already active.
        if (command.configuration.cameraactive != null) {
            conf.setCameraActive(command.configuration.cameraactive);
            if (conf.getCameraActive()) {
                camera(command.configuration, conf);
            }
        }

        if (command.configuration.idRoom != null) {
            conf.setIdRoom(command.configuration.idRoom);
        }

        if (command.configuration.autoExitTime != null) {
            conf.setAutoExitTime(command.configuration.autoExitTime);
        }

        if (command.configuration.hasCloseConfirmation != null) {
            conf.setHasCloseConfirmation(command.configuration.hasCloseConfirmation);
        }
        //RFID
        if (command.configuration.nfcscannerstatus != null) {
            conf.setNfcScannerStatus(command.configuration.nfcscannerstatus);
        }
        if (command.configuration.rfidassociationstatus != null) {
            conf.setAsociationModeStatus(command.configuration.rfidassociationstatus);
        }

        if (command.configuration.onlinevalidation != null) {
            conf.setOnlineValidation(command.configuration.onlinevalidation);
        }

        //ONLINE CONF
        if (command.configuration.onlineconfvenue != null) {
            conf.setOnlineConfVenue(command.configuration.onlineconfvenue);
        }
        if (command.configuration.onlineconfvalidatetickets != null) {
            conf.setOnlineConfValidateTickets(command.configuration.onlineconfvalidatetickets);
        }
        if (command.configuration.onlineconfvalidatevouchers != null) {
            conf.setOnlineConfValidateVouchers(command.configuration.onlineconfvalidatevouchers);
        }
        if (command.configuration.onlineconfminutesbeforesession != null) {
            conf.setOnlineConfMinutesBeforeSession(command.configuration.onlineconfminutesbeforesession);
        }
        if (command.configuration.onlineconfminutesaftersession != null) {
            conf.setOnlineConfMinutesAfterSession(command.configuration.onlineconfminutesaftersession);
        }
        if (command.configuration.onlineconfallowrfidscan != null) {
            conf.setOnlineConfAllowRfidScan(command.configuration.onlineconfallowrfidscan);
        }
        if (command.configuration.onlineconfallowrfidassociation != null) {
            conf.setOnlineConfAllowRfidAssociation(command.configuration.onlineconfallowrfidassociation);
        }
        if (command.configuration.onlineconfrfidallowprocessmultiplecodes != null) {
            conf.setOnlineConfRfidAllowProcessMultipleCodes(command.configuration.onlineconfrfidallowprocessmultiplecodes);
        }
        if (command.configuration.onlineconfrfidAllowoverwritecodes != null) {
            conf.setOnlineConfRfidAllowOverwriteCodes(command.configuration.onlineconfrfidAllowoverwritecodes);
        }
        if (command.configuration.onlineconfrfidoverwriteallcodes != null) {
            conf.setOnlineConfRfidOverwriteAllCodes(command.configuration.onlineconfrfidoverwriteallcodes);
        }
        if (command.configuration.generalconfcandeletelocallogs != null) {
            conf.setCanDeleteLocalLogs(command.configuration.generalconfcandeletelocallogs);
        }

        if (command.configuration.totemmode != null) {
            conf.setTotemMode(command.configuration.totemmode);
        }

        // One save for all changes above; it relies on the caller having assigned
        // configurationDAO.
        configurationDAO.saveConfiguration();
    }

    /**
     * When no name is given, the display name falls back to the URL itself.
     */
    private void webserviceActive(Configuration conf, String webserviceurl, String webservicename) {
        conf.setWebserviceUrl(webserviceurl);

        if (webservicename != null) {
            conf.setWebserviceName(webservicename);
        } else {
            conf.setWebserviceName(webserviceurl);
        }
    }

    private void camera(ConfigurationModel configurationModel, Configuration conf) {
        // Null fields leave the stored camera settings unchanged.
        if (configurationModel.autofocus != null) {
            conf.setAutofocus(configurationModel.autofocus);
        }
        if (configurationModel.flash != null) {
            conf.setFlash(configurationModel.flash);
        }
    }

    /**
     * Crea un json con los valores actuales de las configuraciones del dispositivo.
     */
    public String createJSONConfig() {
        // The result uses the wrapper shape readCommands parses. Gson leaves out null fields by
        // default, so unset values become absent keys, which readCommands treats as no change.
        configurationDAO = ConfigurationDAO.getInstance(contextApplication);
        Configuration config = configurationDAO.getConfiguration();
        ConfigurationModel configurationJSON = new ConfigurationModel();

        configurationJSON.extrainfo = config.hasExtraInfo();
        configurationJSON.sound = config.hasSound();
        configurationJSON.exit = config.getExit();
        configurationJSON.flash = config.getFlash();
        configurationJSON.autofocus = config.getAutofocus();
        configurationJSON.cameraactive = config.getCameraActive();
        configurationJSON.nfcscannerstatus = config.getNfcScannerStatus();
        configurationJSON.rfidassociationstatus = config.getAsociationModeStatus();
        configurationJSON.webserviceactive = config.getWebserviceActive();
        configurationJSON.accessgate = config.getAccessGate();
        // Only one of webserviceurl and url is written, chosen by whether the webservice is
        // active.
        if(config.getWebserviceActive()){
            configurationJSON.webserviceurl = config.getWebserviceUrl();
        }else{
            configurationJSON.url = config.getUrl();
        }
        configurationJSON.webservicename = config.getWebserviceName();
        configurationJSON.onlinevalidation = config.getOnlineValidation();
        configurationJSON.dateafterminutes = config.getMinutesAfterSession();
        configurationJSON.datebeforeminutes = config.getMinutesBeforeSession();
        configurationJSON.dateafter = configurationJSON.datebefore = true; // the reader applies the minutes only with these
        configurationJSON.dayskeeplocaldata = config.getDaysKeepLocalData();
        configurationJSON.venue = config.getVenue();
        configurationJSON.validatevouchers = config.getValidateVouchers();
        configurationJSON.validatetickets = config.getValidateTickets();
        configurationJSON.idRoom = config.getIdRoom();
        configurationJSON.autoExitTime = config.getAutoExitTime();
        configurationJSON.hasCloseConfirmation = config.getHasCloseConfirmation();
        //ONLINE CONF
        configurationJSON.onlineconfvenue = config.getOnlineConfVenue();
        configurationJSON.onlineconfvalidatetickets = config.getOnlineConfValidateTickets();
        configurationJSON.onlineconfvalidatevouchers = config.getOnlineConfValidateVouchers();
        configurationJSON.onlineconfminutesbeforesession = config.getOnlineConfMinutesBeforeSession();
        configurationJSON.onlineconfminutesaftersession = config.getOnlineConfMinutesAfterSession();
        configurationJSON.onlineconfallowrfidassociation = config.getOnlineConfAllowRfidAssociation();
        configurationJSON.onlineconfallowrfidscan = config.getOnlineConfAllowRfidScan();
        configurationJSON.onlineconfrfidallowprocessmultiplecodes = config.getOnlineConfRfidAllowProcessMultipleCodes();
        configurationJSON.onlineconfrfidAllowoverwritecodes = config.getOnlineConfRfidAllowOverwriteCodes();
        configurationJSON.onlineconfrfidoverwriteallcodes = config.getOnlineConfRfidOverwriteAllCodes();
        configurationJSON.generalconfcandeletelocallogs = config.getCanDeleteLocalLogs();

        configurationJSON.totemmode = config.getTotemMode();
        // The configuration JSON is wrapped by string concatenation into
        // {"command":{"configuration":...}}, the shape CommandsModel is parsed from.
        String jsonStr = "{\"command\":{\"configuration\":" + new Gson().toJson(configurationJSON);
        jsonStr += "}}";

        return jsonStr;
    }

    /**
     * Static, so no instance or main activity is needed to build it. Given to readCommands with a
     * main activity registered, the command sets showConfIcon to 1, turns the configuration icon
     * on and restarts the main activity.
     */
    public static String createShowConfigurationJson() {
        CommandModel command = new CommandModel();
        command.showConfIcon = 1;
        String jsonStr = "{\"command\":" + new Gson().toJson(command);
        jsonStr += "}";

        return jsonStr;
    }

    /**
     * Calling finish and then startActivity with the activity's own intent replaces the running
     * screen with a fresh instance, created after the settings were saved.
     */
    private void recreateMainActivity() {
        if (this.mainActivity != null) {
            this.mainActivity.finish();
            this.mainActivity.startActivity(this.mainActivity.getIntent());
        }
    }
}
