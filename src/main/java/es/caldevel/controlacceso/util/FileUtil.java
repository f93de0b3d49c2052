/*
 * Small file helpers: a byte-for-byte file copy, reading a stream into a String, and saving a
 * Bitmap as a JPEG. The JPEG goes into a "qr" folder under the app's data directory, and the saved
 * file is passed to the media scanner.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;

public class FileUtil {
    private static final String LOG_TAG = "FileUtil_Palco4";

    /**
     * Overwrites dst if it already exists, copying in 1 KB blocks. Both files are closed on
     * every path.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop. Writing only len bytes keeps a
            // short final block from also writing stale bytes left in the buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Reads with the platform default charset and appends '\n' after every line, so "a\r\nb"
     * becomes "a\nb\n". On an IOException the text read so far is returned, and the stream is
     * closed either way.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String saveImage(Bitmap bitmap, Context context) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File qrDirectory = new File(context.getApplicationInfo().dataDir + "/qr");
        if (!qrDirectory.exists()) {
            if (qrDirectory.mkdirs()) {
                Log.i(LOG_TAG, qrDirectory.getAbsolutePath() + " creado");
            }
        }

        try {
            // Files are named by the current time in milliseconds. A second save in the same
            // millisecond reuses the name: createNewFile then returns false and the stream below
            // overwrites the file.
            File f = new File(qrDirectory, Calendar.getInstance().getTimeInMillis() + ".jpg");
            if(f.createNewFile()) {
                Log.i(LOG_TAG, "Imagen QR guardada");
            }
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());

                MediaScannerConnection.scanFile(context,
                        new String[]{f.getPath()},
                        new String[]{"image/jpg"}, null);
            } finally {
                fo.close();
            }

            // Returns the saved file's absolute path, or null when creating or writing the file
            // throws IOException.
            return f.getAbsolutePath();

        } catch (IOException e) {
            Log.e(LOG_TAG, "Fallo al guardar la imagen: " + e.getMessage());
        }
        return null;
    }
}
