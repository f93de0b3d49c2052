package es.caldevel.controlacceso.util;

import android.content.Context;
import android.util.Base64;

import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.data.BarcodeData;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

/**
 * Clase utility para operaciones relacionadas com códigos de barras
 *
 */
public class BarcodeUtil {


    //Etiqueta para usar en el logcat
    private static final String LOG_TAG = "Palco4_BarcodeUtil";

    // entre puntos de control hay 2^15 milisegundos
    private static final long MINIMA_FECHA_MILLISEGUNDOS = 1400000000000L; // fecha base del codigo en milisegundos

    private static final int DIVISOR_FECHA = 15;   //division = 2 ^ DIVISOR_FECHA

    private static final long MEDIA_ERROR_FECHA = 16384L;  // mitad del intervalo de 2^15 milisegundos
    private static final long MAX_ERROR_FECHA = 32768L;  // intervalo de 2^15 milisegundos

    /**
     * No se instancia por ser una clase utility
     */
    private BarcodeUtil() {
    }

    /**
     * Parsea un código de barras y actualiza el objeto con los datos obtenidos
     * @param barcode - a parsear
     * @param context
     */
    public static void parseBarcode(BarcodeData barcode, final Context context) {
        if (barcode==null) {
            return;
        }
        //Puntero al objeto aplicación
        Palco4Application app=(Palco4Application)context.getApplicationContext();

        //Actualizo el objeto barcode con los valores del parseo del código de barras
        // inicialmente valores por defecto
        barcode.setEsEntrada(true);
        barcode.setSessionDate(new DateTime().hourOfDay().roundFloorCopy().toDate());
        barcode.setVenue("");
        barcode.setIdVenta(0);
        barcode.setnSeq(0);

        String code = barcode.getBarcode();
        if (code == null || code.length() != 16) {
            // longitud incorrecta
            barcode.setValidationResult(1);
            return;
        }

        String qrCode = code.replace("\u0000026", "");

        String recinto = qrCode.substring(0, 3);
        String codigo_64 = qrCode.substring(3, 15);
        char checksum = qrCode.charAt(15);

        byte[] codigo;
        try {
            codigo = Base64.decode(codigo_64, Base64.URL_SAFE);
        } catch (IllegalArgumentException ex) {
            // no es base64 valido
            codigo = null;
        }
        if (codigo == null || codigo.length != 9) {
            // error en la logintud final despues de desdecodificar
            barcode.setValidationResult(1);
            return;
        } else {
            try {
                char checkResult = calculaChecksumCodigoBarras(recinto, codigo);
                if (checksum != checkResult) {
                    // checksum invalido
                    barcode.setValidationResult(1);
                    return;
                }
            } catch (Exception ex) {
                barcode.setValidationResult(1);
                return;
            }
        }

        // fecha de la sesion
        long tiempo =
                ((codigo[0] & 0xFFL) << 16) +
                        ((codigo[1] & 0xFFL) << 8) +
                        (codigo[2] & 0xFFL);
        Date pvFechaSesion = getDateFromBarcode(tiempo);

        // identificador de la venta
        int pvIdVenta =
                ((codigo[3] & 0xFF) << 24) +
                        ((codigo[4] & 0xFF) << 16) +
                        ((codigo[5] & 0xFF) << 8) +
                        (codigo[6] & 0xFF);

        // numero en la secuencia de la transaccion
        int pvSeq = (codigo[7] & 0xFF) +
                ((codigo[8] & 0x0F) << 8);

        // es entrada
        boolean pvesEntrada = (codigo[8] & 0xFF) >>> 7 == 0 ? false : true;

        barcode.setVenue(recinto);
        barcode.setSessionDate(pvFechaSesion);
        barcode.setIdVenta(pvIdVenta);
        barcode.setnSeq(pvSeq);
        barcode.setEsEntrada(pvesEntrada);
        barcode.setValidationResult(0);

    }

    /**
     * Calcula el checksum válido para el código de barras dado
     * @param recinto
     * @param barcode
     * @return checksum del código de barras
     */
    private static char calculaChecksumCodigoBarras(String recinto, byte[] barcode) throws Exception {
        if (recinto == null || recinto.length() != 3 || barcode == null || barcode.length != 9) {
            throw new Exception("[calculaChecksumCodigoBarras] error en los datos indicados: " + recinto + " - " + (barcode == null ? "null" : Integer.toString(barcode.length)));
        }

        // primero, generar un array de bytes con los 12 bytes componentes del string (barcode y recinto)
        byte[] codigo = new byte[barcode.length + 3];
        System.arraycopy(barcode, 0, codigo, 0, barcode.length);
        System.arraycopy(recinto.getBytes("ISO-8859-1"), 0, codigo, barcode.length, 3);   // los primeros 256 caracteres, son los mismo que en IS08859-1

        // calculo el checksum
        int checksum = 0;
        for (int i = 0; i < 12; i++) {
            // los dos últimos bytes del recinto se enmascaran con 0x0E y 0x0D
            int mascara = i == 10 ? 0x0E : (i == 11 ? 0x0D : 0x0F);
            int nibble1 = (codigo[i] >>> 4) & mascara;
            int nibble2 = codigo[i] & mascara;
            checksum ^= nibble1 ^ nibble2;
        }

        // si el valor es mayor o igual a 10, se representa como letra mayuscula a partir de 'A'
        // si no, se representa como dígito
        if (checksum < 10) {
            checksum += '0';
        } else {
            checksum += 'A' - 10;
        }

        return (char) checksum;
    }


    /**
     * Obtiene la fecha del código de barras
     * @param tiempo
     * @return Fecha del código de barras
     */
    private static Date getDateFromBarcode(long tiempo) {
        Calendar fecha = new GregorianCalendar();
        long fechaInMilis = (tiempo << DIVISOR_FECHA) + MINIMA_FECHA_MILLISEGUNDOS + MEDIA_ERROR_FECHA;
        fecha.setTimeInMillis(fechaInMilis);
        //Establecemos 0 milisegundos
        fecha.set(Calendar.MILLISECOND, 0);
        //Obtenemos los segundos
        int segundos = fecha.get(Calendar.SECOND);
        //Establecemos los segundos a 0
        fecha.set(Calendar.SECOND, 0);
        //Si los segundos son superiores a 30 le sumamos un minuto
        if (segundos > 30) {
            fecha.add(Calendar.MINUTE, 1);
        }

        return fecha.getTime();

    }
}
