package com.dalnovik.hsf;

import java.util.Comparator;

/**
 * TideComparator.java
 * 
 * This class compares tide items in the TideDayParcel class of this application
 */
public class TideComparator implements Comparator<TideParcel>
{

	/**
	 * Orders time strings such as "01:15 PM". Null, short or "--" times sort last. Other times
	 * need at least five characters, or substring throws.
	 */
	@Override
	public int compare(TideParcel arg0, TideParcel arg1)
	{
		// Handle null  pointer cases; invalid items sort last
		if (arg0 == null || arg0.time == null || arg0.time.length() < 2)
		{
			return 1;
		}
		else if (arg1 == null || arg1.time == null || arg1.time.length() < 2)
		{
			return -1;
		}
		else
		{
			// Get the PM/AM parts of the string only
			String left = arg0.time.substring(arg0.time.length() - 2);
			String right = arg1.time.substring(arg1.time.length() - 2);
			if (left.compareToIgnoreCase("--") == 0)
			{
				return 1; // Missing left time sorts after
			}
			else if (right.compareToIgnoreCase("--") == 0)
			{
				return -1; // Missing right time sorts after
			}
			else
			{
				// Compare the numerical parts of the string
				String leftStr = arg0.time.substring(0, 5).replace(":", "")
						.trim();
				String rightStr = arg1.time.substring(0, 5).replace(":", "")
						.trim();
				// For example, "12:30 AM" becomes 1230, then 30, so it sorts before "01:00 AM"
				// (100). "01:15 PM" becomes 115 + 1200 = 1315, and "12:00 PM" 0 + 1200 = 1200.
				int leftVal = Integer.parseInt(leftStr);
				// Bound the numerical part to 1200
				if (leftVal >= 1200)
				{
					leftVal -= 1200;
				}
				// Add 1200 so PM times sort after AM times
				if (left.compareToIgnoreCase("PM") == 0)
				{
					leftVal += (1200);
				}

				int rightVal = Integer.parseInt(rightStr);
				// Bound the numerical part to 1200
				if (rightVal >= 1200)
				{
					rightVal -= 1200;
				}
				// Add 1200 so PM times sort after AM times
				if (right.compareToIgnoreCase("PM") == 0)
				{
					rightVal += (1200);
				}

				// return the comparison
				return leftVal - rightVal;
			}
		}
	}

}
