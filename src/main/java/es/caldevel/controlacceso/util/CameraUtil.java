package es.caldevel.controlacceso.util;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * Utilidades para el manejo de la camara del dispositivo
 *
 */
public class CameraUtil {
    //Etiqueta para usar en el logcat
    private static final String LOG_TAG="Palco4_CameraUtil";

    /**
     * Establece como tamaño de previsualización el más pequeño soportado por la cámara
     * con un ancho mínimo de 640 y libera la cámara al terminar.
     * @param camera
     */
    public static void setCameraResolution(Camera camera){
        if (camera == null)
        {
            Log.e(LOG_TAG,"Camera is null");
        }
        else {
            try {
                Camera.Parameters params = camera.getParameters();
                List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                Camera.Size min = null;
                // Only sizes at least 640 wide count; the narrowest of them is kept. With none, or an
                // empty list, the parameters stay untouched.
                for (Camera.Size size : sizes) {
                    if (size.width >= 640 && (min == null || size.width < min.width)) //640 es el ancho mínimo aceptado
                        min = size;
                }
                if (min != null) {
                    params.setPreviewSize(min.width, min.height);
                    camera.setParameters(params);
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error making improvements to the camera: " + ex.getMessage());
            }finally {
                // The camera is released on every path, including failure, so callers must not use
                // it afterwards.
                camera.release();
            }
        }
    }
}
