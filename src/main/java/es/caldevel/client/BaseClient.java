/*
 * Shared HTTP plumbing for the service clients: every request prefixes the stored base URL and,
 * when a token is present, sends it as a Basic Authorization header. The token is the one piece of
 * shared state; login, singleSignOn, checkToken and setToken replace it, and every later call
 * reads it. Bodiless requests accept only HTTP 200, body-carrying ones only HTTP 201, and any
 * other status or I/O error is rethrown as a RuntimeException. downloadFile streams a response to
 * disk, naming the file from the response headers or the URL.
 */
package es.caldevel.client;

import com.google.gson.Gson;

import es.caldevel.data.Customer;
import es.caldevel.data.TypeCall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.bouncycastle.util.encoders.Base64;

public class BaseClient {

	public BaseClient(String urlBaseWebServices) {
		this.urlBaseWebServices = urlBaseWebServices;
	}

	protected String urlBaseWebServices;

	public String getUrlBaseWebServices() {
		return urlBaseWebServices;
	}

	public void setUrlBaseWebServices(String urlBaseWebServices) {
		this.urlBaseWebServices = urlBaseWebServices;
	}

	/**
	 * The Base64 "user:password" pair is stored as the token first so the login GET carries it as
	 * Basic credentials; the response body then replaces it as the session token.
	 */
	public boolean login(String username, String password) {
		boolean bReturn = false;
		String sUrl = TypeCall.LOGIN.getUrl();
		String credentials = username + ":" + password;
		byte[] basic = Base64.encode(credentials.getBytes());
		try {
			token = new String(basic, "UTF-8");
			token = call(sUrl, Type.GET);
			// A 200 with an empty body leaves the token empty and returns false; a non-200 status
			// is not caught here and propagates as a RuntimeException.
			if (token.length() > 0) {
				bReturn = true;
			}
		} catch (UnsupportedEncodingException e) {
			// DO Nothing bReturn is false
		}

		return bReturn;

	};

	/**
	 * Posts the customer as JSON to the sign-on URL keyed by provider id and keeps the response
	 * body as the token; the server must answer 201.
	 */
	public boolean singleSignOn(Customer customer) {
		boolean bReturn = false;
		if(customer == null){
			return false;
		}
		String sUrl = TypeCall.SIGLE_SIGN_ON.getUrl();
		token = call(sUrl + "/" + customer.getIdProvider().intValue(), Type.POST, customer);
		if (token.length() > 0) {
			bReturn = true;
		}
		return bReturn;
	};

	public boolean checkToken(String sToken) {
		String sUrl = TypeCall.CHECK_TOKEN.getUrl();
		// The token is stored before the check and stays set even when the check returns false.
		token = sToken;
		try {
			call(sUrl, Type.GET);	
		}catch(RuntimeException e){
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	/**
	 * Returns null when the request fails, because the RuntimeException from call is caught here.
	 */
	public String getServerName(){
		String serverName = null;
		String sUrl = TypeCall.CHECK_NAME.getUrl();
		try {
			serverName = call(sUrl, Type.GET);
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		return serverName;		
	}

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Sends a request without a body, with an 8000 ms connect timeout, and returns the response
	 * lines concatenated without their line breaks.
	 */
	public String call(String sUrl, Type type) {
		StringBuilder result = new StringBuilder();
		HttpURLConnection urlConnection = null;
		try {

			// Build the API URL
			URL url = new URL(this.urlBaseWebServices
					+ sUrl.replace("+", "%2B"));
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(TIMEOUT_WEBSITE);// * milliseconds

			switch (type) {
			case GET:
				urlConnection.setRequestMethod("GET");
				break;
			case POST:
				urlConnection.setRequestMethod("POST");
				break;
			case PUT:
				urlConnection.setRequestMethod("PUT");
				break;
			}

			if (token != null) {
				urlConnection.setRequestProperty("Authorization", "Basic "
						+ token);
			}

			urlConnection.setRequestProperty("Accept", "application/json");
			// Only 200 counts as success here; 201 or 204 also throw.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("Failed : HTTP error code : "
						+ urlConnection.getResponseCode());
			} else {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						(urlConnection.getInputStream())));

				String line;
				while ((line = br.readLine()) != null) {
					result.append(line);
				}
			}

		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Disconnecting in finally releases the connection on both the success and the
			// exception paths.
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return result.toString();
	}
 
    /**
     * Serialises the object with a default Gson instance and sends it as the JSON body.
     */
    public String call(String sUrl, Type type, Object object) {
    	return call(sUrl, type, new Gson().toJson(object));
    }
 
	/**
	 * Unlike the bodiless call, this neither rewrites "+" in the path nor sets a connect timeout.
	 */
	public String call(String sUrl, Type type, String sParam) {
		StringBuilder result = new StringBuilder();
		
    	HttpURLConnection urlConnection = null;    	
	    try {
	    	
	    	// Build the API URL
	    	URL url = new URL(urlBaseWebServices + sUrl);
	    	urlConnection = (HttpURLConnection) url.openConnection();
	    	urlConnection.setDoOutput(true);
		    
	    	switch(type){
    			case GET : urlConnection.setRequestMethod("GET");break;
	    		case POST: urlConnection.setRequestMethod("POST");break;
	    		case PUT : urlConnection.setRequestMethod("PUT");break;
    			default: urlConnection.setRequestMethod("POST");
	    	}
	    	
	    	if (token != null){
	    		urlConnection.setRequestProperty  ("Authorization", "Basic " + token);
        	}
	    	urlConnection.setRequestProperty("Content-Type", "application/json");	    			    	        
	        
		    OutputStream os = urlConnection.getOutputStream();
		    // The body is encoded with the platform default charset, since getBytes() is given
		    // none.
		    os.write(sParam.getBytes());		  
		    os.flush();
		    os.close();

	        // Only 201 Created counts as success, so endpoints answering 200 to a body-carrying
	        // request will throw.
	        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
	            throw new RuntimeException("Failed : HTTP error code : "
	                    + urlConnection.getResponseCode());
	        } else {
	        	BufferedReader br = new BufferedReader(new InputStreamReader(
	                    (urlConnection.getInputStream())));	 
	        	String line;
	            while ((line = br.readLine()) != null) {
	                result.append(line);
	            }
	            urlConnection.disconnect();
	        }	
			
	    } catch (MalformedURLException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result.toString();
    }
    
    private static final int BUFFER_SIZE = 4096;
    private static final int TIMEOUT_WEBSITE = 8000;//milisec
    
	/**
	 * Streams the response body to a file in sSaveDir in 4096-byte chunks; non-200 statuses throw
	 * after disconnecting.
	 */
	public void downloadFile(String sUrl,String sSaveDir)
			throws  IOException {
		URL url = new URL(this.urlBaseWebServices + sUrl);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setRequestMethod("GET");
        if (token != null){
    		httpConn.setRequestProperty  ("Authorization", "Basic " + token);
    	}
        // always check HTTP response code first
        int responseCode = httpConn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
	            httpConn.disconnect();
	            throw new RuntimeException("Failed : HTTP error code : "
	                    + responseCode);
	    } else {
	
	        String fileName = "";
	        String disposition = httpConn.getHeaderField("Content-Disposition");
	        
	        if (disposition != null) {
	            // extracts file name from header field
	            int index = disposition.indexOf("filename=");
	            // Assumes a quoted name: index + 10 skips 'filename="' and length - 1 drops the
	            // closing quote, so 'attachment; filename="a.pdf"' gives "a.pdf"; when "filename="
	            // is absent the name stays empty.
	            if (index > 0) {
	                fileName = disposition.substring(index + 10, disposition.length() - 1);
	            }
	        } else {
	            // extracts file name from URL
	            fileName = sUrl.substring(sUrl.lastIndexOf("/") + 1, sUrl.length());
	        }
	        // Keeps only the part after the last slash or backslash, so a header name like
	        // "docs/a.pdf" is saved as "a.pdf" directly inside sSaveDir.
	        fileName = lastPathSegment(fileName);
	        // opens input stream from the HTTP connection
	        InputStream inputStream = httpConn.getInputStream();
	        String saveFilePath = sSaveDir + File.separator + fileName;             
	        // opens an output stream to save into file
	        FileOutputStream outputStream = new FileOutputStream(saveFilePath);                
	        int bytesRead = -1;
	        byte[] buffer = new byte[BUFFER_SIZE];
	        try {
	            while ((bytesRead = inputStream.read(buffer)) != -1) {
	                outputStream.write(buffer, 0, bytesRead);
	            }
	        } finally {
	            outputStream.close();
	            inputStream.close();
	        }
		}
         httpConn.disconnect();    
    }

	/**
	 * When neither separator occurs both lastIndexOf calls return -1, so substring(0) returns the
	 * whole name.
	 */
	private static String lastPathSegment(String name) {
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}
	
    public enum Type{
		GET,
		POST,
		PUT;
	}
	
	
	
}
