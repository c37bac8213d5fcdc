/*
 * Defines the Locations table of surf observations and its resolver-based writes and reads at
 * CONTENT_URI plus "/locations". Each insertObservation call adds one row with an autoincrement
 * _id. removeObservationsForIsland deletes every row for an island.
 * CursorToLocationObservationParcel turns only the first row of a cursor into a parcel. onUpgrade
 * always drops the table but recreates it only when the new version is 4 or below.
 */
package com.dalnovik.hsf.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalnovik.hsf.LocationObservationParcel;
import com.dalnovik.hsf.contentprovider.HsfContentProvider;

@Deprecated
public class LocationsTable {

	public static final String DATABASE_LOCATIONS_TABLE = "Locations";
	
	public static final String KEY_ISLAND = "Island";
	public static final String KEY_LOCATION = "Location";
	public static final String KEY_SWELL_DIRECTION = "SwellDirection";
	public static final String KEY_SWELL_HEIGHT_HAW = "SwellHeightHaw";
	public static final String KEY_SWELL_HEIGHT_FACE = "SwellHeightFace";
	public static final String KEY_WIND_NOTES = "WindNotes";
	public static final String KEY_CONDITIONS = "Conditions";
	public static final String KEY_COMMENTS = "Comments";

	/**
	 * No column is unique besides _id, so repeated inserts for the same location add more rows
	 * until they are deleted by island.
	 */
	private static final String DATABASE_LOCATIONS_TABLE_CREATE =
	        "CREATE TABLE Locations ( " 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ KEY_ISLAND + " TEXT NOT NULL, "
					+ KEY_LOCATION + " TEXT NOT NULL, "
					+ KEY_SWELL_DIRECTION + " TEXT, "
					+ KEY_SWELL_HEIGHT_HAW + " TEXT, "
					+ KEY_SWELL_HEIGHT_FACE + " TEXT, "
					+ KEY_WIND_NOTES + " TEXT, "
					+ KEY_CONDITIONS + " TEXT, "
					+ KEY_COMMENTS + " TEXT " 
			+ " );";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_LOCATIONS_TABLE_CREATE);
	}
	
	/**
	 * Upgrading to version 4 recreates the table empty; for newVersion 5 or above the table is
	 * dropped and not created again, and the database is left without it.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_LOCATIONS_TABLE);
		
		if (newVersion <= 4) {
			onCreate(database);
		}
	}

	public static void removeObservationsForIsland(ContentResolver resolver, String key) {
		// Double single quotes so the value stays inside its SQL string literal
		String escapedKey = key == null ? null : key.replace("'", "''");
        // A key of "Oahu" gives (Island = 'Oahu'), which deletes every observation for that island
        // in one call.
        String idCriteria = String.format("(%s = '%s')", KEY_ISLAND, escapedKey);
		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/locations");
		resolver.delete(uri, idCriteria, null);
	}

	/**
	 * Each call adds a new row without checking for an existing one; nothing is returned, so the
	 * insert's result is not reported.
	 */
	public static void insertObservation(ContentResolver resolver, String island, String location, String swellDirection,
			String heightHaw, String heightFace, String windNotes, String conditions, String comments) {
		ContentValues params = new ContentValues();
		params.put(KEY_ISLAND, island);
		params.put(KEY_LOCATION, location);
		
		params.put(KEY_SWELL_DIRECTION, swellDirection);
		params.put(KEY_SWELL_HEIGHT_HAW, heightHaw);
		params.put(KEY_SWELL_HEIGHT_FACE, heightFace);
		params.put(KEY_WIND_NOTES, windNotes);
		params.put(KEY_CONDITIONS, conditions);
		params.put(KEY_COMMENTS, comments);
		
		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/locations");
		resolver.insert(uri, params);
        
	}
	
	/**
	 * Reads only the first row; later rows are ignored. A null cursor, an empty cursor or an
	 * exception while reading gives null, and the cursor is not closed here.
	 */
	public static LocationObservationParcel CursorToLocationObservationParcel(Cursor cursor) {
		LocationObservationParcel p = null;
		
		if (cursor != null) {			
			try {
				if (cursor.moveToFirst()) {
					LocationObservationParcel parsed = new LocationObservationParcel();

					parsed.island = cursor.getString(cursor.getColumnIndex(LocationsTable.KEY_ISLAND));
					parsed.location = cursor.getString(cursor.getColumnIndex(LocationsTable.KEY_LOCATION));
					parsed.swellDirection = cursor.getString(cursor.getColumnIndex(LocationsTable.KEY_SWELL_DIRECTION));

					parsed.swellHeightHaw = cursor.getString(cursor.getColumnIndex(LocationsTable.KEY_SWELL_HEIGHT_HAW));
					parsed.swellHeightFace = cursor.getString(cursor.getColumnIndex(LocationsTable.KEY_SWELL_HEIGHT_FACE));
					parsed.winds = cursor.getString(cursor.getColumnIndex(LocationsTable.KEY_WIND_NOTES));

					parsed.conditions = cursor.getString(cursor.getColumnIndex(LocationsTable.KEY_CONDITIONS));
					parsed.comments = cursor.getString(cursor.getColumnIndex(LocationsTable.KEY_COMMENTS));

					p = parsed;
				}
				
			} catch(Exception e) {
			}
		}
		
		return p;
	}
}
