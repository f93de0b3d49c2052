/*
 * Validates 16-character access barcodes and converts barcode records to and from string-keyed
 * maps. The entry point, checkBarcodeOnline, first unpacks and checks the code with parseBarcode.
 * It then sends it to onlineCheckOnline (web service) or onlineCheckOffline (local configuration
 * rules), depending on the connection, login and configuration flags. Finally it saves or deletes
 * the stored barcode through BarcodeDAO. onlineCheckOnline falls back to onlineCheckOffline when
 * the service gives no usable answer, and both only refine a result that parseBarcode already set.
 * checkBarcodeOffline works on its own, looking codes up by session through BarcodeOfflineDAO.
 */
package es.caldevel.controlacceso.util.dataUtil;

import android.content.Context;
import android.util.Base64;

import es.caldevel.controlacceso.app.Palco4Application;
import es.caldevel.controlacceso.dao.BarcodeDAO;
import es.caldevel.controlacceso.dao.BarcodeOfflineDAO;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.dao.appUtil.DatabaseManager;
import es.caldevel.controlacceso.data.Barcode;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.util.WebServiceUtils;
import es.caldevel.controlacceso.util.appUtil.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * The safeCast helpers and composeBoolean called without qualification below come from
 * AccessControlUtil.
 */
public class BarcodeUtil extends AccessControlUtil {
	
	private final static String LOG_TAG = "Palco4_BarcodeUtil";
	
	private static final long MILLISENCONDS_DAY = 24*60*60*1000;
	private static final long MILLISENCONDS_MINUTE = 1*60*1000;
	/**
	 * Base instant added to every decoded session date; the three constants below together turn
	 * the 24-bit date field into milliseconds.
	 */
	private static final long MINIMA_FECHA_MILLISEGUNDOS = 1400000000000L;
	/**
	 * Half of one date step (2^15 / 2 = 16384 ms), so a decoded date lands in the middle of its
	 * 32768 ms interval rather than at its start.
	 */
	private static final long MEDIA_ERROR_FECHA = 16384;
	/**
	 * Used as a shift count, not a divisor: each unit of the date field is 2^15 = 32768 ms.
	 */
	private static final int DIVISOR_FECHA = 15;
	private static final long MAX_ERROR_FECHA = 32768;

	/**
	 * Calcula el CheckSum de un código de barras
	 * @param venue
	 * @param datosDecodificados
	 * @return checkSum del código de barras.
	 * @throws Exception
	 */
	private static char calculaChecksumCodigoBarras(String venue, byte[] datosDecodificados) throws Exception{
		// The checksum is defined only for a 3-character venue and exactly 9 decoded bytes;
		// parseBarcode guarantees both and turns this exception into result 1.
		if (venue == null || venue.length() != 3 || datosDecodificados == null || datosDecodificados.length != 9){
			
			throw new Exception ("[calculaChecksumCodigoBarras] error en los datos indicados: " + venue + " - " + (datosDecodificados == null ? "null" : Integer.toString(datosDecodificados.length)));
		}
		
		// ISO-8859-1 gives one byte per character, so three venue characters give the three bytes
		// indexed below.
		byte[] bytesVenue = venue.getBytes("ISO-8859-1");
		
		// Calculo del checksum..
		int numControl1 = (datosDecodificados[0] >>> 4) & 0xF;
		// Every payload byte contributes both nibbles by XOR. The byte is sign-extended before >>>
		// 4, so the & 0xF is what keeps only its high nibble; & binds tighter than ^, so each line
		// is acc ^ (nibble).
		numControl1 = numControl1 ^ (datosDecodificados[0] & 0xF);
		numControl1 = numControl1 ^ (datosDecodificados[1] >>> 4) & 0xF;
		numControl1 = numControl1 ^ (datosDecodificados[1] & 0xF);
		numControl1 = numControl1 ^ (datosDecodificados[2] >>> 4) & 0xF;
		numControl1 = numControl1 ^ (datosDecodificados[2] & 0xF);
		numControl1 = numControl1 ^ (datosDecodificados[3] >>> 4) & 0xF;
		numControl1 = numControl1 ^ (datosDecodificados[3] & 0xF);
		numControl1 = numControl1 ^ (datosDecodificados[4] >>> 4) & 0xF;
		numControl1 = numControl1 ^ (datosDecodificados[4] & 0xF);
		numControl1 = numControl1 ^ (datosDecodificados[5] >>> 4) & 0xF;
		numControl1 = numControl1 ^ (datosDecodificados[5] & 0xF);
		numControl1 = numControl1 ^ (datosDecodificados[6] >>> 4) & 0xF;
		numControl1 = numControl1 ^ (datosDecodificados[6] & 0xF);
		numControl1 = numControl1 ^ (datosDecodificados[7] >>> 4) & 0xF;
		numControl1 = numControl1 ^ (datosDecodificados[7] & 0xF);
		numControl1 = numControl1 ^ (datosDecodificados[8] >>> 4) & 0xF;
		numControl1 = numControl1 ^ (datosDecodificados[8] & 0xF);
		// metemos el venue en el checksum
		numControl1 = numControl1 ^ (bytesVenue[0] >>> 4) & 0xF; 
		// Venue bytes are folded in the same way, but the second and third bytes use masks 0xE and
		// 0xD, so some of their bits never affect the checksum.
		numControl1 = numControl1 ^ bytesVenue[0] & 0xF;
		numControl1 = numControl1 ^ (bytesVenue[1] >>> 4) & 0xE;
		numControl1 = numControl1 ^ bytesVenue[1] & 0xE;
		numControl1 = numControl1 ^ (bytesVenue[2] >>> 4) & 0xD;
		numControl1 = numControl1 ^ bytesVenue[2] & 0xD;
		
		// Maps the 4-bit result 0..15 to one uppercase hex digit: 7 becomes 7 + 48 = '7', 12
		// becomes 12 + 55 = 'C'.
		if (numControl1 < 10){ 
			numControl1 = numControl1 + 48;
		}else{ 
			numControl1 = numControl1 + 55;
		}
		
		return (char) numControl1;
	}
	
	/**
	 * Parsea un barcode con el texto asociado al código de barras y retorna algunos datos adicionales.
	 * 
	 * @param barcodeData
	 * @param context
	 */
	public static void parseBarcode(Barcode barcodeData, Context context){
		// A null barcode is left untouched, with no validation result set.
		if (barcodeData == null){
			return;
		}
		
		Palco4Application mApplication = (Palco4Application)context.getApplicationContext();
		
		// Defaults are written before any check, so a code rejected below still carries an entry
		// flag, the current hour as session date, an empty venue and zero ids.
		barcodeData.setEsEntrada(true);
		barcodeData.setSessionDate(new DateTime().hourOfDay().roundFloorCopy().toDate()); // Hora actual con precisión de hora
		barcodeData.setVenue("");
		barcodeData.setIdVenta(0);
		barcodeData.setnSeq(0);

		String datosCodificados = barcodeData.getCode();
		// Layout: 3 venue characters, 12 URL-safe Base64 characters (exactly 9 bytes) and 1
		// checksum character.
		if (datosCodificados == null || datosCodificados.length() != 16 ){
			barcodeData.setValidationResult(1); // Error.
			return;
		}
		
		// Los datos del código.
		String venue = datosCodificados.substring(0, 3);
		String datosBase64 = datosCodificados.substring(3, 15);
		char checkSum = datosCodificados.charAt(15);
		
		byte[] datosDecodificados;
		try {
			// URL_SAFE means '-' and '_' replace '+' and '/'; malformed input throws and is mapped
			// to null so it is rejected like a wrong length.
			datosDecodificados = Base64.decode(datosBase64, Base64.URL_SAFE);
		} catch (IllegalArgumentException e) {
			datosDecodificados = null; // No es Base64 valido.
		}

		if (datosDecodificados == null || datosDecodificados.length != 9){
			barcodeData.setValidationResult(1); // Error
			return;
		}
		
		// Validacion checkSum
		try {
			// The checksum character must match exactly, so a lowercase hex digit is rejected.
			if (checkSum != calculaChecksumCodigoBarras(venue, datosDecodificados)){
				barcodeData.setValidationResult(1); // Error
				return;
			}
		}catch (Exception e){
			barcodeData.setValidationResult(1); // Error
			return;
		}
		
		// Datos correctos.
		// Primero desempaquetamos los datos
		long _dateSession =  ( (0xFFL & datosDecodificados[0]) << 16 ) | ( (0xFFL & datosDecodificados[1]) << 8) | (0xFFL & (datosDecodificados[2]));
		// Bytes 0-2 form a big-endian 24-bit date counter (0 to 16777215), expanded to a real date
		// by getDateFromBarcode.
		Date dateSession = getDateFromBarcode(_dateSession);
		// Bytes 3-6 form a big-endian 32-bit sale id; a set top bit in byte 3 gives a negative
		// Integer.
		Integer idVenta = (((int)(datosDecodificados[3] & 0xFF)) << 24) | (((int)(datosDecodificados[4] & 0xFF)) << 16) | (((int)(datosDecodificados[5] & 0xFF)) << 8) | ((int)(datosDecodificados[6] & 0xFF));
		// 12-bit sequence: the low nibble of byte 8 is the high part and byte 7 the low part, e.g.
		// byte7 0x34 and byte8 0x82 give 0x234 = 564.
		Integer nSeq = ( (datosDecodificados[8] & 0x0F) << 8 ) | (datosDecodificados[7] & 0xFF) ;
		// Bit 7 of byte 8 is the entry flag (0x82 gives true); bits 4-6 of that byte are not read.
		Boolean esEntrada = (( datosDecodificados[8] & 0xFF) >>> 7) == 0 ? false : true ;
		
		// Seteamos los valores
		barcodeData.setVenue(venue);
		barcodeData.setSessionDate(dateSession);
		barcodeData.setIdVenta(idVenta);
		barcodeData.setnSeq(nSeq);
		barcodeData.setEsEntrada(esEntrada);
		// 0 marks a successfully parsed code; the later checks only run when they find this value.
		barcodeData.setValidationResult(0);
	}

	/**
	 * Método que traduce la fecha.
	 * 
	 * @param _dateSession
	 * @return La fecha tras ser traducida
	 */
	private static Date getDateFromBarcode(long _dateSession){
		Calendar cal = new GregorianCalendar();
		// Example: a field value of 2 gives 2 * 32768 + 1400000000000 + 16384 = 1400000081920 ms
		// before rounding.
		cal.setTimeInMillis(((_dateSession << DIVISOR_FECHA) + MINIMA_FECHA_MILLISEGUNDOS + MEDIA_ERROR_FECHA)); // setTimeInMillis realiza el recalculo de los campos de la fecha.
		cal.set(Calendar.MILLISECOND, 0);
		int seconds = cal.get(Calendar.SECOND);
		cal.set(Calendar.SECOND, 0);
		
		// Redondeo al minuto más cercano
		if (seconds > 30){
			cal.add(Calendar.MINUTE, 1);
		}
		return cal.getTime();
	}
	
	/**
	 * Metodo actualiza los datos del barcode con la informacion retornada por el web service
	 * 
	 * @param barcodeData	 
	 * @param context
	 */
	public static Barcode checkBarcodeOnline (Barcode barcodeData, Context context){

		// The parse result decides everything below; a rejected code keeps result 1 and is neither
		// saved nor deleted.
		parseBarcode(barcodeData, context);
		barcodeData.setUploaded(false);
		// Fields are read from the configuration and application object without null checks, so
		// both must be available here.
		Configuration mConfiguration = ConfigurationDAO.getInstance(context).getConfiguration();
		Palco4Application mApplication = (Palco4Application)context.getApplicationContext();

		// Comprobaciones
		DatabaseManager.getInstance().getWritableDatabase();

		// Offline path: not in exit mode, no live session, and neither web service nor online
		// validation enabled.
		if ((!mConfiguration.getExit())&&(!mApplication.getConnected() || !mApplication.getLogged()) && (!mConfiguration.getWebServiceActive() && !mConfiguration.getOnlineValidation())){
			onlineCheckOffline(barcodeData,mConfiguration);
		}else if (mApplication.getConnected() && mApplication.getLogged() && (mConfiguration.getWebServiceActive() || mConfiguration.getOnlineValidation())){
			onlineCheckOnline(barcodeData, mApplication, mConfiguration);
		}else{
			Logger.debug(LOG_TAG, "Sin conexión con el servidor");
			// Any other combination, e.g. exit mode with no connection or a remote option enabled
			// while offline, clears both flags and validates locally.
			mApplication.setConnected(false);
			mApplication.setLoggged(false);
			onlineCheckOffline(barcodeData,mConfiguration);
		}
		// Guardar en BBDD en caso de barcode correcto
		if (barcodeData.getValidationResult().equals(0) && !mConfiguration.getExit()){
			// A stored copy marked as an exit reading is removed before the new entry is saved.
			Barcode mNewBarcode = BarcodeDAO.getBarcode(barcodeData.getCode());
			if(mNewBarcode != null && mNewBarcode.getReadingExit()){
				BarcodeDAO.deleteBarcode(barcodeData);
			}
			barcodeData.setIdUser(mConfiguration.getIdUser());
			barcodeData.setAccessGate(mConfiguration.getAccessGate());
			// The online check may have set uploaded to true; it is cleared again if the session
			// was lost meanwhile.
			if (!mApplication.getConnected() || !mApplication.getLogged()){
				barcodeData.setUploaded(false);
			}
			barcodeData.setRoomId(mConfiguration.getIdRoom());
			barcodeData.setIsReadingExit(false);
			BarcodeDAO.saveBarcode(barcodeData);
		}else if (barcodeData.getValidationResult().equals(3) && mConfiguration.getExit()){

			// In exit mode, result 3 from a check is treated as a valid exit: the stored entry is
			// replaced by an exit record with result 0.
			BarcodeDAO.deleteBarcode(barcodeData);

			barcodeData.setValidationDate(new Date());
			barcodeData.setValidationResult(0);
			barcodeData.setIdUser(mConfiguration.getIdUser());
			barcodeData.setAccessGate(mConfiguration.getAccessGate());
			if (!mApplication.getConnected() || !mApplication.getLogged()){
				barcodeData.setUploaded(false);
			}
			barcodeData.setRoomId(mConfiguration.getIdRoom());
			barcodeData.setIsReadingExit(true);
			BarcodeDAO.saveBarcode(barcodeData);
		}
		Logger.debug(LOG_TAG, "Barcode:" + barcodeData.getCode() + " Result:" + barcodeData.getValidationResult());

		return barcodeData;
	}

	/**
	 * Metodo actualiza los datos del barcode offline con la informacion de la database
	 * 
	 * @param barcodeData
	 * @return Barcode con los datos actualizados en función del código de barras.
	 */
	public static Barcode checkBarcodeOffline (Barcode barcodeData, int idSession){
		Barcode mNewBarcode;
		// Comprobaciones
		DatabaseManager.getInstance().getWritableDatabase();
		// The lookup is per session, so the same code can have separate offline entries in
		// different sessions.
		mNewBarcode = BarcodeOfflineDAO.getBarcode(barcodeData.getCode(), idSession);
		if (mNewBarcode != null){
			if (barcodeData.getCode().equals(mNewBarcode.getCode())){
				if (!mNewBarcode.getIsBlackList()){
						// Only a stored entry with result 10 that has not been read yet becomes
						// valid (0); any other non-blacklisted entry keeps its stored result and
						// only has its read count increased.
						if (mNewBarcode.getValidationResult() == 10 && mNewBarcode.getnTimesReaded() < 1){
							mNewBarcode.setValidationResult(0);
							mNewBarcode.setnTimesReaded(mNewBarcode.getnTimesReaded() + 1);
							mNewBarcode.setValidationDate(new Date());
						}
						else{
							mNewBarcode.setnTimesReaded(mNewBarcode.getnTimesReaded() + 1);
						}
					}
				else{
					// Blacklisted entries always get result 5, however many times they were read.
					mNewBarcode.setValidationResult(5);
					mNewBarcode.setnTimesReaded(mNewBarcode.getnTimesReaded() + 1);
					mNewBarcode.setValidationDate(new Date());
				}
			}
		}else{
			mNewBarcode = barcodeData;
			// A code absent from the offline table gets result 7.
			mNewBarcode.setValidationResult(7);
		}
		// Actualizamos los datos del barcode
		BarcodeOfflineDAO.updateBarcodeOffline(mNewBarcode);
		return mNewBarcode;
	}

	/**
	 * Actualiza los datos del barcode indicado empleando la configuración indicada sin conectar con el web service.
	 * 
	 * @param barcodeData Barcode
	 * @param mConfiguration Configuration - datos de configuración.
	 */
	public static void onlineCheckOffline(Barcode barcodeData, Configuration mConfiguration) {
		// Marked offline even when the code already failed parsing; the rules below apply only to
		// result 0.
		barcodeData.setOffline(true);
		// Si el barcode es valido analizamos los datos segun la configuracion
		if (barcodeData.getValidationResult().equals(0)){
			barcodeData.setValidationDate(new Date());// Seteamos la fecha de validacion
			boolean results = false; 
			// Validación de tickets o bonos.
			if ((barcodeData.getEsEntrada() && !mConfiguration.getValidateTickets()) || (!barcodeData.getEsEntrada() && !mConfiguration.getValidateVouchers()) ){
				barcodeData.setValidationResult(4);
				results = true;
			}
			// Validación de la sesión venue
			if (!results && mConfiguration.getVenue() != null){
				if (!barcodeData.getVenue().equals(mConfiguration.getVenue())){
					barcodeData.setValidationResult(4);
					results = true;
				}
			}
			// Comprobacion de la hora de ejecucion
			if (!results && (mConfiguration.getMinutesAfterSession() != null && mConfiguration.getMinutesAfterSession() != -1 || 
					mConfiguration.getMinutesBeforeSession() != null && mConfiguration.getMinutesBeforeSession() != -1) ){
				// Minutes from now until the session, truncated toward zero. For a 20:00 session,
				// 21:30 gives -90 (rejected if minutes-after is 60) and 18:00 gives 120 (rejected
				// if minutes-before is 90).
				int minutesToSession = (int)((barcodeData.getSessionDate().getTime() - System.currentTimeMillis() )/ MILLISENCONDS_MINUTE);
				// Each bound applies only when its setting is non-null and not -1.
				if ((mConfiguration.getMinutesAfterSession() != null && mConfiguration.getMinutesAfterSession() != -1 && minutesToSession < -(mConfiguration.getMinutesAfterSession())) || 
						(mConfiguration.getMinutesBeforeSession() != null && mConfiguration.getMinutesBeforeSession() != -1 && minutesToSession > mConfiguration.getMinutesBeforeSession())){
					barcodeData.setValidationResult(2);
					results = true;
				}	
			}
			// Comprobacion de Pending exit
			if(!results){
				// A stored barcode that is not an exit reading means this code already entered, so
				// it gets 3.
				Barcode mNewBarcode = BarcodeDAO.getBarcode(barcodeData.getCode());
				if(mNewBarcode != null && !mNewBarcode.getReadingExit()){
						barcodeData.setValidationResult(3);
				}
			}
		}
	}
	
	/**
	 * Actualiza los datos del barcode indicado con la información dada por el web service
	 * 
	 * @param barcodeData Barcode
	 * @param mApplication  Applicacion actual.
	 * @param mConfiguration Configuration 
	 */
	public static void onlineCheckOnline(Barcode barcodeData, Palco4Application mApplication, Configuration mConfiguration) {
		String sURL, token;
		Barcode mNewBarcode;
		barcodeData.setOffline(false);
		// Montamos el objeto que espera el web service y esperamos su retorno
		mNewBarcode = new Barcode();
		// The request object carries only the access data and code; the response replaces it
		// entirely.
		mNewBarcode.setAccessDateStr(new DateTime(barcodeData.getValidationDate()).toString());
		mNewBarcode.setAccessGate(barcodeData.getAccessGate());
		mNewBarcode.setRoomId(barcodeData.getRoomId());
		mNewBarcode.setIsReadingExit(mConfiguration.getExit());
		mNewBarcode.setCode(barcodeData.getCode());

		if(mConfiguration.getWebServiceActive()){
			String[] arrayUrl = mConfiguration.getWebServiceUrl().split("/");
			sURL = arrayUrl[0]+"//"+arrayUrl[1]+arrayUrl[2];
			token = mConfiguration.getToken();
			mNewBarcode = WebServiceUtils.loadValidationBarcodeJSON(sURL, token, mNewBarcode);
		}else{
			String[] arrayUrl = mConfiguration.getUrl().split("/");
			sURL = arrayUrl[0]+"//"+arrayUrl[1]+arrayUrl[2];
			token = mConfiguration.getToken();
			mNewBarcode = WebServiceUtils.loadValidationBarcodeJSON(sURL, token, mNewBarcode);
		}
		// A response counts only if it is non-null, has a status and the app is still logged in;
		// otherwise the local rules decide.
		if (mNewBarcode != null && mApplication.getLogged() && mNewBarcode.getStatusId() != null ){
			barcodeData.setUploaded(true);
			barcodeData.setExtraInfo(mNewBarcode.getZoneName());
			barcodeData.setMessage(mNewBarcode.getMessage());
			barcodeData.setOwnerName(mNewBarcode.getOwnerName());
			barcodeData.setOwnerId(mNewBarcode.getOwnerId());
			// Service status to local result: 0 to 0, 2 to 3, 1 to 6, 4 to 7, 10 to 8, 11 to 9, 3
			// to 5, any other to 2.
			if ( mNewBarcode.getStatusId() == 0)
				barcodeData.setValidationResult(0);
			else if (mNewBarcode.getStatusId() == 2)
				barcodeData.setValidationResult(3);
			else if (mNewBarcode.getStatusId() == 1)
				barcodeData.setValidationResult(6);
			else if (mNewBarcode.getStatusId() == 4)
				barcodeData.setValidationResult(7);
			else if (mNewBarcode.getStatusId() == 10)
				barcodeData.setValidationResult(8);
			else if (mNewBarcode.getStatusId() == 11)
				barcodeData.setValidationResult(9);
			else if (mNewBarcode.getStatusId() == 3)
				barcodeData.setValidationResult(5);
			else
				barcodeData.setValidationResult(2);
			// In exit mode the stored barcode is removed once the service has answered.
			if(mConfiguration.getExit()){
				BarcodeDAO.deleteBarcode(barcodeData);
			}
		}else{
			onlineCheckOffline(barcodeData, mConfiguration);
		}
	}

	/**
	 * Compone un Map con los datos recibidos.
	 * @param barcodesList Barcodes con los datos necesarios.
	 * @return ArrayList con la información indicada.
	 */
	public static List<Map<String, Object>> parseBarcodes(List<Barcode> barcodesList) {
		List<Map<String, Object>> mListMapBarcodes = new ArrayList<Map<String, Object>>();
		// Throws on a null list; each element must be non-null for parseBarcode.
		for ( Barcode barcode : barcodesList ){
			mListMapBarcodes.add(parseBarcode(barcode));
		}
		return mListMapBarcodes;
	}

	/**
	 * Compone un Map con los datos recibidos.
	 * @param barcodeData
	 * @return <K, V> con el Barcode compuesto.
	 */
	public static Map<String, Object> parseBarcode(Barcode barcodeData) {
		Map<String, Object> mMapBarcode = new HashMap<String, Object>();
		// These keys must match the ones composeBarcode reads; note is_exit comes from
		// getIsReadingExit here and goes back through setReadingExit.
		mMapBarcode.put("barcode", barcodeData.getCode());
		mMapBarcode.put("venue", barcodeData.getVenue());
		mMapBarcode.put("id_venta", barcodeData.getIdVenta());
		mMapBarcode.put("n_seq", barcodeData.getnSeq());
		mMapBarcode.put("es_entrada", composeBoolean(barcodeData.getEsEntrada()));
		mMapBarcode.put("date_access", barcodeData.getAccessDateStr());
		mMapBarcode.put("id_user_access", barcodeData.getIdUser());
		mMapBarcode.put("access_gate",barcodeData.getAccessGate());
		mMapBarcode.put("offline", composeBoolean(barcodeData.getOffline()));
		mMapBarcode.put("flag_uploaded", composeBoolean(barcodeData.getUploaded()));
		mMapBarcode.put("extra_info", barcodeData.getExtraInfo());
		mMapBarcode.put("mensaje", barcodeData.getMessage());
		mMapBarcode.put("idRoom", barcodeData.getRoomId());
		mMapBarcode.put("titular_nie", barcodeData.getOwnerId());
		mMapBarcode.put("titular_name", barcodeData.getOwnerName());
		mMapBarcode.put("is_exit", composeBoolean(barcodeData.getIsReadingExit()));
		if (barcodeData.getSessionDate() == null){
			// A missing session date is stored as the start of the current hour in epoch
			// milliseconds, never null.
			mMapBarcode.put("date_session",new DateTime().hourOfDay().roundFloorCopy().getMillis() );
		}else{
			mMapBarcode.put("date_session",barcodeData.getSessionDate().getTime() );	
		}
		
		return mMapBarcode;
	}

	/**
	 * Compone una lista de barcodes con los datos indicados.
	 * @param mBarcodesList Lista de barcodes a componer.
	 * @return Barcode con los datos indicados.
	 */
	public static ArrayList<Barcode> composeBarcodes(
			List<Map<String, Object>> mBarcodesList) {
		ArrayList<Barcode> mArrayListBarcode = new ArrayList<Barcode>();
		// Order is kept: the output list matches the input maps one to one.
		for (Map<String,Object> mBarcodeMap : mBarcodesList){
			mArrayListBarcode.add(composeBarcode(mBarcodeMap));
		}
		return mArrayListBarcode;
	}

	/**
	 * Compone un barcode con los datos indicados.
	 * @param mBarcodeMap Map con los datos del barcode
	 * @return Barcode compuesto.
	 */
	public static Barcode composeBarcode(Map<String, Object> mBarcodeMap) {
		Barcode barcodeData = new Barcode();
		// Missing keys give map lookups of null, which the inherited safeCast helpers receive
		// unchanged; validation result, read count and product name are not carried in these maps.
		barcodeData.setCode(safeCastString(mBarcodeMap.get("barcode")));
		barcodeData.setVenue(safeCastString(mBarcodeMap.get("venue")));
		barcodeData.setSessionDate(safeCastDate(mBarcodeMap.get("date_session")));
		barcodeData.setIdVenta(safeCastInteger(mBarcodeMap.get("id_venta")));
		barcodeData.setnSeq(safeCastInteger(mBarcodeMap.get("n_seq")));
		barcodeData.setEsEntrada(safeCastBoolean(mBarcodeMap.get("es_entrada")));
		barcodeData.setAccessDateStr(safeCastString(mBarcodeMap.get("date_access")));
		barcodeData.setIdUser(safeCastInteger(mBarcodeMap.get("id_user_access")));
		barcodeData.setAccessGate(safeCastString(mBarcodeMap.get("access_gate")));
		barcodeData.setOffline(safeCastBoolean(mBarcodeMap.get("offline")));
		barcodeData.setUploaded(safeCastBoolean(mBarcodeMap.get("flag_uploaded")));
		barcodeData.setExtraInfo(safeCastString(mBarcodeMap.get("extra_info")));
		barcodeData.setMessage(safeCastString(mBarcodeMap.get("mensaje")));
		barcodeData.setRoomId(safeCastInteger(mBarcodeMap.get("idRoom")));
		barcodeData.setOwnerId(safeCastString(mBarcodeMap.get("titular_nie")));
		barcodeData.setOwnerName(safeCastString(mBarcodeMap.get("titular_name")));
		barcodeData.setReadingExit(safeCastBoolean(mBarcodeMap.get("is_exit")));
		return barcodeData;
	}

}
