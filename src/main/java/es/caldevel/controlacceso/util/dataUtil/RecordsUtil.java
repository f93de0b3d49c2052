package es.caldevel.controlacceso.util.dataUtil;

import es.caldevel.controlacceso.dao.RecordDAO;
import es.caldevel.controlacceso.data.Barcode;
import es.caldevel.controlacceso.data.Record;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class RecordsUtil extends AccessControlUtil{

	/**
	 * Gestiona los registros, generando y guardando un objeto Record.
	 * @param barcodeData Barcode a Registrar. NotNull
	 * @param idSession Session asociada al registro.
	 * @param isOnline True si la obtencion del registro ha sido online, false en caso contrario.
	 * @param isManual True si el registro ha sido manual.
	 * @param isExit True si el registro es una salida.
	 */
	public static void recordBarcodedata(Barcode barcodeData,int idSession,boolean isOnline,boolean isManual, boolean isExit){
		Record record = new Record();
		record.setBarcode(barcodeData.getCode());
		record.setnTimesReaded(barcodeData.getnTimesReaded());
		record.setProductName(barcodeData.getProductName());
		record.setValidationDate(new Date());
		record.setValidationResult(barcodeData.getValidationResult());
		record.setIdSession(idSession);
		record.setOnline(isOnline);
		record.setManual(isManual);
		record.setExit(isExit);
		RecordDAO.saveRecord(record);
	}
	
	/**
	 * Compone un Map con los datos recibidos.
	 * @param records Lista de records a parsear.
	 * @return ArrayList de Map con records.
	 */
	public static List<Map<String, Object>> parseRecords(List<Record> records){
		List<Map<String, Object>> mListMapRecords = new ArrayList<Map<String, Object>>();
		for (Record newRecord : records){
			mListMapRecords.add(parseRecord(newRecord));
		}
		return mListMapRecords;
	}
	
	/**
	 * Compone un Map con los datos recibidos.
	 * @param recordData Records record.
	 * @return Record en formato Map.
	 */
	public static Map<String, Object> parseRecord(Record recordData){
		Map<String, Object> mMapRecord = new HashMap<String, Object>();
		mMapRecord.put("barcode", recordData.getBarcode());
		mMapRecord.put("validation_result", recordData.getValidationResult());
		mMapRecord.put("product_name", recordData.getProductName());
		mMapRecord.put("n_times_readed", recordData.getnTimesReaded());
		mMapRecord.put("idSession", recordData.getIdSession());
		mMapRecord.put("isOnline", recordData.getOnline());
		mMapRecord.put("isManual", recordData.getManual());
		mMapRecord.put("isExit", recordData.getExit());
		if (recordData.getValidationDate() == null){
			mMapRecord.put("validation_date", new DateTime().hourOfDay().roundHalfEvenCopy().getMillis()  );
		}else{
			mMapRecord.put("validation_date",recordData.getValidationDate().getTime() );
		}
		return mMapRecord;
	}
	
	/**
	 * Compone una lista de records con los datos indicados.
	 * @param mRecordMap Lista de records a componer.
	 * @return Records con los datos indicados.
	 */
	public static ArrayList<Record> composeRecords(List<Map<String, Object>> mRecordMap){
		ArrayList<Record> mArrayListRecord = new ArrayList<Record>();
		for (Map<String,Object> mRecordMapData : mRecordMap){
			mArrayListRecord.add(composeRecord(mRecordMapData));
		}
		return mArrayListRecord;
	}

	/**
	 * Compone un record con los datos indicados.
	 * @param mRecordMap Map con los datos del record
	 * @return Record compuesto.
	 */
	public static Record composeRecord(Map<String, Object> mRecordMap){
		Record record = new Record();
		record.setBarcode(safeCastString(mRecordMap.get("barcode")));
		record.setValidationResult(safeCastInteger(mRecordMap.get("validation_result")));
		record.setProductName(safeCastString(mRecordMap.get("product_name")));
		record.setnTimesReaded(safeCastInteger(mRecordMap.get("n_times_readed")));
		record.setIdSession(safeCastInteger(mRecordMap.get("idSession")));
		record.setOnline(safeCastBoolean(mRecordMap.get("isOnline")));
		record.setManual(safeCastBoolean(mRecordMap.get("isManual")));
		record.setExit(safeCastBoolean(mRecordMap.get("isExit")));
		record.setValidationDate(safeCastDate(mRecordMap.get("validation_date")));
		return record;
	}
}
