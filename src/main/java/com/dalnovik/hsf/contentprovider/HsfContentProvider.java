package com.dalnovik.hsf.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dalnovik.hsf.database.SnnDatabase;

public class HsfContentProvider extends ContentProvider{
    /**
     * Set once in onCreate and read by each operation to get its SQLiteDatabase.
     */
    private SnnDatabase mDb;

    private static final String AUTHORITY = "com.dalnovik.hsf.contentprovider";
    private static final String BASE_PATH = "hsf";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    /**
     * Path segments that clients append to CONTENT_URI. Each names one route registered with the
     * matcher, not always one table.
     */
    public static final String GENERAL = "general";
    public static final String GENERAL_DISTINCT = "general_d";
    public static final String LOCATIONS = "locations";
    public static final String LOCATIONS_DISTINCT = "locations_d";
    public static final String LOCATIONS_FORECAST = "locations_forecast";
    public static final String SPECIFIC_TIDES = "specific_tides";
    public static final String GENERAL_TIDES = "tides";
    public static final String GENERAL_TIDES_DISTINCT = "tides_d";
    public static final String GENERAL_TIDES_DISTINCT_GROUPED = "tides_dg";
    public static final String TIDAL_VALUES = "tidal_values";

    /**
     * Match codes returned by sURIMatcher. They only need to differ from each other and from
     * UriMatcher.NO_MATCH, which reaches each switch's default case and throws.
     */
    private static final int GENERAL_FORECAST_ID = 30;
    private static final int GENERAL_DISTINCT_ID = 35;
    private static final int LOCATIONS_ID = 40;
    private static final int LOCATIONS_DISTINCT_ID = 41;
    private static final int LOCATIONS_FORECAST_ID = 42;
    private static final int SPECIFIC_TIDES_ID = 45;
    private static final int GENERAL_TIDES_ID = 50;
    private static final int GENERAL_TIDES_DISTINCT_ID = 55;
    private static final int GENERAL_TIDES_DISTINCT_GROUPED_ID = 56;
    private static final int TIDAL_VALUES_ID = 60;
    /**
     * Matches only the exact paths hsf/<segment>; a URI with an extra segment, such as an appended
     * row id, gets NO_MATCH.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + GENERAL, GENERAL_FORECAST_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + GENERAL_DISTINCT, GENERAL_DISTINCT_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + LOCATIONS, LOCATIONS_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + LOCATIONS_DISTINCT, LOCATIONS_DISTINCT_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + LOCATIONS_FORECAST, LOCATIONS_FORECAST_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + SPECIFIC_TIDES, SPECIFIC_TIDES_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + GENERAL_TIDES, GENERAL_TIDES_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + GENERAL_TIDES_DISTINCT, GENERAL_TIDES_DISTINCT_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + GENERAL_TIDES_DISTINCT_GROUPED, GENERAL_TIDES_DISTINCT_GROUPED_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + TIDAL_VALUES, TIDAL_VALUES_ID);
    }

    @Override
    public synchronized boolean onCreate(){
        mDb = new SnnDatabase(getContext());
        // Returning true reports the provider as loaded; every other callback dereferences mDb, so
        // it must be set here.
        return true;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only these four tables accept deletes; the forecast, distinct and joined routes throw. A
        // null selection is passed to SQLiteDatabase.delete, which then removes every row of the
        // table.
        SQLiteDatabase db = mDb.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted = 0;
        switch (uriType) {
            case LOCATIONS_ID:
                rowsDeleted = db.delete("Locations", selection, selectionArgs);
                break;
            case LOCATIONS_FORECAST_ID:
                rowsDeleted = db.delete("LocationsForecast", selection, selectionArgs);
                break;
            case GENERAL_TIDES_ID:
                rowsDeleted = db.delete("GeneralTides", selection, selectionArgs);
                break;
            case TIDAL_VALUES_ID:
                rowsDeleted = db.delete("TidalValues", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Delete URI: " + uri);
        }
        // Cursors watching the URI reload without the deleted rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public synchronized String getType(Uri uri) {
        // Returns null for every URI, matched or not, so no MIME type is reported.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Receives the new row id from SQLiteDatabase.insert, or -1 when the insert fails; either
        // value ends up in the returned Uri.
        long val;
        int uriType = sURIMatcher.match(uri);

        SQLiteDatabase db = mDb.getWritableDatabase();
        switch(uriType) {
            case GENERAL_FORECAST_ID:
                val = db.insert("GeneralForecast", null, values);
                break;
            case LOCATIONS_ID:
                val = db.insert("Locations", null, values);
                break;
            case LOCATIONS_FORECAST_ID:
                val = db.insert("LocationsForecast", null, values);
                // LOCATIONS_DISTINCT reads the same table, so its observers are notified as well.
                getContext().getContentResolver().notifyChange(Uri.parse(CONTENT_URI + "/" + LOCATIONS_DISTINCT), null);
                break;
            case GENERAL_TIDES_ID:
                // add island value derived from the tide location
                String island = SnnDatabase.tideLocationToIsland(values.getAsString(
                        "TideLocation"));
                // Island is written into the caller's own ContentValues object before the row is
                // inserted.
                values.put("Island", island);
                val = db.insert("GeneralTides", null, values);
                break;
            case TIDAL_VALUES_ID:
                val = db.insert("TidalValues", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown Update URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The result is BASE_PATH plus the row id, such as hsf/12, with no scheme or authority.
        return Uri.parse(BASE_PATH + "/" + val);
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values){
        // Only GeneralTides and TidalValues are supported. Each batch runs in one transaction, so
        // an exception on any row skips setTransactionSuccessful, and the finally block rolls back
        // the whole batch. An empty array commits nothing and returns 0.
        int uriType = sURIMatcher.match(uri);
        int val = 0;
        SQLiteDatabase db = mDb.getWritableDatabase();
        DatabaseUtils.InsertHelper ih = null;
        switch(uriType) {
            case GENERAL_TIDES_ID:
                ih = new DatabaseUtils.InsertHelper(db, "GeneralTides");
                // Column indexes are looked up once per batch and reused for every row in the
                // loop.
                final int tideLocationColumn = ih.getColumnIndex("TideLocation");
                final int tideLocationIsland = ih.getColumnIndex("Island");
                final int tideLocationDayValue = ih.getColumnIndex("DayValue");
                final int tideLocationSunrise = ih.getColumnIndex("Sunrise");
                final int tideLocationSunset = ih.getColumnIndex("Sunset");
                try {
                    db.beginTransaction();
                    for (ContentValues cv : values){
                        ih.prepareForInsert();
                        ih.bind(tideLocationColumn, cv.getAsString("TideLocation"));
                        // Island is bound only when the caller supplied it; unlike insert, this
                        // path does not derive it from TideLocation.
                        if (cv.containsKey("Island")){
                            ih.bind(tideLocationIsland, cv.getAsString("Island"));
                        }
                        ih.bind(tideLocationDayValue, cv.getAsString("DayValue"));
                        ih.bind(tideLocationSunrise, cv.getAsString("Sunrise"));
                        ih.bind(tideLocationSunset, cv.getAsString("Sunset"));
                        ih.execute();
                    }
                    db.setTransactionSuccessful();
                    val = values.length; // assuming successful...
                } finally {
                    db.endTransaction();
                    ih.close();
                }

                // notify about distinct locations events
                Uri distinctTidesUri = Uri.parse(CONTENT_URI + "/" + GENERAL_TIDES_DISTINCT);
                getContext().getContentResolver().notifyChange(distinctTidesUri, null);

                // The grouped route reads GeneralTides as well, so its observers also hear about
                // the new rows.
                Uri groupedTidesUri = Uri.parse(CONTENT_URI + "/" + GENERAL_TIDES_DISTINCT_GROUPED);
                getContext().getContentResolver().notifyChange(groupedTidesUri, null);

                break;
            case TIDAL_VALUES_ID:
                ih = new DatabaseUtils.InsertHelper(db, "TidalValues");
                final int tideTimeColumn = ih.getColumnIndex("TideTime");
                final int tideHeightColumn = ih.getColumnIndex("TideHeight");
                final int tideHighColumn = ih.getColumnIndex("TideHigh");
                // _id comes from the caller rather than being generated. The SPECIFIC_TIDES and
                // grouped queries pair each TidalValues row with the GeneralTides row that has the
                // same _id.
                final int idColumn = ih.getColumnIndex("_id");
                try {
                    db.beginTransaction();
                    for (ContentValues cv : values){
                        ih.prepareForInsert();
                        ih.bind(tideTimeColumn, cv.getAsString("TideTime"));
                        ih.bind(tideHeightColumn, cv.getAsString("TideHeight"));
                        // The helper stores the boolean as 1 or 0.
                        ih.bind(tideHighColumn, cv.getAsBoolean("TideHigh"));
                        ih.bind(idColumn, cv.getAsLong("_id"));
                        ih.execute();
                    }
                    db.setTransactionSuccessful();
                    val = values.length; // assuming successful...
                } finally {
                    db.endTransaction();
                    ih.close();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown Bulk Insert URI: " + uri);
        }
        // Notifies the URI passed in, e.g. hsf/tides, which is the path the grouped query's
        // cursors watch.
        getContext().getContentResolver().notifyChange(uri, null);
        return val;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        Cursor c = null;
        // Stays null except on the two distinct routes, which collapse results to one row per
        // DayNum or per Location.
        String groupBy = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);
        switch(uriType) {
            case GENERAL_FORECAST_ID:
                queryBuilder.setTables("GeneralForecast");
                break;
            case GENERAL_DISTINCT_ID:
                queryBuilder.setTables("GeneralForecast");
                queryBuilder.setDistinct(true);
                groupBy = "DayNum";
                break;
            case LOCATIONS_ID:
                queryBuilder.setTables("Locations");
                break;
            case LOCATIONS_DISTINCT_ID:
                queryBuilder.setTables("LocationsForecast");
                queryBuilder.setDistinct(true);
                groupBy = "Location";
                break;
            case LOCATIONS_FORECAST_ID:
                queryBuilder.setTables("LocationsForecast");
                break;
            case SPECIFIC_TIDES_ID:
                // The LEFT JOIN keeps GeneralTides rows with no matching TidalValues row, and
                // their TidalValues columns come back null. With no grouping, a location with
                // three tidal values yields three rows.
                String tables = String.format("%s LEFT JOIN %s ON %s = %s",
                        "GeneralTides",
                        "TidalValues",
                        "GeneralTides._id",
                        "TidalValues._id");
                queryBuilder.setTables(tables);
                break;
            case GENERAL_TIDES_ID:
                queryBuilder.setTables("GeneralTides");
                break;
            case GENERAL_TIDES_DISTINCT_ID:
                queryBuilder.setTables("GeneralTides");
                queryBuilder.setDistinct(true);
                break;
            case GENERAL_TIDES_DISTINCT_GROUPED_ID:
                // inner select takes the first row of each tide location on the island and day,
                // which is then joined with its tidal values
                String innerQuery = "SELECT TideLocation AS location, min(_id) AS minvalue FROM GeneralTides"
                        + " WHERE Island = ? AND DayValue = ? GROUP BY TideLocation";
                // This route ignores projection, selection and sortOrder. It needs at least two
                // selectionArgs, island first and then the DayValue to match; fewer throws
                // ArrayIndexOutOfBoundsException. The outer join is inner, so a location whose
                // first row has no tidal values is left out, and one with four values gives four
                // rows.
                c = db.rawQuery("SELECT minvalue, location, TidalValues.TideTime, TidalValues.TideHeight,"
                        + " TidalValues.TideHigh FROM TidalValues, (" + innerQuery + ") InnerTable"
                        + " WHERE InnerTable.minvalue == TidalValues._id",
                        new String[] { selectionArgs[0], selectionArgs[1] });
                if (c != null) {
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                    // A cursor keeps a single notification URI, so this replaces the one set just
                    // above. The cursor then reloads whenever the GENERAL_TIDES path is notified,
                    // which insert, bulkInsert and delete do after writing GeneralTides.
                    Uri newUri = Uri.parse(CONTENT_URI + "/" + GENERAL_TIDES);
                    c.setNotificationUri(getContext().getContentResolver(), newUri);
                }
                return c;
            case TIDAL_VALUES_ID:
                queryBuilder.setTables("TidalValues");
                break;
            default:
                throw new IllegalArgumentException("Unknown Query URI: " + uri);
        }

        // Projection, selection, selectionArgs and sortOrder pass through unchanged, and having is
        // always null.
        c = queryBuilder.query(db, projection,
                selection, selectionArgs, groupBy, null, sortOrder);

        if (null != c) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Only the two forecast tables can be updated, and other routes throw; val is the number
        // of rows changed.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = mDb.getWritableDatabase();
        int val = 0;
        Uri newUri;
        switch(uriType) {
            case GENERAL_FORECAST_ID:
                val = db.update("GeneralForecast", values,
                        selection, selectionArgs);
                // GENERAL_DISTINCT groups the same GeneralForecast table by DayNum, so its
                // observers are notified as well.
                newUri = Uri.parse(CONTENT_URI + "/" + GENERAL_DISTINCT);
                getContext().getContentResolver().notifyChange(newUri, null);
                break;
            case LOCATIONS_FORECAST_ID:
                // LOCATIONS_DISTINCT reads the same table, so its observers are notified as well.
                val = db.update("LocationsForecast", values,
                        selection, selectionArgs);
                newUri = Uri.parse(CONTENT_URI + "/" + LOCATIONS_DISTINCT);
                getContext().getContentResolver().notifyChange(newUri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown Update URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return val;
    }
}
