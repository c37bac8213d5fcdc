/*
 * Keeps a five-day general forecast for each island side in one SQLite table keyed by side and day
 * number, and turns query cursors back into forecast parcels. onCreate builds the table and fills
 * it with placeholder rows for every side and day. The two update methods only change existing
 * rows through the content resolver, so they depend on those placeholders. Swell data is written
 * per side and day, while wind data is written per day across every side, so each side's row for a
 * day carries the same wind values. The cursor converters regroup rows by side, and by day for the
 * collection form.
 */
package com.dalnovik.hsf.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalnovik.hsf.GeneralForecastDayParcel;
import com.dalnovik.hsf.GeneralForecastDayParcel.DayDataParcel;
import com.dalnovik.hsf.contentprovider.HsfContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public class GeneralForecastTable
{
    public static final String DATABASE_GENERAL_FORECAST_TABLE = "GeneralForecast" ;

    // table keys
    public static final String KEY_SIDE             = "Side";
    public static final String KEY_DAY_NUM          = "DayNum";
    public static final String KEY_DAY_VALUE        = "DayValue";
    public static final String KEY_SWELL_DIRECTION  = "SwellDirection";
    public static final String KEY_SWELL_HEIGHT_HAW = "SwellHeightHaw";
    public static final String KEY_SWELL_HEIGHT_FACE = "SwellHeightFace";
    public static final String KEY_SWELL_TREND      = "SwellTrend";
    public static final String KEY_SWELL_NOTES      = "SwellNotes";
    public static final String KEY_WIND_DIRECTION   = "WindDirection";
    public static final String KEY_WIND_SPEED       = "WindSpeed";
    public static final String KEY_WIND_NOTES = "WindNotes";

    // table creation SQL statement
    private static final String DATABASE_FORECAST_TABLE_CREATE =
            "CREATE TABLE " + DATABASE_GENERAL_FORECAST_TABLE
            + " ("
            + KEY_SIDE              + " TEXT NOT NULL, "
            + KEY_DAY_NUM           + " INTEGER NOT NULL, "
            + KEY_DAY_VALUE         + " TEXT NOT NULL, "
            + KEY_SWELL_DIRECTION   + " TEXT NOT NULL, "
            + KEY_SWELL_HEIGHT_HAW     + " TEXT NOT NULL, "
            + KEY_SWELL_HEIGHT_FACE + " TEXT NOT NULL, "
            + KEY_SWELL_TREND       + " TEXT, "
            + KEY_SWELL_NOTES       + " TEXT, "
            + KEY_WIND_DIRECTION    + " TEXT NOT NULL, "
            + KEY_WIND_SPEED        + " TEXT NOT NULL, "
            + KEY_WIND_NOTES        + " TEXT, "
            + " PRIMARY KEY(" + KEY_SIDE + ", " + KEY_DAY_NUM + ") );";

    /**
     * These fields are not final, so DAY_COUNT is computed once when the class loads: (4 - 0) + 1
     * = 5 days.
     */
    public static int FIRST_DAY = 0;
    public static int LAST_DAY  = 4;
    public static int DAY_COUNT = (LAST_DAY - FIRST_DAY) + 1;

    /**
     * The table must exist before the placeholder rows can be inserted, so the order of these two
     * steps matters.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_FORECAST_TABLE_CREATE);

        createEmptyGeneralForecastRecords(database);

        return;
    }

    /**
     * Both version numbers are ignored: the table is dropped and rebuilt, so any stored forecast
     * is replaced by placeholder rows.
     */
    public static void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion )
    {
        database.execSQL(
                "DROP TABLE IF EXISTS " + DATABASE_GENERAL_FORECAST_TABLE);

        onCreate(database);

        return;
    }

    /**
     * Inserts one placeholder row for every side returned by SnnDatabase.getIslandSides and every
     * day from FIRST_DAY to LAST_DAY; four sides would give 4 × 5 = 20 rows. The notes columns are
     * not bound and stay null, which the schema allows.
     */
    private static void createEmptyGeneralForecastRecords(SQLiteDatabase database)
    {
        ArrayList<String> sides = SnnDatabase.getIslandSides();
        DatabaseUtils.InsertHelper    inserter = new DatabaseUtils.InsertHelper(database, DATABASE_GENERAL_FORECAST_TABLE);
        // Column indexes are looked up once here so the loop below only binds values.
        final int side_column                   = inserter.getColumnIndex(KEY_SIDE);
        final int day_column                    = inserter.getColumnIndex(KEY_DAY_NUM);
        final int day_value_column              = inserter.getColumnIndex(KEY_DAY_VALUE);
        final int swell_direction_column        = inserter.getColumnIndex(KEY_SWELL_DIRECTION);
        final int swell_height_haw_column          = inserter.getColumnIndex(KEY_SWELL_HEIGHT_HAW);
        final int swell_height_face_column      = inserter.getColumnIndex(KEY_SWELL_HEIGHT_FACE);
        final int swell_trend_column            = inserter.getColumnIndex(KEY_SWELL_TREND);
        final int wind_direction_column         = inserter.getColumnIndex(KEY_WIND_DIRECTION);
        final int wind_speed_column             = inserter.getColumnIndex(KEY_WIND_SPEED);

        try
        {
            for (String side : sides)
            {
                for (int day = FIRST_DAY; day <= LAST_DAY; ++day)
                {
                    // Each row is prepared before its values are bound, so no binding from the
                    // previous row is carried into this one.
                    inserter.prepareForInsert();
                    inserter.bind(side_column, side);
                    inserter.bind(day_column, day);
                    inserter.bind(day_value_column, "N/A");
                    inserter.bind(swell_direction_column, "N/A");
                    inserter.bind(swell_height_haw_column, "N/A");
                    inserter.bind(swell_height_face_column, "N/A");
                    inserter.bind(swell_trend_column, "N/A");
                    inserter.bind(wind_direction_column, "N/A");
                    inserter.bind(wind_speed_column, "N/A");

                    // A duplicate side in the list would repeat a (Side, DayNum) primary key.
                    inserter.execute();
                }
            }
        }
        finally
        {
            // Closing in finally releases the insert helper even when an insert throws.
            inserter.close();
        }

        return;
    }

    /**
     * Overwrites the day label and all swell columns of the single row matching the side and day,
     * and returns true only if the provider reports at least one changed row. Since the update
     * never inserts, a side or day without a placeholder row gives false.
     */
    public static boolean updateSwellForecast( ContentResolver contentResolver, String side, Integer day,
            String dayValue,
            String swellDirection,
            String swellSizeHaw,
            String swellSize,
            String swellTrend,
            String swellNotes )
    {
        final String whereClause  = getSelectionString(side, day);
        // Every row is written through the provider's "/general" path rather than through the
        // database directly.
        final String contentUriStr = HsfContentProvider.CONTENT_URI + "/general";

        ContentValues values = new ContentValues();
        values.put(KEY_DAY_VALUE, dayValue);
        values.put(KEY_SWELL_DIRECTION, swellDirection);
        values.put(KEY_SWELL_HEIGHT_HAW, swellSizeHaw);
        values.put(KEY_SWELL_HEIGHT_FACE, swellSize);
        values.put(KEY_SWELL_TREND, swellTrend);
        values.put(KEY_SWELL_NOTES, swellNotes);

        // The selection arguments are null because the side and day are already embedded in the
        // where clause.
        return contentResolver.update(Uri.parse(contentUriStr), values, whereClause, null) > 0;
    }

    /**
     * The where clause matches on the day number alone, so the wind values land in the row of
     * every side for that day; updating day 2 changes every side's day-2 row at once.
     */
    public static boolean updateWindForecast( ContentResolver contentResolver, Integer day,
            String windDirection,
            String windSpeed,
            String windNotes )
    {
        final String whereClause  = String.format(Locale.ENGLISH,
                "(%s = '%d')",
                KEY_DAY_NUM, day);
        final String contentUriStr = HsfContentProvider.CONTENT_URI + "/general";

        ContentValues values = new ContentValues();
        values.put(KEY_WIND_DIRECTION, windDirection);
        values.put(KEY_WIND_SPEED, windSpeed);
        values.put(KEY_WIND_NOTES, windNotes);

        return contentResolver.update(Uri.parse(contentUriStr), values, whereClause, null) > 0;
    }

    /**
     * Builds the clause for one side and day; side "North" with day 3 gives ((Side = 'North') AND
     * (DayNum = '3')).
     */
    private static String getSelectionString(String side, Integer day)
    {
        // Single quotes in the side value are doubled so it stays inside the SQL literal
        return String.format(Locale.ENGLISH,
                "((%s = '%s') AND (%s = '%d'))",
                KEY_SIDE, String.valueOf(side).replace("'", "''"),
                KEY_DAY_NUM, day);
    }

    /**
     * Expects the cursor to hold the rows of a single day. Each row's swell values go into the
     * slot for its side, while the day and wind fields are overwritten on every row, so the last
     * row's values remain. A null or empty cursor yields an empty parcel, and any exception, such
     * as an unknown side, yields null. The cursor is not closed here.
     */
    public static GeneralForecastDayParcel CursorToDayParcel(Cursor result)
    {
        GeneralForecastDayParcel retval = new GeneralForecastDayParcel();

        if (result != null)
        {
            try
            {
                // Starting from the first row makes the conversion independent of where the caller
                // left the cursor.
                if (result.moveToFirst())
                {
                    do
                    {
                        final DayDataParcel data =  new DayDataParcel();
                        final String side       = result.getString(result.getColumnIndex(KEY_SIDE));
                        data.side = side;
                        data.swellDirection = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_DIRECTION));
                        data.swellTrend  = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_TREND));
                        data.swellHeightHaw = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_HEIGHT_HAW));
                        data.swellHeightFace = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_HEIGHT_FACE));
                        data.swellNotes  = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_NOTES));

                        // Find the proper place for this collection based off the side for this record
                        if (0 == "North".compareToIgnoreCase(side))
                        {
                            retval.northData = data;
                        }
                        else if (0 == "East".compareToIgnoreCase(side))
                        {
                            retval.eastData = data;
                        }
                        else if (0 == "South".compareToIgnoreCase(side))
                        {
                            retval.southData = data;
                        }
                        else if (0 == "West".compareToIgnoreCase(side))
                        {
                            retval.westData = data;
                        }
                        else
                        {
                            // Should not be anything other than a valid island side
                            // in this table
                            throw new Exception("Invalid side string found");
                        }

                        // all wind data will be duplicated for each side group so use the most recent value
                        retval.dayNum = result.getInt(result.getColumnIndex(KEY_DAY_NUM));
                        retval.day = result.getString(result.getColumnIndex(KEY_DAY_VALUE));
                        retval.windSpeed = result.getString(result.getColumnIndex(KEY_WIND_SPEED));
                        retval.windDirection = result.getString(result.getColumnIndex(KEY_WIND_DIRECTION));
                        retval.windNotes = result.getString(result.getColumnIndex(KEY_WIND_NOTES));
                    } while (result.moveToNext());
                }
            }
            catch (Exception e)
            {
                // If an exception was caught return null instead of the container.
                retval = null;
            }
        }

        return retval;
    }

    /**
     * Groups rows by day number into one parcel per day. The first row seen for a day supplies its
     * label and wind values, and every row adds its swell values under its side. If a row fails,
     * rows already grouped are kept, including a partly filled parcel for the failing day. The
     * values come back in HashMap order, not sorted by day.
     */
    public static Collection<GeneralForecastDayParcel> CursorToDayParcelCollection(Cursor result)
    {
        HashMap<Integer, GeneralForecastDayParcel> dayMap = new HashMap<Integer, GeneralForecastDayParcel>();

        if (result != null)
        {
            try
            {
                if (result.moveToFirst())
                {
                    do
                    {
                        final int dayNum =  result.getInt(result.getColumnIndex(KEY_DAY_NUM));
                        GeneralForecastDayParcel parcelData = null;

                        // Locate or create the forecast record for this day
                        if (!dayMap.containsKey(dayNum))
                        {
                            // The new parcel is stored first and then fetched back, so later rows
                            // for the same day find this same instance.
                            dayMap.put(dayNum, new GeneralForecastDayParcel());
                            parcelData = dayMap.get(dayNum);

                            parcelData.dayNum = dayNum;
                            parcelData.day = result.getString(result.getColumnIndex(KEY_DAY_VALUE));
                            parcelData.windSpeed = result.getString(result.getColumnIndex(KEY_WIND_SPEED));
                            parcelData.windDirection = result.getString(result.getColumnIndex(KEY_WIND_DIRECTION));
                            parcelData.windNotes = result.getString(result.getColumnIndex(KEY_WIND_NOTES));
                        }
                        else
                        {
                            // Later rows for a known day only contribute swell data; their wind
                            // columns are not read.
                            parcelData = dayMap.get(dayNum);
                        }

                        final DayDataParcel data =  new DayDataParcel();
                        final String        side = result.getString(result.getColumnIndex(KEY_SIDE));
                        data.side = side;
                        data.swellDirection = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_DIRECTION));
                        data.swellTrend  = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_TREND));
                        data.swellHeightHaw = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_HEIGHT_HAW));
                        data.swellHeightFace = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_HEIGHT_FACE));
                        data.swellNotes  = result.getString(
                                result.getColumnIndexOrThrow(KEY_SWELL_NOTES));

                        // Find the proper place for this collection based off the side for this record
                        if (0 == "North".compareToIgnoreCase(side))
                        {
                            parcelData.northData = data;
                        }
                        else if (0 == "East".compareToIgnoreCase(side))
                        {
                            parcelData.eastData = data;
                        }
                        else if (0 == "South".compareToIgnoreCase(side))
                        {
                            parcelData.southData = data;
                        }
                        else if (0 == "West".compareToIgnoreCase(side))
                        {
                            parcelData.westData = data;
                        }
                        else
                        {
                            // Should not be anything other than a valid island side
                            // in this table
                            throw new Exception("Invalid side string found");
                        }
                    } while (result.moveToNext());
                }
            }
            catch (Exception e)
            {
                // Return whatever was collected before the failure
            }
        }

        // This is the map's live view of its values.
        return dayMap.values();
    }
}
