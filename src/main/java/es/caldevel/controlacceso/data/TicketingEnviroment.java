/*
 * Describes the ticketing back ends the access-control app can log in to, each an immutable record
 * of name, web-service URL, test and main-server flags, flavor and country, and keeps the list of
 * them in static state. The list is downloaded as JSON, sorted by the configured user country,
 * cached in environmentsListLoaded and saved to app-private storage. When the download fails, the
 * saved file is read instead, and when that is missing or empty a built-in array is used. The name
 * lists and the lookups by position, URL, name and flavor all read that same cache with the same
 * built-in fallback. A position picked from the unfiltered name list therefore maps back to the
 * same entry, provided the same isProd is used and the cache is not replaced in between.
 */
package es.caldevel.controlacceso.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.util.comparators.TicketingEnvironmentComparator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TicketingEnviroment {

    private final String name;
    private final String url;
    private final boolean mainServer;
    /**
     * Entries with test set are left out of the name and position lists unless isProd is true.
     */
    private final boolean test;
    private final String flavor;
    private final String country;
    /**
     * Appended to every base URL, so the stored url is the full API root, and URL lookups must
     * compare against that full string.
     */
    private static final String WEBSERVICE_API = "/accessControlApi/";
    /**
     * Lives in the app's private storage; saveEnviromentsToFile overwrites it and
     * readEnviromentsFile reads it back.
     */
    private static final String SAVED_FILE_NAME = "enviroments.json";
    /**
     * Private, so instances are created only inside this class or by Gson when the saved file is
     * read back.
     */
    private TicketingEnviroment(String name, String url, boolean mainServer, boolean test, String flavor, String country) {
        this.name = name;
        this.url = url;
        this.mainServer = mainServer;
        this.test = test;
        this.flavor = flavor;
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean getMainServer() {
        return mainServer;
    }

    public boolean getTest() {
        return test;
    }

    public String getFlavor() { return flavor; }

    public String getCountry() {
        return country;
    }

    /**
     * Returns a fresh object that belongs to no list; it shares the built-in DEMO URL but has test
     * set to false, so isProd filtering would not hide it.
     */
    public static TicketingEnviroment getSingleEnvironment() {
        return new TicketingEnviroment("DEMO", "https://test.boxoffice.example" + WEBSERVICE_API, false, false, "palco", "ALL");
    }

    /**
     * Fallback used by every lookup whenever the cache is null or empty; its order is fixed and
     * never sorted by country.
     */
    private final static TicketingEnviroment[] environments = {
            new TicketingEnviroment("DEMO", "https://test.boxoffice.example" + WEBSERVICE_API, true, true, "palco", "ALL"),
            new TicketingEnviroment("Qwantiq [ES]", "https://www.tenant-es.example" + WEBSERVICE_API, true, false, "qwantiq", "ES"),
            new TicketingEnviroment("Palco4 [USA]", "https://tickets.boxoffice.example" + WEBSERVICE_API, true, false,  "palco", "US"),
            new TicketingEnviroment("Yapps! [MX]", "https://yp-mx.boxoffice.example" + WEBSERVICE_API, true, false, "neutralapk", "MX"),
            new TicketingEnviroment("NewTicket [MX]", "https://portal.tenant-mv.example" + WEBSERVICE_API, true, false,  "neutralapk", "MV"),
            new TicketingEnviroment("PR Ticket [PR]", "https://pr-usa.boxoffice.example" + WEBSERVICE_API, true, false,  "neutralapk", "PR"),
            new TicketingEnviroment("TicketPoint [MX]", "https://boletos.tenant-tp.example" + WEBSERVICE_API, true, false, "neutralapk", "MX"),
            new TicketingEnviroment("Topticket [MX]", "https://boletos.tenant-tt.example" + WEBSERVICE_API, true, false, "neutralapk", "MX"),
            new TicketingEnviroment("Ticketiando [CO]", "https://www.tenant-co.example/" + WEBSERVICE_API, true, false, "neutralapk", "CO"),
            new TicketingEnviroment("Ticketpago [EC]", "https://venta.tenant-ec.example/" + WEBSERVICE_API, true, false,  "neutralapk", "EC"),
            new TicketingEnviroment("MayaTickets [SV]", "https://mt-sv.boxoffice.example/" + WEBSERVICE_API, true, false,  "neutralapk", "SV"),
            new TicketingEnviroment("CoolCo [AR]", "https://ticketing.tenant-ar.example/"  + WEBSERVICE_API, true, false,  "neutralapk", "AR"),
            new TicketingEnviroment("AS Deporte [MX]", "https://as-mx.boxoffice.example/" + WEBSERVICE_API, true, false,  "neutralapk", "MX"),
            new TicketingEnviroment("LiveTickets [LT]", "https://lt-cl.boxoffice.example/"  + WEBSERVICE_API, true, false,  "neutralapk", "CH"),
            new TicketingEnviroment("Ventickets [US]", "https://tenant-us.example/"  + WEBSERVICE_API, true, false, "ventickets", "US"),
            new TicketingEnviroment("Todoticket [GT]", "https://tt-gt.boxoffice.example/"  + WEBSERVICE_API, true, false,  "neutralapk", "GT"),
            new TicketingEnviroment("Fullpass [MX]", "https://tenant-mx.example/"  + WEBSERVICE_API, true, false,  "neutralapk", "MX"),
            new TicketingEnviroment("Planout [AR]", "https://po-ar.boxoffice.example/"  + WEBSERVICE_API, true, false,  "planout", "AR"),
    };

    /**
     * Shared cache that starts as null; getEnvironments, loadEnviromentsFromFile and
     * getEnvironmentByFlavor replace it, and every lookup reads it afresh on each call.
     */
    public static TicketingEnviroment[] environmentsListLoaded = null;

    private static TicketingEnviroment[] getEnvironments(Configuration configuration) {
        // execute() is synchronous, so the calling thread blocks until the response arrives or the
        // call fails.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://software.boxoffice.example/access-control/access-control-environments.json")
                .build();
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status returns null without touching the cache, so callers fall back to
            // the saved file or the built-in array.
            if (!response.isSuccessful()) {
                Log.e("Boxoffice_Login", "TicketingEnvironment.getEnvironments --- REQUEST FAILED ");
                return null;
            }
            String responseBody = response.body().string();
            // Parsear el JSON y obtener el array
            Gson gson = new Gson();
            // Every element must be an object with all six keys; a missing key makes get return
            // null and the getAs call throw, which the catch turns into null, discarding the whole
            // download.
            JsonArray enviromentsFromServerArray = gson.fromJson(responseBody, JsonArray.class);
            TicketingEnviroment[] enviroments = new TicketingEnviroment[enviromentsFromServerArray.size()];
            for (int i = 0; i < enviromentsFromServerArray.size(); i++) {
                JsonObject jsonObject = enviromentsFromServerArray.get(i).getAsJsonObject();
                String name = jsonObject.get("environmentName").getAsString();
                String url = jsonObject.get("environmentURL").getAsString();
                boolean mainServer = jsonObject.get("environmentMainServer").getAsBoolean();
                boolean test = jsonObject.get("environmentIsTest").getAsBoolean();
                String country = jsonObject.get("environmentCountry").getAsString();
                String flavor = jsonObject.get("environmentFlavor").getAsString();
                enviroments[i] = new TicketingEnviroment(name, url, mainServer, test, flavor, country);
            }
            // Without a user country the entries keep the order in which the server sent them.
            if(configuration.getUserCountry() != null) //Se ordenan los entornos según el país del usuario.
                Arrays.sort(enviroments, new TicketingEnvironmentComparator(configuration.getUserCountry()));
            // The cache is replaced only after every element has parsed, so a failed download
            // leaves the previous cache in place.
            environmentsListLoaded = enviroments;
            return enviroments;

        } catch (Exception e) {
            // Network errors, unparseable JSON and missing keys all end here and yield null.
            Log.e("Boxoffice_Login", "TicketingEnvironment.getEnvironments ---  " + e.getMessage());
            return null;
        }
    }

    /**
     * Never contacts the server: it reads the saved file, falling back to the built-in array, and
     * as a side effect replaces the cache with the file contents.
     */
    public static String[] getCachedEnviromentsName(boolean isProd, Context context) {
        List<String> names = new ArrayList<>();
        TicketingEnviroment[] enviroments = loadEnviromentsFromFile(context);
        for (TicketingEnviroment enviroment : enviroments) {
            if (isProd || !enviroment.getTest()) {
                names.add(enviroment.getName());
            }
        }
        // toArray fills a correctly sized array and returns it, so the emptiness check only
        // decides whether a zero-length array is returned unchanged.
        String[] arrayToReturn = new String[names.size()];
        if(!names.isEmpty()){
            arrayToReturn = names.toArray(arrayToReturn);
        }
        return arrayToReturn;
    }

    public static String[] getEnviromentNames(boolean isProd, Context context) {
        List<String> names = new ArrayList<>();
        Configuration config = ConfigurationDAO.getInstance(context).getConfiguration();
        // Download first; a non-empty result is written to the saved file, so the file always
        // holds the last good download. A failed or empty download reads that file instead.
        TicketingEnviroment[] enviroments = getEnvironments(config);
        if(enviroments == null || enviroments.length == 0) {
            enviroments = loadEnviromentsFromFile(context);
        }else{
            saveEnviromentsToFile(enviroments, context);
        }
        // Uses the same isProd || !test rule as getEnviromentByPos, so index k in the returned
        // array is the itemPos that fetches that entry there.
        for (TicketingEnviroment enviroment : enviroments) {
            if (isProd || !enviroment.getTest()) {
                names.add(enviroment.getName());
            }
        }
        String[] arrayToReturn = new String[names.size()];
        if(names.size() > 0) {
            arrayToReturn = names.toArray(arrayToReturn);
        }
        return arrayToReturn;
    }

    public static String[] getEnviromentNames(boolean isProd, String filterFlavor, Context context) {
        List<String> names = new ArrayList<>();
        Configuration config = ConfigurationDAO.getInstance(context).getConfiguration();
        TicketingEnviroment[] enviroments = getEnvironments(config);
        if(enviroments == null || enviroments.length == 0) {
            enviroments = loadEnviromentsFromFile(context);
        }else{
            saveEnviromentsToFile(enviroments, context);
        }
        for (TicketingEnviroment environment : enviroments) {
            // Matches a prefix of the display name, not the flavor field: for example,
            // filterFlavor "Palco4" keeps "Palco4 [USA]" and drops "DEMO".
            if ((isProd || !environment.getTest()) && environment.getName().startsWith(filterFlavor)) {
                names.add(environment.getName());
            }
        }
        String[] arrayToReturn = new String[names.size()];
        if(names.size() > 0)
            arrayToReturn = names.toArray(arrayToReturn);
        return arrayToReturn;
    }

    /**
     * Maps an index into the visible entries back to an entry. For example, with entries [test T,
     * A, B], isProd false and itemPos 1: i=0 skips T (pos stays -1), i=1 counts A (pos 0), i=2
     * counts B (pos 1), and B is returned.
     */
    public static TicketingEnviroment getEnviromentByPos(int itemPos, boolean isProd) {
        int pos = -1;
        int i = -1;
        TicketingEnviroment[] enviroments = environmentsListLoaded;
        if(enviroments == null || enviroments.length == 0) {
            enviroments = environments;
        }

        // Stops either when the requested visible index is reached or when the last entry has been
        // examined.
        while (pos < itemPos && i < enviroments.length-1) {
            i++;
            if (isProd || !enviroments[i].getTest()) {
                pos++;
            }
        }

        // If itemPos is at or beyond the number of visible entries, the loop ends with pos below
        // itemPos and null is returned.
        if (pos == itemPos && i < enviroments.length) {
            return enviroments[i];
        }
        return null;
    }

    /**
     * Keeps entries whose name contains filterFlavor anywhere and ignores the test flag; get
     * throws IndexOutOfBoundsException when itemPos is past the last match.
     */
    public static TicketingEnviroment getEnviromentByPosAndFilter(int itemPos, String filterFlavor) {
        List<TicketingEnviroment> environmentsList = new ArrayList<>();
        TicketingEnviroment[] enviroments = environmentsListLoaded;
        if(enviroments == null || enviroments.length == 0) {
            enviroments = environments;
        }

        for (TicketingEnviroment env : enviroments) {
            if(env.getName().contains(filterFlavor)){
                environmentsList.add(env);
            }
        }
        return environmentsList.get(itemPos);
    }

    /**
     * Returns the entry's position among the entries visible under isProd, counted the same way as
     * getEnviromentByPos. When no visible entry's URL matches exactly it returns 0, not -1, so
     * callers fall back to the first visible entry.
     */
    public static int getEnviromentPosByUrl(String url, boolean isProd) {
        TicketingEnviroment[] enviroments = environmentsListLoaded;
        int position = -1;

        if(enviroments == null || enviroments.length == 0) {
            enviroments = environments;
        }

        for (TicketingEnviroment enviroment : enviroments) {
            if (isProd || !enviroment.getTest()) {
                position++;
                // The comparison is exact and case-sensitive, so a URL that differs only by a
                // slash or by case does not match.
                if (enviroment.getUrl().equals(url)) {
                    return position;
                }
            }
        }
        // No visible match selects position 0.
        return 0;
    }

    /**
     * Returns the first exact, case-sensitive name match in cache order, or null; the test flag is
     * not applied here.
     */
    public static TicketingEnviroment getEnviromentByName(String name) {
        TicketingEnviroment[] enviroments = environmentsListLoaded;

        if(enviroments == null || enviroments.length == 0) {
            enviroments = environments;
        }

        for (TicketingEnviroment enviroment : enviroments) {
            if (enviroment.getName().equals(name)) {
                return enviroment;
            }
        }
        return null;
    }

    /**
     * Returns the first exact URL match, or null; the test flag is not applied here.
     */
    public static TicketingEnviroment getEnviromentByUrl(String url) {
        TicketingEnviroment[] enviroments = environmentsListLoaded;

        if(enviroments == null || enviroments.length == 0) {
            enviroments = environments;
        }

        for (TicketingEnviroment enviroment : enviroments) {
            if (enviroment.getUrl().equals(url)) {
                return enviroment;
            }
        }
        return null;
    }

    public static TicketingEnviroment getEnvironmentByFlavor(String flavor, Configuration configuration){

        // Downloads only while the cache is null. A failed download leaves it null, so each later
        // call tries the network again. A download made here is not written to the saved file.
        if(environmentsListLoaded == null)
            environmentsListLoaded = getEnvironments(configuration);

        TicketingEnviroment[] enviroments = environmentsListLoaded;
        if(enviroments == null || enviroments.length == 0) {
            enviroments = environments;
        }

        // The first entry with a matching flavor wins, so the list order decides the result. With
        // the built-in array, "palco" gives DEMO and "neutralapk" gives "Yapps! [MX]".
        for (TicketingEnviroment enviroment : enviroments) {
            if (enviroment.getFlavor().equals(flavor)) {
                return enviroment;
            }
        }
        return null;
    }

    private static TicketingEnviroment[] loadEnviromentsFromFile(Context context) {
        // Overwrites the cache even when the read fails, so an earlier download is dropped and
        // later lookups use the built-in array.
        environmentsListLoaded = readEnviromentsFile(context);
        if(environmentsListLoaded == null || environmentsListLoaded.length == 0) {
            return environments;
        }
        return environmentsListLoaded;
    }

    /**
     * Gson writes the instance fields of each entry as a JSON array, leaving out static constants;
     * MODE_PRIVATE replaces any existing file. Errors are only logged, so the downloaded list is
     * still used when the save fails.
     */
    private static void saveEnviromentsToFile(TicketingEnviroment[] enviroments, Context context) {
        try {
            // Crear un objeto Gson
            Gson gson = new Gson();

            // Convertir la lista a formato JSON
            String jsonString = gson.toJson(enviroments);

            // Abrir un flujo de salida de datos para escribir en el archivo
            FileOutputStream fos = context.openFileOutput(SAVED_FILE_NAME, Context.MODE_PRIVATE);

            // Escribir la cadena JSON en el archivo
            fos.write(jsonString.getBytes());

            // Cerrar el flujo de salida
            fos.close();
        } catch (Exception e) {
            Log.e("Boxoffice_Login", "TicketingEnvironment.saveEnviromentsToFile ---  " + e.getMessage());
        }
    }

    private static TicketingEnviroment[] readEnviromentsFile(Context context) {

        try {
            // Abrir el archivo en modo de lectura
            FileInputStream fis = context.openFileInput(SAVED_FILE_NAME);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;

            // Leer el contenido línea por línea
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are rejoined with newlines; the line breaks are whitespace in JSON, so
                // parsing is not affected.
                sb.append(line).append("\n");
            }

            bufferedReader.close();
            isr.close();
            fis.close();

            // Crear un objeto Gson
            Gson gson = new Gson();
            // Obtener la lista
            Type listType = new TypeToken<ArrayList<TicketingEnviroment>>() {}.getType();
            // An empty file makes Gson return null, so the toArray call below throws and the
            // method ends up returning null, as it does for malformed JSON.
            List<TicketingEnviroment> list = gson.fromJson(sb.toString(), listType);

            // Convertir la lista a un array
            return list.toArray(new TicketingEnviroment[0]);

        } catch (Exception e) {
            Log.e("Boxoffice_Login", "TicketingEnvironment.readEnviromentsFile ---  " + e.getMessage());
        }
        // Reached on any failure, including the first run when no file has been saved yet.
        return null;
    }
}
