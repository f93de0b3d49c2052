/*
 * Renders a string as a square QR code bitmap sized to three quarters of the shorter screen side,
 * using ZXing to build the module matrix and the app's black and white colour resources to paint
 * it.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import es.caldevel.controlacceso.R;

public class QRCreator {

    private static final String LOG_TAG = "QRCreator_Palco4";

    //Global
    private Context appContext;

    //Constructor
    public QRCreator(Context appContext) {
        this.appContext = appContext;
    }

    public Bitmap generateQr(String gateUrl) {

        Bitmap bitmap = null;

        // Index 0 is taken as the width and index 1 as the height.
        Integer[] pantalla = WindowUtils.findScreenSize(appContext);
        int anchura = pantalla[0];
        int altura = pantalla[1];

        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // For a 1080 by 1920 screen this is 1080 * 3 / 4 = 810 pixels per side.
            int tamaño = Math.min(anchura, altura) * 3 / 4;
            BitMatrix bitMatrix = multiFormatWriter.encode(gateUrl, BarcodeFormat.QR_CODE, tamaño, tamaño, null);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();

            int[] pixels = new int[w * h];

            int colorBlack = ContextCompat.getColor(appContext, R.color.black);
            int colorWhite = ContextCompat.getColor(appContext, R.color.white);

            for (int y = 0; y < h; y++) {
                // Pixels are stored row by row, so the cell at (x, y) lands at index y * w + x.
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        } catch (WriterException e) {
            Log.e(LOG_TAG, "Fail writing a QR code: " + e.getMessage());
        }

        // Null when encoding fails, so callers must check the result before use.
        return bitmap;

    }

}
