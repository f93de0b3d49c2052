package es.caldevel.controlacceso.enums;

/**
 * Operating mode of the app; online and offline both perform access control.
 */
public enum AppMode {
        CONTROL_ACCESS_ONLINE, //modo normal
        CONTROL_ACCESS_OFFLINE, //modo normal offline
        DOWNLOADING_SESSION_CODES, //modo descarga contigentes de sesion
        RFID_ASSOCIATION_DOWNLOAD //modo descarga de listados de asociación RFID

}
