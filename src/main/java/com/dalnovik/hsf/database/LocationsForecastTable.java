/*
 * Defines the LocationsForecast table and moves swell forecasts for one island location into and
 * out of it. Each row holds one forecast day, keyed by island, location and day number.
 * upsertLocationForecast writes through the content resolver at CONTENT_URI plus
 * "/locations_forecast". It tries an update matched by getSelectionString first, and inserts a
 * full row only when no row matched. CursorToLocationForecastParcel reads the rows back into one
 * parcel, putting each row into a day slot by its DayNum.
 */
package com.dalnovik.hsf.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalnovik.hsf.GeneralForecastDayParcel;
import com.dalnovik.hsf.LocationForecastParcel;
import com.dalnovik.hsf.contentprovider.HsfContentProvider;

import java.util.Locale;

public class LocationsForecastTable {

	public static final String DATABASE_LOCATIONS_FORECAST_TABLE = "LocationsForecast";
	
	public static final String KEY_ISLAND = "Island";
	public static final String KEY_LOCATION = "Location";
	public static final String KEY_DAY_VALUE = "DayValue";
	public static final String KEY_DAY_NUM = "DayNum";
	public static final String KEY_SWELL_DIRECTION = "SwellDirection";
	public static final String KEY_SWELL_HEIGHT_HAW = "SwellHeightHaw";
	public static final String KEY_SWELL_HEIGHT_FACE = "SwellHeightFace";
	public static final String KEY_SWELL_TREND = "SwellTrend";
	public static final String KEY_SWELL_NOTES = "SwellNotes";

	/**
	 * These fields are not final, and DAY_COUNT is computed once when the class loads (4 - 0 + 1 =
	 * 5), so changing LAST_DAY later leaves DAY_COUNT at 5.
	 */
	public static int FIRST_DAY = 0;
	public static int LAST_DAY = 4;
	public static int DAY_COUNT = LAST_DAY - FIRST_DAY + 1;
	
	/**
	 * The composite primary key allows at most one row per island, location and day; trend and
	 * notes may be null, while every other column is required.
	 */
	private static final String DATABASE_FORECAST_TABLE_CREATE =
	        "CREATE TABLE " + DATABASE_LOCATIONS_FORECAST_TABLE + " ( " 
			+ KEY_ISLAND + " TEXT NOT NULL, "
			+ KEY_LOCATION + " TEXT NOT NULL, "
			+ KEY_DAY_NUM + " INTEGER NOT NULL, "
			+ KEY_DAY_VALUE + " TEXT NOT NULL, "
			+ KEY_SWELL_DIRECTION + " TEXT NOT NULL, "
			+ KEY_SWELL_HEIGHT_HAW + " TEXT NOT NULL, "
			+ KEY_SWELL_HEIGHT_FACE + " TEXT NOT NULL, "
			+ KEY_SWELL_TREND + " TEXT, "
			+ KEY_SWELL_NOTES + " TEXT, "
			+ "PRIMARY KEY(" + KEY_ISLAND + ", " + KEY_LOCATION + ", " + KEY_DAY_NUM + ") );";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_FORECAST_TABLE_CREATE);
	}
	
	/**
	 * The version numbers are ignored: every upgrade drops the table and recreates it empty,
	 * losing all stored forecasts.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_LOCATIONS_FORECAST_TABLE);
		onCreate(database);
	}

	/**
	 * Returns true whatever the update or insert does.
	 */
	public static boolean upsertLocationForecast(ContentResolver resolver, String island, String location, Integer dayIndex, String dayValue,
			String swellDirection, String heightHaw, String heightFace, String swellTrend, String swellNotes) {
        String idCriteria = getSelectionString(island, location, dayIndex);

		ContentValues params = new ContentValues();
		params.put(KEY_DAY_VALUE, dayValue);
		
		params.put(KEY_SWELL_DIRECTION, swellDirection);
		params.put(KEY_SWELL_HEIGHT_HAW, heightHaw);
		params.put(KEY_SWELL_HEIGHT_FACE, heightFace);
		params.put(KEY_SWELL_TREND, swellTrend);
		params.put(KEY_SWELL_NOTES, swellNotes);
		
		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/locations_forecast");
		
		// Key columns join the values only for the insert, since an update keeps them as matched.
		// The first call for ("Oahu", "Haleiwa", 0) updates 0 rows and inserts; a repeat call
		// updates 1 row and inserts nothing.
		if(resolver.update(uri, params, idCriteria, null) == 0) {
			params.put(KEY_ISLAND, island);
			params.put(KEY_LOCATION, location);
			params.put(KEY_DAY_NUM, dayIndex);
			
			resolver.insert(uri, params);
		}
		
        return true;
	}

	private static String getSelectionString(String island, String location, Integer dayIndex) {
        // For island "Oahu", location "Hale'iwa" and day 2 this gives ((Island = 'Oahu') AND
        // (Location = 'Hale''iwa') AND (DayNum = '2')); SQLite converts the quoted '2' to a number
        // for the INTEGER column, and Locale.ENGLISH keeps the %d digits ASCII.
        return String.format(Locale.ENGLISH, "((%s = '%s') AND (%s = '%s') AND (%s = '%d'))", 
        		KEY_ISLAND, escape(island), KEY_LOCATION, escape(location), KEY_DAY_NUM, dayIndex);
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns null for a null cursor, an empty cursor or any exception while reading, because p is
	 * set only after every row has been read. Island and location come from the first row only.
	 * The cursor is left open for the caller.
	 */
	public static LocationForecastParcel CursorToLocationForecastParcel(Cursor cursor) {
		LocationForecastParcel p = null;
		
		if (cursor != null) {			
			try {
				if (cursor.moveToFirst()) {
					LocationForecastParcel parsed = new LocationForecastParcel();

					parsed.island = cursor.getString(cursor.getColumnIndex(LocationsForecastTable.KEY_ISLAND));
					parsed.location = cursor.getString(cursor.getColumnIndex(LocationsForecastTable.KEY_LOCATION));

					do {
						GeneralForecastDayParcel.DayDataParcel growingParcel = new GeneralForecastDayParcel.DayDataParcel();
						
						growingParcel.side = cursor.getString(cursor.getColumnIndexOrThrow(LocationsForecastTable.KEY_DAY_VALUE));
						growingParcel.swellDirection = cursor.getString(cursor.getColumnIndexOrThrow(LocationsForecastTable.KEY_SWELL_DIRECTION));

						growingParcel.swellTrend = cursor.getString(cursor.getColumnIndexOrThrow(LocationsForecastTable.KEY_SWELL_TREND));
						growingParcel.swellHeightHaw = cursor.getString(cursor.getColumnIndexOrThrow(LocationsForecastTable.KEY_SWELL_HEIGHT_HAW));
						growingParcel.swellHeightFace = cursor.getString(cursor.getColumnIndexOrThrow(LocationsForecastTable.KEY_SWELL_HEIGHT_FACE));
						growingParcel.swellNotes = cursor.getString(cursor.getColumnIndexOrThrow(LocationsForecastTable.KEY_SWELL_NOTES));
						
						int dayNum = cursor.getInt(cursor.getColumnIndex(LocationsForecastTable.KEY_DAY_NUM));
						// DayNum 0 to 4 fill day1 to day5. Other values are skipped, and a later
						// row with the same DayNum overwrites an earlier one.
						switch (dayNum) {
						case 0:
							parsed.day1 = growingParcel;
							break;
						case 1:
							parsed.day2 = growingParcel;
							break;
						case 2:
							parsed.day3 = growingParcel;
							break;
						case 3:
							parsed.day4 = growingParcel;
							break;
						case 4:
							parsed.day5 = growingParcel;
							break;
						}
					} while (cursor.moveToNext());

					p = parsed;
				}
				
			} catch(Exception e) {
			}
		}
		
		return p;
	}
}
