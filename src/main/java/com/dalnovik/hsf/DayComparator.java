/*
 * Orders date strings chronologically by parsing them with the tides table's date formatter,
 * placing null after any non-null string.
 */
package com.dalnovik.hsf;

import com.dalnovik.hsf.database.GeneralTidesTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class DayComparator implements Comparator<String>
{
    @Override
    public int compare(String row1, String row2)
    {
        if (row1 == null && row2 == null)
            return 0;
        else if (row1 != null && row2 == null)
            return -1;
        else if (row1 == null && row2 != null)
            return 1;

        SimpleDateFormat formatter = GeneralTidesTable.getDateFormatter();
        try {
            return formatter.parse(row1).compareTo(formatter.parse(row2));
        }catch (ParseException ex){
            // If either string fails to parse, the pair compares as equal.
            return 0;
        }
    }
}
