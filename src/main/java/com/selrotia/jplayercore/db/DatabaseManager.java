/*
 * Owns the SQLite play-history database. onCreate builds the single record table at schema version
 * 1. saveRecord writes a Record with replace, which drops any row holding the same column_id
 * before inserting, so each video keeps at most one row.
 */
package com.selrotia.jplayercore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrotia.jplayercore.bean.Record;

/**
 * The play history: one row a video, keyed by its column_id.
 */
public class DatabaseManager extends SQLiteOpenHelper {
	private static final String DATABASE = "jplayer.db";
	private static final String RECORD = "record";

	public DatabaseManager(Context context) {
		// There are no upgrade steps, so this version number and the onCreate schema go together.
		super(context, DATABASE, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + RECORD
				+ " (column_id INTEGER PRIMARY KEY, time INTEGER, last_position INTEGER,"
				+ " qc INTEGER, mins TEXT, title TEXT, pic TEXT, add_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces the row of the record's video.
	 */
	public void saveRecord(Record record) {
		ContentValues values = new ContentValues();
		values.put("column_id", record.getColumn_id());
		values.put("time", record.getTime());
		values.put("last_position", record.getLastPosition());
		values.put("qc", record.getQc());
		values.put("mins", record.getMins());
		values.put("title", record.getTitle());
		values.put("pic", record.getPic());
		values.put("add_time", record.getAdd_time());
		// The first getWritableDatabase call creates the file and runs onCreate, so the table
		// exists before this replace.
		getWritableDatabase().replace(RECORD, null, values);
	}
}
