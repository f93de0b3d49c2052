/*
 * Holds one mutable set of access-control settings: session login data, scanner and camera
 * switches, time windows, venue and gate, webservice endpoint and a separate group of online
 * per-venue values. Nearly every field starts from an initializer default, so a fresh instance is
 * usable before any setter runs. The getters and setters only read and write their field. The one
 * exception is getFinalUrl, which picks the webservice URL or the main URL based on the webservice
 * flag and cuts it down to scheme plus host.
 */
package es.caldevel.controlacceso.data;

public class Configuration {

        private String user;
        private String tempLoginToken;
        private String password;
        private String token;
        /**
         * Starts at -999999 rather than null, so getIdUser returns a number until setIdUser is
         * called. Code that checks whether a user id was assigned has to compare against this
         * exact value.
         */
        private Integer idUser = -999999;
        private String venue;
        /**
         * The before and after windows both default to -1. These are the user-level values; the
         * onlineConfMinutes fields below keep their own copies, which also start at -1.
         */
        private Integer minutesBeforeSession = -1;
        private Integer minutesAfterSession = -1;
        /**
         * The default refers to a static constant declared further down. Static finals are set up
         * before any instance exists, so the forward reference is legal and every new instance
         * starts on gate "1".
         */
        private String accessGate = DEFAULT_ACCESS_GATE;
        private Boolean sound = Boolean.TRUE;
        private Boolean extraInfo = Boolean.FALSE;
        /**
         * Has no initializer, so it is null until setUrl runs. getFinalUrl splits this value
         * whenever the webservice flag is false, and a null here throws NullPointerException at
         * that point.
         */
        private String url;
        /**
         * Defaults to DAYS_KEEP_LOCAL_DATA_DEFAULT, which is 8.
         */
        private Integer daysKeepLocalData = DAYS_KEEP_LOCAL_DATA_DEFAULT;
        private Boolean validateVouchers = Boolean.FALSE;
        private Boolean validateTickets = Boolean.TRUE;
        /**
         * Several fields use snake_case names, but their getters and setters use camelCase, for
         * example getCameraActive and setManualInput.
         */
        private Boolean camera_active = Boolean.TRUE;
        private Boolean autofocus = Boolean.TRUE;
        private Boolean flash = Boolean.FALSE;
        private Boolean development = Boolean.FALSE;
        private Boolean manual_input = Boolean.TRUE;
        /**
         * When this flag is true, getFinalUrl reads webservice_url instead of url. The
         * empty-string default for webservice_url cannot be split into the three parts that
         * getFinalUrl indexes, so a real URL must be set before the flag is turned on.
         */
        private Boolean webservice_active = Boolean.FALSE;
        private String webservice_url = "";
        private String webservice_name = "";
        private Boolean exit = Boolean.FALSE;
        private Integer idRoom = -1;
        /**
         * Defaults to 3. Nothing in this class applies a unit or a range to it.
         */
        private Integer autoExitTime = 3;
        private Boolean hasCloseConfirmation = Boolean.FALSE;
        private Boolean onlineValidation = Boolean.TRUE;
        private String onlineConfVenue; // Cuando accedemos online, dependiendo del recinto podemos tener ciertos datos u otros (por recinto no por usuario)
        // Esta variable solo almacena unos ciertos datos cuando accedemos de forma online
        // Para almacenar datos personalizados del usuario no usamos esta variable
        private Boolean onlineConfValidateTickets = Boolean.TRUE;
        private Boolean onlineConfValidateVouchers = Boolean.FALSE;
        private Integer onlineConfMinutesBeforeSession = -1;
        private Integer onlineConfMinutesAfterSession = -1;
        private Boolean onlineConfAllowRfidScan = Boolean.FALSE;
        private Boolean onlineConfAllowRfidAssociation = Boolean.FALSE;
        private Boolean onlineConfRfidAllowProcessMultipleCodes = Boolean.FALSE;
        private Boolean onlineConfRfidAllowOverwriteCodes = Boolean.FALSE;
        private Boolean onlineConfRfidOverwriteAllCodes = Boolean.FALSE;
        private Boolean nfcScannerStatus = Boolean.FALSE; // Con qué lector queremos leer
        private Boolean asociationModeStatus = Boolean.FALSE; // En qué modo estamos

        /**
         * Unlike the other Boolean flags, this one has no default and stays null until
         * setDeviceCanUseNfc is called. Auto-unboxing the getter result in a condition would throw
         * NullPointerException.
         */
        private Boolean deviceCanUseNfc; // Si NO podemos usar NFC esto lo ponemos a false
        private Boolean canDeleteLocalLogs = Boolean.FALSE;
        private Boolean totemMode = Boolean.FALSE;

        private String userCountry;

        private String lastLoginEnviroment;

        /**
         * Declared after the instance fields that use them; see the note on accessGate for why
         * that works.
         */
        private static final String DEFAULT_ACCESS_GATE = "1";
        private static final int DAYS_KEEP_LOCAL_DATA_DEFAULT = 8;

        public String getUser() {
                return user;
        }

        public void setUser(String user) {
                this.user = user;
        }

        public String getTempLoginToken() {
                return tempLoginToken;
        }

        public void setTempLoginToken(String tempLoginToken) {
                this.tempLoginToken = tempLoginToken;
        }

        public String getPassword() {
                return password;
        }

        public void setPassword(String password) { this.password = password; }

        public String getToken() {
                return token;
        }

        public void setToken(String token) {this.token = token;}

        public Integer getIdUser() {
                return idUser;
        }

        public void setIdUser(Integer idUser) {
                this.idUser = idUser;
        }

        public Integer getMinutesBeforeSession() {
                return minutesBeforeSession;
        }

        public void setMinutesBeforeSession(Integer minutesBeforeSession) {
                this.minutesBeforeSession = minutesBeforeSession;
        }

        public Integer getMinutesAfterSession() {
                return minutesAfterSession;
        }

        public void setMinutesAfterSession(Integer minutesAfterSession) {
                this.minutesAfterSession = minutesAfterSession;
        }

        public String getVenue() {
                return venue;
        }

        public void setVenue(String venue) {
                this.venue = venue;
        }

        public String getAccessGate() {
                return accessGate;
        }

        public void setAccessGate(String accessGate) {
                this.accessGate = accessGate;
        }

        /**
         * Returns the Boolean wrapper. After setSound(null), this returns null, and callers that
         * unbox it would throw. The same applies to every Boolean setter in this class.
         */
        public Boolean hasSound() {
                return sound;
        }

        public void setSound(Boolean sound) {
                this.sound = sound;
        }

        public Boolean hasExtraInfo() {
                return extraInfo;
        }

        public void setExtraInfo(Boolean extraInfo) {
                this.extraInfo = extraInfo;
        }

        public String getUrl() {
                return url;
        }

        public void setUrl(String url) {
                this.url = url;
        }

        public Integer getDaysKeepLocalData() {
                return daysKeepLocalData;
        }

        public void setDaysKeepLocalData(Integer daysKeepLocalData) {
                this.daysKeepLocalData = daysKeepLocalData;
        }

        public Boolean getOnlineValidation() {
                return onlineValidation;
        }

        public void setOnlineValidation(Boolean onlineValidation) {
                this.onlineValidation = onlineValidation;
        }

        public Boolean getDevelopment() {
                return development;
        }

        public void setDevelopment(Boolean development) {
                this.development = development;
        }

        public Boolean getValidateVouchers() {
                return validateVouchers;
        }

        public void setValidateVouchers(Boolean validateVouchers) {
                this.validateVouchers = validateVouchers;
        }

        public Boolean getValidateTickets() {
                return validateTickets;
        }

        public void setValidateTickets(Boolean validateTickets) {
                this.validateTickets = validateTickets;
        }

        public Boolean getAutofocus() {
                return autofocus;
        }

        public void setAutofocus(Boolean autofocus) {
                this.autofocus = autofocus;
        }

        public Boolean getFlash() {
                return flash;
        }

        public void setFlash(Boolean flash) {
                this.flash = flash;
        }

        public Boolean getCameraActive() {
                return camera_active;
        }

        public void setCameraActive(Boolean camera_active) {
                this.camera_active = camera_active;
        }

        public Boolean getManualInput() {
                return manual_input;
        }

        public void setManualInput(Boolean manual_input) {
                this.manual_input = manual_input;
        }

        public Boolean getWebserviceActive() {
                return webservice_active;
        }

        public void setWebserviceActive(Boolean webservice_active) {
                this.webservice_active = webservice_active;
        }

        public String getWebserviceUrl() {
                return webservice_url;
        }

        public void setWebserviceUrl(String webservice_url) {
                this.webservice_url = webservice_url;
        }

        public String getWebserviceName() {
                return webservice_name;
        }

        public void setWebserviceName(String webservice_name) {
                this.webservice_name = webservice_name;
        }

        public Boolean getExit() {
                return exit;
        }

        public void setExit(Boolean exit) {
                this.exit = exit;
        }

        public Integer getIdRoom() {
                return idRoom;
        }

        public void setIdRoom(Integer idRoom) {
                this.idRoom = idRoom;
        }

        public Integer getAutoExitTime() {
                return autoExitTime;
        }

        public void setAutoExitTime(Integer autoExitTime) {
                this.autoExitTime = autoExitTime;
        }

        public Boolean getHasCloseConfirmation() {
                return hasCloseConfirmation;
        }

        public void setHasCloseConfirmation(Boolean hasCloseConfirmation) {
                this.hasCloseConfirmation = hasCloseConfirmation;
        }

        public String getOnlineConfVenue() {
                return onlineConfVenue;
        }

        public void setOnlineConfVenue(String onlineConfVenue) {
                this.onlineConfVenue = onlineConfVenue;
        }

        public Boolean getOnlineConfValidateTickets() {
                return onlineConfValidateTickets;
        }

        public void setOnlineConfValidateTickets(Boolean onlineConfValidateTickets) {
                this.onlineConfValidateTickets = onlineConfValidateTickets;
        }

        public Boolean getOnlineConfValidateVouchers() {
                return onlineConfValidateVouchers;
        }

        public void setOnlineConfValidateVouchers(Boolean onlineConfValidateVouchers) {
                this.onlineConfValidateVouchers = onlineConfValidateVouchers;
        }

        public Integer getOnlineConfMinutesBeforeSession() {
                return onlineConfMinutesBeforeSession;
        }

        public void setOnlineConfMinutesBeforeSession(Integer onlineConfMinutesBeforeSession) {
                this.onlineConfMinutesBeforeSession = onlineConfMinutesBeforeSession;
        }

        public Integer getOnlineConfMinutesAfterSession() {
                return onlineConfMinutesAfterSession;
        }

        public void setOnlineConfMinutesAfterSession(Integer onlineConfMinutesAfterSession) { this.onlineConfMinutesAfterSession = onlineConfMinutesAfterSession; }

        public Boolean getNfcScannerStatus() { return nfcScannerStatus; }

        public void setNfcScannerStatus(Boolean nfcScannerStatus) { this.nfcScannerStatus = nfcScannerStatus; }

        /**
         * May return null when setDeviceCanUseNfc has never been called, because the field has no
         * initializer.
         */
        public Boolean getDeviceCanUseNfc() { return deviceCanUseNfc; }

        public void setDeviceCanUseNfc(Boolean deviceCanUseNfc) { this.deviceCanUseNfc = deviceCanUseNfc; }

        public Boolean getAsociationModeStatus() { return asociationModeStatus; }

        public void setAsociationModeStatus(Boolean asociationModeStatus) { this.asociationModeStatus = asociationModeStatus; }

        public Boolean getOnlineConfAllowRfidAssociation() { return onlineConfAllowRfidAssociation; }

        public void setOnlineConfAllowRfidAssociation(Boolean onlineConfAllowRfidAssociation) { this.onlineConfAllowRfidAssociation = onlineConfAllowRfidAssociation; }

        public Boolean getOnlineConfRfidAllowProcessMultipleCodes() { return onlineConfRfidAllowProcessMultipleCodes; }

        public void setOnlineConfRfidAllowProcessMultipleCodes(Boolean onlineConfRfidAllowProcessMultipleCodes) { this.onlineConfRfidAllowProcessMultipleCodes = onlineConfRfidAllowProcessMultipleCodes; }

        public Boolean getOnlineConfRfidAllowOverwriteCodes() { return onlineConfRfidAllowOverwriteCodes; }

        public void setOnlineConfRfidAllowOverwriteCodes(Boolean onlineConfRfidAllowOverwriteCodes) { this.onlineConfRfidAllowOverwriteCodes = onlineConfRfidAllowOverwriteCodes; }

        public Boolean getOnlineConfRfidOverwriteAllCodes() { return onlineConfRfidOverwriteAllCodes; }

        public void setOnlineConfRfidOverwriteAllCodes(Boolean onlineConfRfidOverwriteAllCodes) { this.onlineConfRfidOverwriteAllCodes = onlineConfRfidOverwriteAllCodes; }

        public Boolean getOnlineConfAllowRfidScan() { return onlineConfAllowRfidScan; }

        public void setOnlineConfAllowRfidScan(Boolean onlineConfAllowRfidScan) { this.onlineConfAllowRfidScan = onlineConfAllowRfidScan; }

        public Boolean getCanDeleteLocalLogs() { return canDeleteLocalLogs; }

        public void setCanDeleteLocalLogs(Boolean canDeleteLocalLogs) { this.canDeleteLocalLogs = canDeleteLocalLogs; }

        public Boolean getTotemMode() {
                return totemMode;
        }

        public void setTotemMode(Boolean totemMode) {
                this.totemMode = totemMode;
        }

        public String getUserCountry() {
                return userCountry;
        }

        public void setUserCountry(String userCountry) {
                this.userCountry = userCountry;
        }

        /**
         * Returns null until setLastLoginEnviroment is called. This class places no rule on the
         * content.
         */
        public String getLastLoginEnviroment() {
                return lastLoginEnviroment;
        }

        public void setLastLoginEnviroment(String lastLoginEnviroment) {
                this.lastLoginEnviroment = lastLoginEnviroment;
        }

        /**
         * Builds the base address from whichever URL is active. The path is dropped and the scheme
         * and host segment are kept, including any port that is part of that segment.
         */
        public String getFinalUrl() {
                // The ternary unboxes webservice_active, so a null flag throws here before any URL
                // is read.
                String urlToDivide = this.getWebserviceActive() ? this.getWebserviceUrl() : this.getUrl();
                String[] urlParts = urlToDivide.split("/");
                return urlParts[0] + "//" + urlParts[1] + urlParts[2];
        }

        /**
         * No-argument constructor. All starting state comes from the field initializers above.
         */
        public Configuration() {

        }
}
