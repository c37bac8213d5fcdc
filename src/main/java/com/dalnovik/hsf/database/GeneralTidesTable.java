package com.dalnovik.hsf.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalnovik.hsf.TideDayParcel;
import com.dalnovik.hsf.TideParcel;
import com.dalnovik.hsf.contentprovider.HsfContentProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * One row per tide location and day. Its autoincrement _id is handed to TidalValuesTable as the
 * owner of that day's tide readings.
 */
public class GeneralTidesTable
{
    public static final String DATABASE_GENERAL_TIDES_TABLE = "GeneralTides";

    // table keys
    public static final String KEY_TIDE_LOCATION    = "TideLocation";
    public static final String KEY_ISLAND           = "Island";
    public static final String KEY_TIDE_LOCATION_ID = "_id";
    public static final String KEY_DAY_VALUE        = "DayValue";
    public static final String KEY_SUNRISE          = "Sunrise";
    public static final String KEY_SUNSET           = "Sunset";

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_GENERAL_TIDES_TABLE_CREATE =
            "CREATE TABLE " + DATABASE_GENERAL_TIDES_TABLE
            + " ("
            + KEY_TIDE_LOCATION_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_TIDE_LOCATION     + " INTEGER NOT NULL, "
            + KEY_ISLAND            + " TEXT, "
            + KEY_DAY_VALUE         + " TEXT NOT NULL, "
            + KEY_SUNRISE           + " TEXT, "
            + KEY_SUNSET            + " TEXT "
            + " );";

    /**
     * No rows are seeded; rows come only from insertOrUpdateTides.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_GENERAL_TIDES_TABLE_CREATE);
    }

    /**
     * Drops every stored tide day whatever the versions.
     */
    public static void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion )
    {
        database.execSQL(
                "DROP TABLE IF EXISTS " + DATABASE_GENERAL_TIDES_TABLE);

        onCreate(database);
    }

    /**
     * A new instance on every call, since SimpleDateFormat holds mutable state and is not
     * thread-safe. The pattern uses the default locale.
     */
    public static SimpleDateFormat getDateFormatter()
    {
        return new SimpleDateFormat("yyyy/MM/dd");
    }

    /**
     * Returns the _id of the first row for this location and day, or -1 when the query gives no
     * cursor. This queries the "/tides_d" path, not "/tides".
     */
    private static long fetchTidesLocationDayId(ContentResolver contentResolver, String location,
            String day)
    {
        final Uri comparisonUri = Uri.parse(HsfContentProvider.CONTENT_URI + "/tides_d");
        // Quotes inside the values are doubled so they stay inside the SQL literals
        final String whereClause = String.format("((%s = '%s') AND (%s = \"%s\"))",
                GeneralTidesTable.KEY_TIDE_LOCATION, String.valueOf(location).replace("'", "''"),
                KEY_DAY_VALUE, String.valueOf(day).replace("\"", "\"\""));
        final String[] columns = { GeneralTidesTable.KEY_TIDE_LOCATION_ID };
        Cursor locationCursor = contentResolver.query(comparisonUri, columns,
                whereClause, null, null);
        long locationId = -1;

        if (null != locationCursor)
        {
            locationCursor.moveToFirst();
            locationId = locationCursor.getLong(0);
            locationCursor.close();
        }

        return locationId;
    }

    /**
     * moveToNext from the starting position lands on the first row, so this is true when any row
     * matches. A null cursor counts as no match.
     */
    public static boolean tideExistsOnDay( ContentResolver contentResolver, String location,
            String day)
    {
        final Uri   comparisonUri = Uri.parse(HsfContentProvider.CONTENT_URI + "/tides");
        // Single quotes inside the values are doubled so they stay inside the SQL literals
        final String whereClause  = String.format("(%s = '%s' AND %s = '%s')", KEY_TIDE_LOCATION,
                String.valueOf(location).replace("'", "''"), KEY_DAY_VALUE,
                String.valueOf(day).replace("'", "''"));
        final String[] columns = { GeneralTidesTable.KEY_TIDE_LOCATION };
        Cursor locationCursor = contentResolver.query(comparisonUri, columns,
                whereClause, null, null);
        boolean dayExists = false;

        if (null != locationCursor)
        {
            dayExists = locationCursor.moveToNext();

            locationCursor.close();
        }

        return dayExists;
    }

    /**
     * For each stored row of the location whose day is in the set, removes that row's tidal values
     * by its _id first. It then issues a single delete with one bound argument per collected day.
     * Always returns true, and a null cursor removes nothing.
     */
    private static boolean removeTidesForLocation(ContentResolver contentResolver,
            String location,
            Set<String> daysForLocation)
    {
        final Uri comparisonUri = Uri.parse(HsfContentProvider.CONTENT_URI + "/tides");
        // Single quotes inside the location are doubled so it stays inside the SQL literal
        final String whereClause = String.format("(%s = '%s')", KEY_TIDE_LOCATION,
                String.valueOf(location).replace("'", "''"));
        final String[] columns = { KEY_TIDE_LOCATION_ID, KEY_DAY_VALUE };
        Cursor allLocationTidesCursor = contentResolver.query(comparisonUri, columns,
                whereClause, null, null);
        Set<String> removeThisLocationDays = new HashSet<String>();

        if (null != allLocationTidesCursor)
        {
            if (allLocationTidesCursor.moveToFirst())
            {
                final SimpleDateFormat formatter = getDateFormatter();

                // Loop through all of the tides for this tide location and remove
                // tides which are for dates contained in the collection of dates
                // to be updated
                do
                {
                    final String dayValue = allLocationTidesCursor.getString(
                            allLocationTidesCursor.getColumnIndex(KEY_DAY_VALUE));

                    // If the row of tides is for a date that is contained in the set of dates
                    // for the same tide location we will delete this tide record
                    if (daysForLocation.contains(dayValue))
                    {
                        final long tideLocationId = allLocationTidesCursor.getLong(
                                allLocationTidesCursor.getColumnIndex(KEY_TIDE_LOCATION_ID));

                        TidalValuesTable.removeTideRow(contentResolver, tideLocationId);

                        removeThisLocationDays.add(dayValue);
                    }

                } while (allLocationTidesCursor.moveToNext());
            }

            // Close the cursor
            allLocationTidesCursor.close();
        }

        // Since we will already have removed all tide records pertaining
        // to this tide location for each of the dates contained within the
        // set of dates for this location that will be imported we can safely
        // remove all tide records for this location for any date in the set
        // by an all encompassing "where in set" clause
        if (!removeThisLocationDays.isEmpty())
        {
            // One placeholder per day, so three days give "?,?,?" and a three-element argument
            // array. The values are bound, not spliced into the SQL.
            StringBuilder daysListString = new StringBuilder();
            String[] daysArgs = new String[removeThisLocationDays.size()];
            Iterator<String> dayIter = removeThisLocationDays.iterator();
            int argIndex = 0;

            while(dayIter.hasNext())
            {
                daysArgs[argIndex++] = dayIter.next();
                daysListString.append('?');

                if (dayIter.hasNext())
                {
                    daysListString.append(',');
                }
            }

            contentResolver.delete(comparisonUri,
                    whereClause + " AND " + KEY_DAY_VALUE + " IN (" + daysListString.toString() + ")",
                    daysArgs);
        }

        return true;
    }

    /**
     * Replaces stored tides for the locations and days in the collection, in a fixed order. Old
     * rows and their tidal values go first, then the day rows are bulk inserted, and only then the
     * tides. Each tide insert needs the _id generated for its day row. An empty collection deletes
     * nothing and returns true.
     */
    public static boolean insertOrUpdateTides( ContentResolver contentResolver,
            ArrayList<TideDayParcel> tideCollection)
    {
        Set<String> locations = new HashSet<String>();
        Set<String> days      = new HashSet<String>();

        // Create a set of distinct locations
        // from the tide collection
        for(TideDayParcel parcel : tideCollection)
        {
            if (!locations.contains(parcel.location))
            {
                locations.add(parcel.location);
            }

            // Days are pooled across all locations, so each location is cleared for every day that
            // appears anywhere in the batch.
            days.add(parcel.day);
        }

        // Ensure that the tides are deleted for
        // days for a given location in order
        // to receive a fresh set and prevent invalid
        // or stale data
        for (String locationStr : locations)
        {
            if (!removeTidesForLocation(contentResolver, locationStr, days))
            {
                return false;
            }
        }

        int index = 0;
        ContentValues[] locationDaysValues = new ContentValues[tideCollection.size()];

        // Construct a collection of tide locations
        // and days to be inserted
        for (TideDayParcel parcelToInsert : tideCollection)
        {
            ContentValues values = new ContentValues();
            values.put(GeneralTidesTable.KEY_TIDE_LOCATION, parcelToInsert.location);

            // Island stays NULL when the location maps to none; the column allows that.
            final String island = SnnDatabase.tideLocationToIsland(parcelToInsert.location);

            if (null != island)
            {
                values.put(GeneralTidesTable.KEY_ISLAND, island);
            }

            values.put(GeneralTidesTable.KEY_DAY_VALUE, parcelToInsert.day);
            values.put(GeneralTidesTable.KEY_SUNRISE, parcelToInsert.sunrise);
            values.put(GeneralTidesTable.KEY_SUNSET, parcelToInsert.sunset);
            locationDaysValues[index] = values;

            index += 1;
        }

        // Insert all of the valid tide days from the collection
        // and append tide data using the id of the location day row
        final String contentString = HsfContentProvider.CONTENT_URI + "/tides";
        contentResolver.bulkInsert(Uri.parse(contentString), locationDaysValues);

        // Iterate through the collection of tides parcels
        // and perform a bulk insert for tides
        for (TideDayParcel parcel : tideCollection)
        {
            // Looked up per parcel only after the bulk insert has created the row. When the lookup
            // query gives no cursor, -1 is passed on as the id.
            final long locationDayId = fetchTidesLocationDayId(contentResolver, parcel.location,
                    parcel.day);

            TidalValuesTable.insertTides(contentResolver, locationDayId, parcel.tides);
        }

        return true;
    }

    /**
     * Expects a cursor for one location and day joined with TideHeight, TideHigh and TideTime
     * columns. Returns null for a null or empty cursor. A nonzero TideHigh marks a high tide.
     */
    public static TideDayParcel CursorToTideDayParcel(Cursor result)
    {
        TideDayParcel retval = null;

        // The day values are taken from the first row, the tides from every row
        if (null != result && result.moveToFirst())
        {
            retval = new TideDayParcel();
            retval.location = result.getString(result.getColumnIndex(GeneralTidesTable.KEY_TIDE_LOCATION));
            retval.day      = result.getString(result.getColumnIndex(KEY_DAY_VALUE));
            retval.sunrise  = result.getString(result.getColumnIndex(KEY_SUNRISE));
            retval.sunset   = result.getString(result.getColumnIndex(KEY_SUNSET));

            do
            {
                // Add this tide row to the collection of tides for this day
                final TideParcel parcel = new TideParcel();

                parcel.height = result.getString(result.getColumnIndex("TideHeight"));
                parcel.isHigh = result.getInt(result.getColumnIndex("TideHigh")) != 0;
                parcel.time   = result.getString(result.getColumnIndex("TideTime"));

                retval.tides.add(parcel);

            } while (result.moveToNext());
        }

        return retval;
    }

    /**
     * Groups rows by the DayValue string, with location and sun times taken from the first row of
     * each day. Rows for the same day under another location merge into that parcel. Map order is
     * undefined, and a null or empty cursor gives an empty collection.
     */
    public static Collection<TideDayParcel> CursorToTideDayParcels(Cursor result)
    {
        HashMap<String, TideDayParcel> retval = new HashMap<String, TideDayParcel>();

        if (null != result && result.moveToFirst())
        {
            do
            {
                final String        dayStr = result.getString(result.getColumnIndex(KEY_DAY_VALUE));
                TideDayParcel container;

                if (!retval.containsKey(dayStr))
                {
                    retval.put(dayStr, new TideDayParcel());

                    container = retval.get(dayStr);

                    container.location = result.getString(result.getColumnIndex(GeneralTidesTable.KEY_TIDE_LOCATION));
                    container.day      = dayStr;
                    container.sunrise  = result.getString(result.getColumnIndex(KEY_SUNRISE));
                    container.sunset   = result.getString(result.getColumnIndex(KEY_SUNSET));
                }

                container = retval.get(dayStr);

                // Add this tide row to the collection of tides for this day
                final TideParcel parcel = new TideParcel();

                parcel.height = result.getString(result.getColumnIndex("TideHeight"));
                parcel.isHigh = result.getInt(result.getColumnIndex("TideHigh")) != 0;
                parcel.time   = result.getString(result.getColumnIndex("TideTime"));

                container.tides.add(parcel);

            } while (result.moveToNext());
        }

        return retval.values();
    }

    /**
     * Groups by a column named "location", so the query must project that alias. Only location and
     * tides are filled; day, sunrise and sunset stay unset.
     */
    public static Collection<TideDayParcel> CursorToListItemTideDayParcels(Cursor result)
    {
        HashMap<String, TideDayParcel> locationMap = new HashMap<String, TideDayParcel>();

        if (null != result && result.moveToFirst())
        {
            do
            {
                final String        locationStr = result.getString(result.getColumnIndex("location"));

                if (!locationMap.containsKey(locationStr))
                {
                    locationMap.put(locationStr, new TideDayParcel());
                    locationMap.get(locationStr).location = locationStr;
                }

                final TideDayParcel dayParcel = locationMap.get(locationStr);

                // Add this tide row to the collection of tides for this location
                final TideParcel  parcel      = new TideParcel();

                parcel.height = result.getString(result.getColumnIndex("TideHeight"));
                parcel.isHigh = result.getInt(result.getColumnIndex("TideHigh")) != 0;
                parcel.time   = result.getString(result.getColumnIndex("TideTime"));

                dayParcel.tides.add(parcel);

            } while (result.moveToNext());
        }

        return locationMap.values();
    }
}
