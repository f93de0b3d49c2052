/*
 * A command-line driver that exercises a barcode web-service client and a few file-tree utilities.
 * Each client helper builds a fresh BarcodeClient for the base URL, logs in with the fixed
 * credentials, stores the login result in the shared loggedIn flag, then makes one call and prints
 * what comes back. The file helpers walk a directory recursively and rename or delete entries one
 * at a time.
 */
package es.caldevel.test;

import es.caldevel.client.BarcodeClient;
import es.caldevel.data.Barcode;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class Probador {

    private static final String LOGIN = "demo_user";
    private static final String PASSWORD = "<PASSWORD>";
    /**
     * The system property probador.url, when set, replaces the default base address for every
     * client built here.
     */
    private static final String URL_BASE_WEBSERVICES = System.getProperty("probador.url", "http://tickets.example/api/v1/");
    /**
     * Holds the result of the most recent login; each client helper overwrites it.
     */
    private static boolean loggedIn;

    /**
     * Parses full ISO timestamps with milliseconds and offset, as in the sample string used in
     * testDateTime.
     */
    private static final DateTimeFormatter ISO_DATETIME_FORMAT = ISODateTimeFormat.dateTime();

    /**
     * Runs only the login and token check; the other helpers are not called from here.
     */
    public static void main(String[] args) {
      	login();
    }
    
    private static void preparaUsb()
    {
    	// Keeps files whose name contains .mp3 anywhere under this mount point and deletes every
    	// other regular file.
    	deleteOtherExtensionInFile("/media/user/TOSHIBA",".mp3");
    }
    
    private static void testDateTime(){
    	DateTime date = DateTime.now();
    	DateTime date2 = ISO_DATETIME_FORMAT.parseDateTime("2016-07-08T08:30:00.787+02:00");
    	date.toLocalDateTime();
    	System.out.println(date);
    	System.out.println(date2);
    	// Subtracts the parsed instant's epoch milliseconds from now, so date3 is the elapsed time
    	// expressed as an instant after the epoch in the default zone.
    	DateTime date3 = date.minus(date2.getMillis());
    	System.out.println(date3);
    	System.out.println(date3.getDayOfYear());
    }
    
    private static void replaceInFile(String route, String regex, String replacement)
    {
    	System.out.println(route);
    	File folder = new File(route);
    	// Each entry is handled first, then directories are descended into with the same
    	// arguments.
    	for (File fileEntry : folder.listFiles()) 
    	{
    	    replaceName(fileEntry, regex, replacement);
    	    if (fileEntry.isDirectory()) 
        	{
    	        replaceInFile(fileEntry.getAbsolutePath(),regex,replacement);
    	    } 
    	}
    	System.out.println("conversion is done");
    }
    
    private static void deleteOtherExtensionInFile(String route, String extension)
    {
    	System.out.println(route);
    	File folder = new File(route);
    	for (File fileEntry : folder.listFiles()) 
    	{
    	    deleteName(fileEntry, extension);
    	    if (fileEntry.isDirectory()) 
        	{
    	        deleteOtherExtensionInFile(fileEntry.getAbsolutePath(), extension);
    	    } 
    	}
    	System.out.println("conversion is done");
    }
    
    private static void replaceName(File file, String regex, String replacement)
    {
    	String name = file.getName();
    	String newName = name.replaceAll(regex, replacement);
    	// The candidate path is rebuilt with a slash separator; renaming happens only when it
    	// differs, so regex "_" with replacement " " turns my_song.mp3 into my song.mp3 and leaves
    	// unmatched names alone.
    	if(!file.getAbsolutePath().equals(file.getParent()+"/"+newName))
    	{
    		System.out.println(file.getAbsolutePath()+" -> "+file.getParent()+"/"+newName);
    		file.renameTo(new File(file.getParent()+"/"+newName));
    	}
    }
    
    private static void deleteName(File file, String extension)
    {
    	String name = file.getName();
    	// The test is substring presence, not a suffix check: with ".mp3", song.mp3 and a.mp3.txt
    	// are kept while cover.jpg is deleted; directories are never deleted here.
    	if(!file.isDirectory() && name.lastIndexOf(extension) < 0)
    	{
    		System.out.println("file "+name+" deleted "+file.delete());
    	}
    }

    private static void getCodesFromSessions() {
        Integer[] sessions = new Integer[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24};
        BarcodeClient client = new BarcodeClient(URL_BASE_WEBSERVICES);
        loggedIn = client.login(LOGIN, PASSWORD);
        System.out.println("logado: "+loggedIn);
        // Requests codes for session ids 1 to 24 in one call, with no date filter.
        Barcode[] barcodes = client.getCodeList(sessions, null);
        System.out.println(barcodes.length);
        for(Barcode barcode: barcodes)
            System.out.println(barcode);
    }

    private static void login() {
        BarcodeClient client = new BarcodeClient(URL_BASE_WEBSERVICES);
        loggedIn = client.login(LOGIN, PASSWORD);
        System.out.println(loggedIn);
        // Checks the token the client holds after the login just made.
        client.checkToken(client.getToken());
    }

    private static void readBarcodes(Integer sessionId) {
        BarcodeClient client = new BarcodeClient(URL_BASE_WEBSERVICES);
        loggedIn = client.login(LOGIN, PASSWORD);
        System.out.println("logado: "+loggedIn);
        Barcode[] barcodes = client.getCodeList(sessionId, null);
        System.out.println(barcodes.length);
        for(Barcode barcode: barcodes)
            System.out.println(barcode);
    }

    private static void readBarcodes(Integer sessionId, DateTime dateTime) {
        BarcodeClient client = new BarcodeClient(URL_BASE_WEBSERVICES);
        loggedIn = client.login(LOGIN, PASSWORD);
        System.out.println("logado: "+loggedIn);
        Barcode[] barcodes = client.getCodeList(sessionId, dateTime);
        for(Barcode barcode: barcodes)
            System.out.println(barcode);
    }

    private static void validateBarcodeObject(String barcodeStr) {
        BarcodeClient client = new BarcodeClient(URL_BASE_WEBSERVICES);
        loggedIn = client.login(LOGIN, PASSWORD);
        Barcode barcode = new Barcode();
        barcode.setBarcode(barcodeStr);
        barcode.setAccessGate("1");
        client.validate(barcode);
    }

    private static void validateBarcode(String barcodeStr, String accessGate) {
        BarcodeClient client = new BarcodeClient(URL_BASE_WEBSERVICES);
        loggedIn = client.login(LOGIN, PASSWORD);
        Barcode barcode = client.validate(barcodeStr, accessGate);
        // On a null result the barcode text is appended directly after "not ok" with no separator.
        System.out.println(barcode != null ? barcode.getStatus().toString() : "not ok" + barcodeStr);
    }

    private static Barcode[] validateMultipleBarcodes(Barcode[] barcodes) {
        BarcodeClient client = new BarcodeClient(URL_BASE_WEBSERVICES);
        loggedIn = client.login(LOGIN, PASSWORD);
        return client.updateCode(barcodes);
    }

    /**
     * Builds a barcode for gate "1" locally, without contacting the server.
     */
    private static Barcode getNewBarcode(String barcodeStr) {
        Barcode barcode = new Barcode();
        barcode.setAccessGate("1");
        barcode.setBarcode(barcodeStr);
        return barcode;
    }

    private static void checkServerAccess(){
        BarcodeClient client = new BarcodeClient(URL_BASE_WEBSERVICES);
        loggedIn = client.login(LOGIN, PASSWORD);
        boolean access = client.checkAccess();
        System.out.println("access=".concat(access ? "true" : "false"));
    }
}
