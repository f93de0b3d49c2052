package es.caldevel.controlacceso.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Las expresiones regulares para extraer DNIs de los distintos sitios web en los que se encuentran los DNI de los paises que se necesite.
 * Estas expresiones tienen un grupo el cual será destinado a coger el DNI de una posición ordenada.
 */
public enum DniExtractor {
/**
 * Group 1 captures 7 or 8 digits, a hyphen and a check character 0–9 or K. It is tried only when
 * the QR contains the given host.
 */
CL_RUT  (Pattern.compile(    "RUN=(\\d{7,8}-[0-9K])"                  ), "portal.sidiv.registrocivil.cl"),
        ;
        
private final Pattern  pattern;
private final String  url;

DniExtractor(Pattern pattern, String url) {
        this.pattern = pattern;
        this.url = url;
        }

/**
 * Without a host, the pattern is tried on any QR.
 */
DniExtractor(Pattern pattern) {
        this.pattern = pattern;
        this.url = null;
        }

/**
 * Recorre todos los extractores de DNI intentando encontrar una coincidencia en el qr leído
 */
public static String extractDniFromQr(String qr) {
        // The first extractor that matches wins; null when none does. qr must not be null.
        for (DniExtractor extractor : DniExtractor.values()) {
                if (extractor.url != null && !qr.contains(extractor.url)) continue;
                
                Matcher matcher = extractor.pattern.matcher(qr);
                if (matcher.find()) return formatearRut(matcher.group(1));
                }
        
        return null;
        }

/**
 * Formatea el rut de forma {@code XX.XXX.XXX-X}
 *
 * @param rut El rut crudo
 * @return El rut formateado
 */
private static String formatearRut(String rut) {
        StringBuilder rutFormateado = new StringBuilder();
        boolean busquedaComenzada = true;
        
        // Drops every '.' and '-' and only the leading zeros. "012345678-K" becomes "12345678K".
        for (int i = 0; i < rut.length(); i++) {
                char caracter = rut.charAt(i);
                
                // Quitamos los puntos y los guiones
                if (!(caracter == '.' || caracter == '-')) {
                        /*
                         * Descartamos los ceros iniciales hasta encontrar el primer caracter != 0.
                         */
                        if (busquedaComenzada) {
                                if (caracter != '0') {
                                        busquedaComenzada = false;
                                        
                                        rutFormateado.append(caracter);
                                        }
                                }
                        else {
                                rutFormateado.append(caracter);
                                }
                        }
                
                }
        
        // Agregamos los puntos necesarios
        int posicion = (rutFormateado.length() - 1) % 3 != 0 ? (rutFormateado.length() - 1) % 3 : 3;
        // The first group takes (length-1)%3 characters, or 3 when that is 0. "12345678K" (9)
        // gives 2, so "12.345.678-K". "12345678" (8) gives 1, so "1.234.567-8".
        StringBuilder rutConPuntos = new StringBuilder();
        rutConPuntos.append(rutFormateado.substring(0, posicion));
        while (posicion + 3 < rutFormateado.length()) {
                rutConPuntos.append('.');
                rutConPuntos.append(rutFormateado.substring(posicion, posicion + 3));
                posicion += 3;
                }
        
        // Agregamos el guion antes del digito verificador
        return rutConPuntos.append('-').append(rutFormateado.substring(rutFormateado.length() - 1)).toString();
        }

}
