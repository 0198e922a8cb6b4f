/*
 * A SQLiteOpenHelper for a local database with three tables, car, firm and server, each holding
 * text columns plus an autoincrement _id. Each accessor lazily opens a single writable handle,
 * caches it in database, and reuses it across all methods. close() releases that handle and clears
 * it, so the next call reopens it. Queries return open Cursors that the caller must close.
 */
package com.control.oil.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OilDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "oil_db.db";
	/**
	 * Raising this calls onUpgrade, which is empty, so existing tables would keep their old
	 * columns.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_CAR = "car";
	private static final String TABLE_FIRM = "firm";
	private static final String TABLE_SERVER = "server";

	/**
	 * These column names are the ContentValues keys used by OilDataParser, so renaming one here
	 * breaks those inserts. The shown inserts never write temp, so it stays null.
	 */
	private static final String CREATE_CAR_TABLE = " create table car("
			+ "_id integer primary key autoincrement,"
			+ "TerminalId text," + "License text," + "Phone text,"
			+ "Speed text," + "CarType text," + "FirmId text,"
			+ "OilMax text," + "Revise text," + "Offset text,"
			+ "temp text)";

	private static final String CREATE_FIRM_TABLE = " create table firm("
			+ "_id integer primary key autoincrement," + "FirmId text,"
			+ "FirmName text," + "LastFirmId text," + "One text,"
			+ "Three text," + "zero text," + "temp text)";
	
	private static final String CREATE_SERVER_TABLE = " create table server("
			+ "_id integer primary key autoincrement," + "ServerName text,"
			+ "ServerIp text," + "ServerProt text,"
			+ "temp text)";

	/**
	 * This cached handle is shared by every method. It is null until onCreate or the first
	 * accessor opens it, and null again after close().
	 */
	private SQLiteDatabase database;

	public OilDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate receives the handle that getWritableDatabase is opening, so caching it here
		// avoids a second open.
		database = db;
		database.execSQL(CREATE_CAR_TABLE);
		database.execSQL(CREATE_FIRM_TABLE);
		database.execSQL(CREATE_SERVER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void insertCar(ContentValues cv) {
		if (database == null) {
			database = getWritableDatabase();
		}
		database.insert(TABLE_CAR, null, cv);
	}
	
	public void insertFirm(ContentValues cv) {
		if (database == null) {
			database = getWritableDatabase();
		}
		database.insert(TABLE_FIRM, null, cv);
	}
	public void insertServer(ContentValues cv){
		if(database == null){
			database = getWritableDatabase();
		}
		database.insert(TABLE_SERVER, null, cv);
	}

	public Cursor queryFirms() {
		if(database == null){
			database = getWritableDatabase();
		}
		// Sorting by _id descending returns the most recently inserted firms first.
		Cursor cursor = database.query(TABLE_FIRM, null, null, null, null, null,
				"_id desc");
		return cursor;
	}
	public Cursor queryCarsByFirm(String firmId){
		if(database == null){
			database = getWritableDatabase();
		}
		// FirmId is matched exactly through a bound parameter, so the value is never spliced into
		// the SQL.
		Cursor cursor = database.query(TABLE_CAR, null, "FirmId = ?", new String[]{firmId}, null, null, "_id desc");
		return cursor;
	}
	
	public Cursor queryServers(){
		if(database == null){
			database = getWritableDatabase();
		}
		Cursor cursor = database.query(TABLE_SERVER, null, null, null, null, null, "_id desc");
		return cursor;
	}
	
	public void deleteAllFirms() {
		if(database == null){
			database = getWritableDatabase();
		}
		database.delete(TABLE_FIRM, null, null);
	}
	
	public void deleteFirm(String firmId) {
		if(database == null){
			database = getWritableDatabase();
		}
		database.delete(TABLE_FIRM, "FirmId = ?", new String[]{firmId});
	}
	
	public void deleteAllCars(){
		if(database == null){
			database = getWritableDatabase();
		}
		database.delete(TABLE_CAR, null, null);
	}
	
	public void deleteServer(String id){
		if(database == null){
			database = getWritableDatabase();
		}
		// id is the numeric _id passed as a string.
		database.delete(TABLE_SERVER, "_id=?", new String[]{id});
	}
	
	@Override
	public void close() {
		if (database != null) {
			database.close();
			// The next call opens the database again.
			database = null;
		}
	}
	public Cursor searchFirmsByName(String firmName){
		if(database == null){
			database = getWritableDatabase();
		}
		// Wrapping the input in % makes this a substring match. Any % or _ typed by the user also
		// acts as a wildcard. SQLite LIKE ignores case only for ASCII letters.
		Cursor cursor = database.rawQuery("select * from firm "
				+ "where FirmName like ?", new String[]{"%" + firmName + "%"});
		return cursor;
	}

	public Cursor searchCarsByLicense(String license) {
		if(database == null){
			database = getWritableDatabase();
		}
		Cursor cursor = database.rawQuery("select * from car "
				+ "where License like ?", new String[]{"%" + license + "%"});
		return cursor;
	}
	
	public Cursor searchCarsByTerminalId(String nodeId){
		if(database == null){
			database = getWritableDatabase();
		}
		// This is also a substring match, so "12" matches a TerminalId of "3120".
		Cursor cursor = database.rawQuery("select * from car "
				+ "where TerminalId like ?", new String[]{"%" + nodeId + "%"});
		return cursor;
	}
	
}
