/*
 * SQLiteOpenHelper for the database "hsfdata" at version 4. Its create and upgrade hooks hand the
 * work to five table classes in a fixed order. It also holds the shared name constants: islands,
 * island sides, tide locations and column keys. Static helpers list islands and sides and map a
 * tide location to its island. Android calls onCreate when the database file is new and onUpgrade
 * when the stored version is lower than DATABASE_VERSION.
 */
package com.dalnovik.hsf.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SnnDatabase extends SQLiteOpenHelper {

	public final static String VALUE_HONOLULU = "Honolulu Harbor"; 
	public final static String VALUE_HALEIWA = "Haleiwa";
	public final static String VALUE_SANDYS = "Sandy Beach";
	public final static String VALUE_KAHULUI = "Kahului";
 	public final static String VALUE_LAHAINA = "Lahaina";
 	public final static String VALUE_NAWILIWILI = "Nawiliwili";
 	public final static String VALUE_HANALEI = "Hanalei";
	public final static String VALUE_HANAPEPE = "Hanapepe";
	public final static String VALUE_KONA = "Kona";
	public final static String VALUE_HILO = "Hilo";
	
	public final static String VALUE_NORTH = "North";
	public final static String VALUE_WEST = "West";
	public final static String VALUE_EAST = "East";
	public final static String VALUE_SOUTH = "South";
	public final static String VALUE_GENERAL = "General";
	
	public final static String VALUE_OAHU = "Oahu";
	public final static String VALUE_KAUAI = "Kauai";
	public final static String VALUE_HAWAII = "Big Island";
	public final static String VALUE_MAUI = "Maui";
	
	public final static String KEY_DAY_NUM = "DayNum";
	public final static String KEY_DAY_VALUE = "DayValue";
	public final static String KEY_WIND_DIRECTION = "WindDirection";
	public final static String KEY_SWELL_DIRECTION = "SwellDirection";
	public final static String KEY_SWELL_HEIGHT_HAW = "SwellHeightHaw";
	public final static String KEY_SWELL_HEIGHT_FACE = "SwellHeightFace";
	public final static String KEY_WIND_NOTES = "WindNotes";
	public final static String KEY_SIDE = "Side";
	public final static String KEY_WIND_SPEED = "WindSpeed";
	public final static String KEY_SWELL_TREND = "SwellTrend";
	public final static String KEY_SWELL_NOTES = "SwellNotes";
	
	/**
	 * TidalValuesTable uses this "_id" column as a group key shared by many tide rows, not as a
	 * unique row id.
	 */
	public final static String KEY_ROWID = "_id";

	
	private static final String TAG = "SnnDatabase";

	private static final String DATABASE_NAME = "hsfdata";
	
	/**
	 * Raising this value runs onUpgrade on existing installs; with LocationsTable's rule, any
	 * version above 4 leaves the Locations table dropped and not recreated.
	 */
	public static final int DATABASE_VERSION = 4;

	public SnnDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Each table class runs its own CREATE TABLE on the same database, in this order.
		GeneralForecastTable.onCreate(database);
		GeneralTidesTable.onCreate(database);
		TidalValuesTable.onCreate(database);
		LocationsTable.onCreate(database);
		LocationsForecastTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Every table gets the same old and new versions. The three table classes shown here drop
		// their tables, so their stored rows are lost on upgrade.
		GeneralForecastTable.onUpgrade(database, oldVersion, newVersion);
		GeneralTidesTable.onUpgrade(database, oldVersion, newVersion);
		TidalValuesTable.onUpgrade(database, oldVersion, newVersion);
		LocationsTable.onUpgrade(database, oldVersion, newVersion);
		LocationsForecastTable.onUpgrade(database, oldVersion, newVersion);
	}

	/**
	 * Builds a new list on each call, so a caller can change it without affecting others; the
	 * order is Oahu, Maui, Kauai, Big Island.
	 */
	public static ArrayList<String> getIslands() {
		ArrayList<String> islands = new ArrayList<String>();
		
		islands.add(VALUE_OAHU);
		islands.add(VALUE_MAUI);
		islands.add(VALUE_KAUAI);
		islands.add(VALUE_HAWAII);
		
		return islands;
	}
	
	/**
	 * The order is North, East, South, West; VALUE_GENERAL is not included.
	 */
	public static ArrayList<String> getIslandSides() {
		ArrayList<String> sides = new ArrayList<String>();
		
		sides.add(VALUE_NORTH);
		sides.add(VALUE_EAST);
		sides.add(VALUE_SOUTH);
		sides.add(VALUE_WEST);

		return sides;
	}

	/**
	 * Matches case-insensitively, so "hilo" gives "Big Island". An unlisted location gives null,
	 * and a null location throws a NullPointerException at the first compare.
	 */
	public static String tideLocationToIsland(String location) {
		String island = null;
		
		if (location.compareToIgnoreCase(VALUE_HONOLULU) == 0 ||
				location.compareToIgnoreCase(VALUE_HALEIWA) == 0 ||
				location.compareToIgnoreCase(VALUE_SANDYS) == 0) {
			island = VALUE_OAHU;
		} else if (location.compareToIgnoreCase(VALUE_KAHULUI) == 0 ||
				location.compareToIgnoreCase(VALUE_LAHAINA) == 0) {
			island = VALUE_MAUI;
		} else if (location.compareToIgnoreCase(VALUE_NAWILIWILI) == 0 ||
				location.compareToIgnoreCase(VALUE_HANALEI) == 0 ||
				location.compareToIgnoreCase(VALUE_HANAPEPE) == 0) {
			island = VALUE_KAUAI;
		} else if (location.compareToIgnoreCase(VALUE_KONA) == 0 ||
				location.compareToIgnoreCase(VALUE_HILO) == 0) {
			island = VALUE_HAWAII;
		}
		
		return island;
	}
	
}
