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
	public int compare(TideParcel lhs, TideParcel rhs)
	{
		// Handle null  pointer cases; invalid items sort last
		if (lhs == null || lhs.time == null || lhs.time.length() < 2)
		{
			return 1;
		}
		else if (rhs == null || rhs.time == null || rhs.time.length() < 2)
		{
			return -1;
		}
		else
		{
			// Get the PM/AM parts of the string only
			String left = lhs.time.substring(lhs.time.length() - 2);
			String right = rhs.time.substring(rhs.time.length() - 2);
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
				String leftStr = lhs.time.substring(0, 5).replace(":", "")
						.trim();
				String rightStr = rhs.time.substring(0, 5).replace(":", "")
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
