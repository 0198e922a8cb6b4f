/*
 * Turns server replies into pojo lists and syncs firm and car rows into the local database through
 * OilApplication.dbHelper. Each reply splits into fields on ';', records on '|', and attributes on
 * ','. parseSyncData fills the firms and cars lists, and saveParsedData then inserts them, so it
 * must run after a parse. removeFirmsWithoutCars works on the stored rows. The static parse
 * methods read field index 2 and return new lists without touching the database.
 */
package com.control.oil.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.control.oil.data.OilApplication;
import com.control.oil.pojo.CarGPSPojo;
import com.control.oil.pojo.CarPojo;
import com.control.oil.pojo.FirmPojo;
import com.control.oil.pojo.RecordPojo;
import com.control.oil.pojo.ReportPojo;

import java.util.ArrayList;
import java.util.List;

public class OilDataParser {

	/**
	 * These hold the results of the last parseSyncData. Each parse clears its list first, so
	 * saveParsedData writes only the latest sync.
	 */
	private List<FirmPojo> firms = new ArrayList<FirmPojo>();
	private List<CarPojo> cars = new ArrayList<CarPojo>();

	public OilDataParser() {
		super();
	}

	public void parseSyncData(String content) {
		// The reply needs at least five fields, or indexing throws ArrayIndexOutOfBoundsException.
		// String.split drops trailing empty strings, so "a;b;c;d;" yields four elements and index
		// 4 throws even though the car field is just empty.
		String[] recordLines = content.split(";");
		String firmRecords = recordLines[3];
		parseFirms(firmRecords);
		String carRecords = recordLines[4];
		parseCars(carRecords);
	}

	private void parseFirms(String firmRecords) {
		firms.clear();
		if (firmRecords == null || firmRecords.equals("")) {
			return;
		}
		// The bar is escaped because a bare | is regex alternation, which matches the empty string
		// and would split between every character.
		String[] lines = firmRecords.split("\\|"); 
		for (String line : lines) {
			// Each firm record needs six attributes. There is no try here, so a short record
			// throws out of the loop and leaves firms partly filled.
			String[] detail = line.split(",");
			FirmPojo firm = new FirmPojo(detail[0], detail[1], detail[2],
					detail[3], detail[4], detail[5]);
			firms.add(firm);
		}
	}

	private void parseCars(String carRecords) {
		cars.clear();
		if (carRecords == null || carRecords.equals("")) {
			return;
		}
		String[] lines = carRecords.split("\\|");
		for (String line : lines) {
			String[] detail = line.split(",");
			// A car record needs twelve attributes, since indices 9 to 11 are read and 6 to 8 are
			// skipped. A short record is dropped and the loop goes on.
			try {
				CarPojo car = new CarPojo(detail[0], detail[1], detail[2],
						detail[3], detail[4], detail[5], detail[9], detail[10],
						detail[11]);
				cars.add(car);
			} catch (Exception e) {
				Log.e("", "");
			}
		}
	}

	/**
	 * Rows are inserted without clearing, so running this twice without clearTables duplicates
	 * every firm and car. The keys must match the column names in OilDbHelper's CREATE statements.
	 */
	public void saveParsedData() {
		for(FirmPojo firm : firms){
			ContentValues cv = new ContentValues();
			cv.put("FirmId", firm.getFirmId());
			cv.put("FirmName", firm.getFirmName());
			cv.put("LastFirmId", firm.getLastFirmId());
			cv.put("One", firm.getOne());
			cv.put("Three", firm.getThree());
			cv.put("zero", firm.getZero());
			OilApplication.dbHelper.insertFirm(cv);
		}
		for(CarPojo car : cars){
			ContentValues cv = new ContentValues();
			cv.put("TerminalId", car.getTerminalId());
			cv.put("License", car.getLicense());
			cv.put("Phone", car.getPhone());
			cv.put("Speed", car.getSpeed());
			cv.put("CarType", car.getCarType());
			cv.put("FirmId", car.getFirmId());
			cv.put("OilMax", car.getOilMax());
			cv.put("Revise", car.getRevise());
			cv.put("Offset", car.getOffset());
			OilApplication.dbHelper.insertCar(cv);
		}
	}
	public void removeFirmsWithoutCars(){
		Cursor cursor = OilApplication.dbHelper.queryFirms();
		while(cursor.moveToNext()){
			// Column 1 is FirmId because _id is column 0 in the firm table.
			Cursor carCursor= OilApplication.dbHelper.queryCarsByFirm(cursor.getString(1));
			if(carCursor.getCount() == 0 ){
				OilApplication.dbHelper.deleteFirm(cursor.getString(1));
			}
			// Each per-firm car cursor is closed inside the loop, so one cursor per firm is not
			// left open.
			carCursor.close();
		}
		cursor.close();
	}
	/**
	 * Inserts ten fixed server rows. Nothing checks for existing rows, so a second call adds ten
	 * duplicates.
	 */
	public  void seedServers(){
		OilApplication.dbHelper.insertServer(buildServerValues("山东43A","203.0.113.1","5010"));
		OilApplication.dbHelper.insertServer(buildServerValues("山东111","203.0.113.2","5010"));
		OilApplication.dbHelper.insertServer(buildServerValues("山东27B","203.0.113.3","5011"));
		OilApplication.dbHelper.insertServer(buildServerValues("山东27A","203.0.113.4","5010"));
		OilApplication.dbHelper.insertServer(buildServerValues("山东17","203.0.113.3","5012"));
		OilApplication.dbHelper.insertServer(buildServerValues("山东16B","203.0.113.5","5010"));
		OilApplication.dbHelper.insertServer(buildServerValues("山东16A","203.0.113.5","5005"));
		OilApplication.dbHelper.insertServer(buildServerValues("上海131","203.0.113.6","4040"));
		OilApplication.dbHelper.insertServer(buildServerValues("上海130","203.0.113.7","4040"));
		OilApplication.dbHelper.insertServer(buildServerValues("云服务器","203.0.113.8","4040"));
	}
	private ContentValues buildServerValues(String name, String serverip, String serverport) {
		ContentValues server = new ContentValues();
		server.put("ServerName", name);
		server.put("ServerIp", serverip);
		// The key is spelled "ServerProt" to match the server table's column name.
		server.put("ServerProt", serverport);
		return server;
	}
	public void clearTables(){
		// Server rows are left untouched.
		OilApplication.dbHelper.deleteAllCars();
		OilApplication.dbHelper.deleteAllFirms();
	}
	
	public static List<CarGPSPojo> parseGpsPositions(String carGpsData){
		List<CarGPSPojo> carGpsList = new ArrayList<CarGPSPojo>();
		String lineData = carGpsData.split(";")[2];
		String[] carGpsStatusList = lineData.split("\\|");
		for(String carGpsStatus : carGpsStatusList){
			String[] carGpsStatusAttr = carGpsStatus.split(",");
			// A record with at most one attribute, such as an empty string between separators, is
			// skipped. Any other record needs at least nine attributes, with indices 0 and 7
			// ignored.
			if(carGpsStatusAttr.length > 1){
				CarGPSPojo carGps = new CarGPSPojo(carGpsStatusAttr[1], carGpsStatusAttr[2], carGpsStatusAttr[3], carGpsStatusAttr[4],
						carGpsStatusAttr[5], carGpsStatusAttr[6], carGpsStatusAttr[8]);
				carGpsList.add(carGps);
			}
			
		}
		return carGpsList;
	}
	
	public static List<RecordPojo> parseRecords(String data){
		List<RecordPojo> retRecords = new ArrayList<RecordPojo>();
		String lineData = data.split(";")[2];
		String[] recordStrList = lineData.split("\\|");
		for(String recordStr : recordStrList){
			String[] recordAttrList = recordStr.split(",");
			if(recordAttrList.length > 1){
				// Attributes 1, 0, 6, 2, 3 and 4 are passed in that order, so a record needs seven
				// attributes, and index 5 is ignored.
				RecordPojo record = new RecordPojo(recordAttrList[1], recordAttrList[0], recordAttrList[6], recordAttrList[2],
						recordAttrList[3], recordAttrList[4]);
				retRecords.add(record);
			}
		}
		return retRecords;
	}
	
	public static List<ReportPojo> parseReports(String data){
		List<ReportPojo> mergedReports = new ArrayList<ReportPojo>();
		List<ReportPojo> parsedReports = new ArrayList<ReportPojo>();
		String lineData = data.split(";")[2];
		String[] reportList = lineData.split("\\|");
		for(String reportStr : reportList){
			String[] reportAttrList = reportStr.split(",");
			if(reportAttrList.length > 1 && !reportAttrList.equals("GETOVER")){
				// A report needs twelve attributes, and indices 1 and 2 are not used.
				ReportPojo report = new ReportPojo(reportAttrList[0], reportAttrList[3], reportAttrList[4], reportAttrList[5],
						reportAttrList[6], reportAttrList[7], reportAttrList[8], reportAttrList[9], reportAttrList[10], reportAttrList[11]);
				parsedReports.add(report);
			}
		}
		
		// Merge reports with the same GPS time by summing their oil values
		for(ReportPojo report : parsedReports){
			// The first report for each GPS time is kept in first-seen order and changed in place.
			// Later reports with the same time are summed into it. For example, oilAdd values "1"
			// and "2" become "3.0", because each sum goes through Float and back to a string. A
			// non-numeric value throws NumberFormatException.
			if(mergedReports.size() == 0){
				mergedReports.add(report);
			}else{
				for(int i = 0; i<mergedReports.size(); i++){
					if(mergedReports.get(i).getTimeGps().equals(report.getTimeGps())){
						mergedReports.get(i).setOilAdd(""+(Float.parseFloat(mergedReports.get(i).getOilAdd())+Float.parseFloat(report.getOilAdd())));
						mergedReports.get(i).setOilConsum(""+(Float.parseFloat(mergedReports.get(i).getOilConsum())+Float.parseFloat(report.getOilConsum())));
						mergedReports.get(i).setOilRedu(""+(Float.parseFloat(mergedReports.get(i).getOilRedu())+Float.parseFloat(report.getOilRedu())));
						break;
					}else if((i+1) == mergedReports.size()){
						mergedReports.add(report);
						break;
					}
				}
			}
			
		}
		
		return mergedReports;
	}
}
