/*
 * Checks one address during a PoolHilos run: it takes the host and optional port from its own
 * parameters and the check path and timeout from the shared ones, calls
 * NetworkUtil.tryConnectToURL, and records OK with the address and response, or KO when that call
 * returns null.
 */
package es.caldevel.controlacceso.util.hilos;

import es.caldevel.controlacceso.app.Constants;
import es.caldevel.controlacceso.util.NetworkUtil;

import java.util.HashMap;

/**
 * Hilo para comprobar una IP
 */
public class IpCheckerThread extends Hilo {
    public static final String RESPONSE_IP = "response_ip";
    public static final String RESPONSE_NAME = "response_name";
    public static final String IP_PARAMETER = "ip";
    public static final String IP_PORT_PARAMETER = "port";
    public static final String IP_CHECK_DIR_PARAMETER = "check_dir";
    public static final String IP_TIMEOUT_PARAMETER = "timetour";

    @Override
    public void run() {
        // The host must be a StringBuilder; it is appended to in place, so after a success the
        // builder in the parameter map also holds the full address.
        StringBuilder ip = (StringBuilder) parametrosHilo.get(IP_PARAMETER);
        Integer port = (Integer) parametrosHilo.get(IP_PORT_PARAMETER);
        String checkDir = (String) parametrosComunes.get(IP_CHECK_DIR_PARAMETER);
        Integer timeout = (Integer) parametrosComunes.get(IP_TIMEOUT_PARAMETER);

        ResultadoHilo result = new ResultadoHilo();
        String response = NetworkUtil.tryConnectToURL(ip.toString(), port, checkDir, timeout);
        if(response != null) {
            HashMap<String, Object> values = new HashMap<>();
            result.setResultado(ResultadoHilo.ResultadoEjecucion.OK);
            if(port != null) {
                // Example: host h with port 8080 gives "h:8080" followed by
                // WEBSERVICE_API_V2_DIRECTORY; with no port, just h followed by that directory.
                values.put(RESPONSE_IP, ip.append(":").append(port).append(Constants.WEBSERVICE_API_V2_DIRECTORY).toString());
            } else {
                values.put(RESPONSE_IP, ip.append(Constants.WEBSERVICE_API_V2_DIRECTORY).toString());
            }

            values.put(RESPONSE_NAME, response);
            result.setResult(values);
        } else {
            result.setResultado(ResultadoHilo.ResultadoEjecucion.KO);
        }
        setResultado(result);
    }
}
