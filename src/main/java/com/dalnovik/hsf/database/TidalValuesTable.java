/*
 * Defines the TidalValues table, where groups of tide events share one _id value used as a key.
 * insertTides bulk-inserts a list of tides, tagging each row with the key. removeTideRow deletes
 * all rows carrying that key. Both go through the content resolver at CONTENT_URI plus
 * "/tidal_values".
 */
package com.dalnovik.hsf.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalnovik.hsf.TideParcel;
import com.dalnovik.hsf.contentprovider.HsfContentProvider;

import java.util.ArrayList;

public class TidalValuesTable {

	public static final String DATABASE_TIDE_VALUES_TABLE = "TidalValues";
	
	public static final String KEY_TIDE_TIME = "TideTime";
	public static final String KEY_TIDE_HEIGHT = "TideHeight";
	public static final String KEY_TIDE_ISHIGH = "TideHigh";

	/**
	 * _id is required but neither a primary key nor unique, which is what lets many tide rows
	 * share one key.
	 */
	private static final String DATABASE_TIDE_VALUES_TABLE_CREATE = 
	        "CREATE TABLE " + DATABASE_TIDE_VALUES_TABLE + " ( "
					+ "_id INTEGER NOT NULL, "
					+ KEY_TIDE_TIME + " TEXT, "
					+ KEY_TIDE_HEIGHT + " TEXT, "
					+ KEY_TIDE_ISHIGH + " INTEGER "
			+ " );";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_TIDE_VALUES_TABLE_CREATE);
	}	
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TIDE_VALUES_TABLE);
		onCreate(database);
	}
	
	/**
	 * Returns the number of rows deleted; a key of 7 gives (_id = '7') and removes every tide in
	 * that group.
	 */
	public static int removeTideRow(ContentResolver resolver, long key) {
        String idCriteria = String.format("(%s = '%d')", SnnDatabase.KEY_ROWID, key);
		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/tidal_values");
		return resolver.delete(uri, idCriteria, null);
	}
	
	/**
	 * An empty list sends a zero-length array. The method returns true whatever bulkInsert
	 * reports.
	 */
	public static boolean insertTides(ContentResolver resolver, long key, ArrayList<TideParcel> tides) {
		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/tidal_values");
		
		ContentValues[] params = new ContentValues[tides.size()];
		int counter = 0;
		
		for (TideParcel p : tides) {
			ContentValues growingParams = new ContentValues();
			growingParams.put(KEY_TIDE_TIME, p.time);
			growingParams.put(KEY_TIDE_HEIGHT, p.height);
			growingParams.put(KEY_TIDE_ISHIGH, p.isHigh);
			growingParams.put(SnnDatabase.KEY_ROWID, key);
			params[counter++] = growingParams;
        }
		
		resolver.bulkInsert(uri, params);
		return true;
	}

}
