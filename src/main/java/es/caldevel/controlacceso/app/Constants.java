/*
 * Shared constants: build flavor names, timeouts in milliseconds, a thread limit, a digits-only
 * regex and webservice path fragments.
 */
package es.caldevel.controlacceso.app;

public class Constants {
    public static final String PALCO_FLAVOR = "palco";
    public static final String STUBHUB_FLAVOR = "stubhub";
    public static final int MILISECONDS = 1000;
    public static final int DEFAULT_SEARCH_PORT = 8080;
    public static final int TIMEOUT_MILI_SHORT = 3000;
    public static final int TIMEOUT_MILI_LONG = 15000;
    /**
     * Evaluates to 10 * 1000 = 10000, a millisecond value.
     */
    public static final int CONN_WAIT_TIME_SECS = 10 * MILISECONDS;
    public static final int MAX_CONCURRENT_THREADS = 40;
    public static final Integer WEBSERVICE_REACH_TIMEOUT = 2000;
    public static final int AUTO_TIME_EXIT = 3;

    /**
     * Used whole with String.matches, it accepts one or more digits and rejects an empty string.
     */
    public static final String ONLY_NUMBERS_REGEX = "\\d+";
    public static final String WEBSERVICE_API_V2_DIRECTORY = "/accessControlApi/";
    public static final String WEBSERVICE_CHECK_DIRECTORY = "server/check/name";
}
