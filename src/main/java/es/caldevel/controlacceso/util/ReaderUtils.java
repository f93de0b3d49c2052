/*
 * Keeps reader state in step with a server: sendStatus reports device readings and returns the
 * settings model that comes back, sendCurrentConfiguration pushes the local configuration through
 * a background task, and saveNewConfiguration copies a settings model into the configuration and
 * saves it through the DAO. The two mapping methods mirror each other over the same fields, except
 * that the device UUID and the must-update flag travel only outward.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;

import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.InternalConf;
import es.caldevel.controlacceso.data.ReaderSettingsModel;
import es.caldevel.controlacceso.data.ReaderStatusModel;
import es.caldevel.controlacceso.util.AsyncTasks.ATSaveSettings;

public class ReaderUtils {

    /**
     * Builds the status snapshot from HardwareInfoUtils and NetworkUtil readings taken at call
     * time and returns whatever WebServiceUtils.sendReaderStatus yields for it.
     */
    static ReaderSettingsModel sendStatus(Context context, String token, String apiUrl, InternalConf internalConf) {

        ReaderStatusModel readerStatusModel = new ReaderStatusModel();
        // The same device UUID identifies this reader on both the status call and the settings
        // call.
        readerStatusModel.setUuid(HardwareInfoUtils.getDeviceUuid(context));
        readerStatusModel.setBatteryLevel(HardwareInfoUtils.getBatteryLevel(context));
        // Easy mode is reported as on only when the minimal flag equals exactly 1; 0 or any other
        // value reports false.
        readerStatusModel.setEasyMode(internalConf.getIsMinimal() == 1);
        readerStatusModel.setIp(HardwareInfoUtils.getIpWifiAddess(context));
        readerStatusModel.setSignalLevel(HardwareInfoUtils.getSignalLevel(context));
        // The wifi field carries the same internet check that NetworkChangeReceiver uses.
        readerStatusModel.setWifi(NetworkUtil.hayInternet(context));
        readerStatusModel.setSoftwareVersion(HardwareInfoUtils.getAppVersion(context));
        readerStatusModel.setTypeId(1);
        // WebServiceUtils takes the URL before the token, the reverse of this method's own
        // parameter order.
        return WebServiceUtils.sendReaderStatus(apiUrl, token, readerStatusModel);
    }

    /**
     * Copies the local settings into a fresh ReaderSettingsModel and hands it to ATSaveSettings;
     * this method neither reads nor returns any result of that task.
     */
    public static void sendCurrentConfiguration(String token, String apiUrl, Configuration configuration, Palco4Application appContext) {
        ReaderSettingsModel model = new ReaderSettingsModel();
        model.setUuid(HardwareInfoUtils.getDeviceUuid(appContext.getApplicationContext()));
        model.setUserId(configuration.getIdUser());
        // A gate that is not a number, such as "A3", or a null gate makes the parse throw; the
        // gate id is then left unset in the model and the gate is cleared to null in the in-memory
        // configuration only, since nothing here saves it.
        try{
            model.setGateId(Integer.valueOf(configuration.getAccessGate()));
        } catch (Exception e){
            configuration.setAccessGate(null);
        }
        // Minutes before and after session are sent as separate fields from their onlineConf
        // counterparts further down.
        model.setMinutesBeforeSession(configuration.getMinutesBeforeSession());
        model.setMinutesAfterSession(configuration.getMinutesAfterSession());
        model.setVenue(configuration.getVenue());
        model.setSound(configuration.hasSound());
        model.setExtraInfo(configuration.hasExtraInfo());
        model.setUrl(configuration.getUrl());
        model.setDaysKeepLocalData(configuration.getDaysKeepLocalData());
        model.setValidateVouchers(configuration.getValidateVouchers());
        model.setValidateTickets(configuration.getValidateTickets());
        model.setOnlineValidation(configuration.getOnlineValidation());
        model.setCameraActive(configuration.getCameraActive());
        model.setAutofocus(configuration.getAutofocus());
        model.setFlash(configuration.getFlash());
        model.setDevelopment(configuration.getDevelopment());
        model.setWebserviceActive(configuration.getWebserviceActive());
        model.setWebserviceUrl(configuration.getWebserviceUrl());
        model.setWebserviceName(configuration.getWebserviceName());
        model.setExitMode(configuration.getExit());
        // The must-update flag is cleared on the outgoing copy and is not copied back by
        // saveNewConfiguration.
        model.setMustUpdateSettings(null);
        model.setRoomId(configuration.getIdRoom());
        model.setAutoExitTime(configuration.getAutoExitTime());
        model.setHasCloseConfirmation(configuration.getHasCloseConfirmation());
        model.setOnlineConfVenue(configuration.getOnlineConfVenue());
        model.setOnlineConfValidateTickets(configuration.getOnlineConfValidateTickets());
        model.setOnlineConfValidateVouchers(configuration.getOnlineConfValidateVouchers());
        model.setOnlineConfMinutesBeforeSession(configuration.getOnlineConfMinutesBeforeSession());
        model.setOnlineConfMinutesAfterSession(configuration.getOnlineConfMinutesAfterSession());
        // From here the local onlineConf RFID names map onto differently named model fields;
        // saveNewConfiguration pairs them the same way in reverse.
        model.setAllowedRfidAssociation(configuration.getOnlineConfAllowRfidAssociation());
        model.setAllowRfidProcessMultipleCodes(configuration.getOnlineConfRfidAllowProcessMultipleCodes());
        model.setAllowRfidOverwriteCodes(configuration.getOnlineConfRfidAllowOverwriteCodes());
        model.setRfidOverwriteAllCodes(configuration.getOnlineConfRfidOverwriteAllCodes());
        model.setNfcActive(configuration.getNfcScannerStatus());
        model.setAssociationModeActive(configuration.getAsociationModeStatus());
        model.setAllowRfidScan(configuration.getOnlineConfAllowRfidScan());
        model.setCanDeleteLocalLogs(configuration.getCanDeleteLocalLogs());
        model.setTotemMode(configuration.getTotemMode());

        // ATSaveSettings takes the URL first, matching the order
        // WebServiceUtils uses.
        ATSaveSettings atSaveSettings = new ATSaveSettings(apiUrl, token, model, appContext);
        atSaveSettings.execute();
    }

    /**
     * Salva la nueva configuración del servidor en la BBDD.
     */
    static void saveNewConfiguration(ConfigurationDAO configurationDAO, Configuration configuration, ReaderSettingsModel readerSettingsModel){
        // Works as the inverse of sendCurrentConfiguration, overwriting each local field with the
        // model's value before a single save at the end.
        configuration.setIdUser(readerSettingsModel.getUserId());
        // The gate id is stored back as text, mirroring the Integer.valueOf parse on the outgoing
        // side, so a gate id of 12 becomes "12".
        configuration.setAccessGate(String.valueOf(readerSettingsModel.getGateId()));
        configuration.setMinutesBeforeSession(readerSettingsModel.getMinutesBeforeSession());
        configuration.setMinutesAfterSession(readerSettingsModel.getMinutesAfterSession());
        configuration.setVenue(readerSettingsModel.getVenue());
        configuration.setSound(readerSettingsModel.getSound());
        configuration.setExtraInfo(readerSettingsModel.getExtraInfo());
        configuration.setUrl(readerSettingsModel.getUrl());
        configuration.setDaysKeepLocalData(readerSettingsModel.getDaysKeepLocalData());
        configuration.setValidateVouchers(readerSettingsModel.getValidateVouchers());
        configuration.setValidateTickets(readerSettingsModel.getValidateTickets());
        configuration.setOnlineValidation(readerSettingsModel.getOnlineValidation());
        configuration.setCameraActive(readerSettingsModel.getCameraActive());
        configuration.setAutofocus(readerSettingsModel.getAutofocus());
        configuration.setFlash(readerSettingsModel.getFlash());
        configuration.setDevelopment(readerSettingsModel.getDevelopment());
        configuration.setWebserviceActive(readerSettingsModel.getWebserviceActive());
        configuration.setWebserviceUrl(readerSettingsModel.getWebserviceUrl());
        configuration.setWebserviceName(readerSettingsModel.getWebserviceName());
        // The model's exit mode maps onto the configuration's exit field, as in the outgoing copy.
        configuration.setExit(readerSettingsModel.getExitMode());
        configuration.setIdRoom(readerSettingsModel.getRoomId());
        configuration.setAutoExitTime(readerSettingsModel.getAutoExitTime());
        configuration.setHasCloseConfirmation(readerSettingsModel.getHasCloseConfirmation());
        configuration.setOnlineConfVenue(readerSettingsModel.getOnlineConfVenue());
        configuration.setOnlineConfValidateTickets(readerSettingsModel.getOnlineConfValidateTickets());
        configuration.setOnlineConfValidateVouchers(readerSettingsModel.getOnlineConfValidateVouchers());
        configuration.setOnlineConfMinutesBeforeSession(readerSettingsModel.getOnlineConfMinutesBeforeSession());
        configuration.setOnlineConfMinutesAfterSession(readerSettingsModel.getOnlineConfMinutesAfterSession());
        configuration.setOnlineConfAllowRfidAssociation(readerSettingsModel.getAllowedRfidAssociation());
        configuration.setOnlineConfRfidAllowProcessMultipleCodes(readerSettingsModel.getAllowRfidProcessMultipleCodes());
        configuration.setOnlineConfRfidAllowOverwriteCodes(readerSettingsModel.getAllowRfidOverwriteCodes());
        configuration.setOnlineConfRfidOverwriteAllCodes(readerSettingsModel.getRfidOverwriteAllCodes());
        configuration.setNfcScannerStatus(readerSettingsModel.getNfcActive());
        configuration.setAsociationModeStatus(readerSettingsModel.getAssociationModeActive());
        configuration.setOnlineConfAllowRfidScan(readerSettingsModel.getAllowRfidScan());
        configuration.setCanDeleteLocalLogs(readerSettingsModel.getCanDeleteLocalLogs());
        configuration.setTotemMode(readerSettingsModel.getTotemMode());

        //Salvamos la configuracion
        configurationDAO.saveConfiguration();

    }
}
