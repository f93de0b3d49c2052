package es.caldevel.controlacceso.util;

import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.BarcodeDataNew;

/**
 * Permite calcular el status actual de un código de barras en función de los datos de la API
 *
 */
public class BarcodeStatusConvertionUtil {

    /**
     * Convierte el status de los códigos de la API en el status de los códigos en BBDD
     * @param bdOut - status de bd que se va a actualizar
     * @param bdnOut - status de la API que va a convertir para actualizar el status de BBDD
     */
    public static void convertApiStatus(BarcodeData bdOut, BarcodeDataNew bdnOut) {
        // API status ids map to local validation results as 0→0, 2→3, 1→6, 4→7, 10→8, 11→9, 3→5.
        // Any other id becomes 2.
        if (bdnOut.getStatusId()==0) {
            bdOut.setValidationResult(0);
        } else if (bdnOut.getStatusId()==2) {
            bdOut.setValidationResult(3);
        } else if (bdnOut.getStatusId()==1) {
            bdOut.setValidationResult(6);
        } else if (bdnOut.getStatusId()==4) {
            bdOut.setValidationResult(7);
        } else if (bdnOut.getStatusId()==10) {
            bdOut.setValidationResult(8);
        } else if (bdnOut.getStatusId()==11) {
            bdOut.setValidationResult(9);
        } else if (bdnOut.getStatusId()==3) {
            bdOut.setValidationResult(5);
        } else {
            bdOut.setValidationResult(2);
        }

    }
}
