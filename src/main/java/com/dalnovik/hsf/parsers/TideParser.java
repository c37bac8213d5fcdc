package com.dalnovik.hsf.parsers;

import android.content.ContentResolver;

import com.dalnovik.hsf.TideDayParcel;
import com.dalnovik.hsf.TideParcel;
import com.dalnovik.hsf.database.GeneralTidesTable;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;

/**
 * Scrapes tide tables from the SNN_URL HTML page and stores one set of days per location.
 */
@Deprecated
public class TideParser implements IWebDataParser
{
	// Define public constants
	public static final String SNN_URL = "http://www.wavecast.example/tides/tides";

	// Define private constants
	private final String HIGH_TIDE_CLASS = "tideforecast_value_hgh";
	private final String LOW_TIDE_CLASS = "tideforecast_value_low";

	private ContentResolver mContentResolver;

	public TideParser(ContentResolver contentResolver)
	{
		this.mContentResolver = contentResolver;
	}

	/**
	 * Parse the web data provided from SNN_URL
	 * 
	 * @param webDataSources
	 *            Not used
	 * @throws Exception
	 */
	@Override
	public void getAndStoreWebData(Object webDataSources) throws Exception
	{
		String url = TideParser.SNN_URL;
		NodeList html = getWebsiteData(url);

		// First pull out the div that contains the tide table
		NodeClassFilter divFilter = new NodeClassFilter(Div.class);
		HasAttributeFilter attributeFilter = new HasAttributeFilter("class", "full-article");
		AndFilter finalFilter = new AndFilter(divFilter, attributeFilter);
		NodeList matchingNodes = html.extractAllNodesThatMatch(finalFilter, true);

		// Exactly one div with class "full-article" is required. Zero or several abort the whole
		// run.
		if (matchingNodes.size() != 1)
		{
			throw new Exception("Unable to grab the tide div from Wavecast!");
		}

		// Now we are left with just the table we want to cruise through
		Div divTide = (Div) matchingNodes.elementAt(0);

		// Grab the table tags.  If we do not have exactly one, fail
		NodeList childNodes = divTide.getChildren();
		NodeClassFilter tableFilter = new NodeClassFilter(TableTag.class);
		// This search is not recursive, so only a table that is a direct child of the div counts.
		NodeList matchingTables = childNodes.extractAllNodesThatMatch(tableFilter);

		if (matchingTables.size() != 1)
		{
			throw new Exception("Unable to grab the tide table from Wavecast!");
		}

		// Onward to the big table!
		TableTag tableTide = (TableTag) matchingTables.elementAt(0);

		// Yeah for us...now just store the tides
		storeTides(tableTide);
	}

	// Private methods
	private NodeList getWebsiteData(String url) throws Exception
	{
		NodeList html = null;

		URL parseUrl = new URL(url);
		URLConnection urlConnection = parseUrl.openConnection();
		Parser parser = new Parser(urlConnection);

		// Parse all the node data
		html = parser.parse(null);

		return html;
	}

	private void storeTides(TableTag tableTide) throws Exception
	{
		// For each location, there will be three rows of data associated with it
		for (int i = 0; i < tableTide.getRowCount(); i += 3)
		{
			NodeList singleLocationData = new NodeList();
			singleLocationData.add(tableTide.getRow(i + 0));
			singleLocationData.add(tableTide.getRow(i + 1));
			singleLocationData.add(tableTide.getRow(i + 2));
			storeSingleLocationTides(singleLocationData);
		}
	}

	private void storeSingleLocationTides(NodeList singleLocationData) throws Exception
	{
		// Convienently, the first row is the location's strng
		// and the second is the tide data
		String location = extractTextValues(singleLocationData.elementAt(0));
		// Row 0 yields the location name from all of its text. Row 1 holds one column per day.
		extractAndStoreSingleLocationTideData(location, (TableRow) singleLocationData.elementAt(1));
	}

	private void extractAndStoreSingleLocationTideData(String location, TableRow tidesTable) throws Exception
	{
		// Define iteration varaibles
		String dayDate = null;
		ArrayList<TideParcel> tides = null;
		ArrayList<TideDayParcel> tidesDays = null;

		tidesDays = new ArrayList<TideDayParcel>();

		// Pull out each day
		for (TableColumn tideDayColumn : tidesTable.getColumns())
		{
			dayDate = extractTideDay(tideDayColumn);

			// If we did not find an official date, we did not find a tide day!
			if (null != dayDate)
			{
				// Pull out the high and low tides from this day
				tides = new ArrayList<TideParcel>();
				// Highs are added before lows, so the list is not in time order.
				tides.addAll(extractHighTideData(tideDayColumn));
				tides.addAll(extractLowTideData(tideDayColumn));

				// Grab the sunrise/set information
				String sunriseRaw = extractSunrise(tideDayColumn);
				// Stays "N/A" when the column has no sunrise element.
				String sunrise = "N/A";
				if (null != sunriseRaw)
				{
					sunrise = sunriseRaw.toUpperCase(Locale.ENGLISH);
					if (sunrise.contains("SUNRISE:"))
					{
						// The text is uppercased first, so the label matches in any case. 8 is the
						// length of "SUNRISE:", e.g. "Sunrise: 6:45 am" becomes "6:45 AM".
						sunrise = sunrise.substring(sunrise.indexOf("SUNRISE:") + 8).trim();
					}
				}

				// Grab the sunrise/set information
				String sunsetRaw = extractSunset(tideDayColumn);
				String sunset = "N/A";
				if (null != sunsetRaw)
				{
					sunset = sunsetRaw.toUpperCase(Locale.ENGLISH);
					if (sunset.contains("SUNSET:"))
					{
						// 7 is the length of "SUNSET:".
						sunset = sunset.substring(sunset.indexOf("SUNSET:") + 7).trim();
					}
				}

				// Create a tide day with the parameters we found
				TideDayParcel tidesDay = new TideDayParcel();
				tidesDay.day = dayDate;
				tidesDay.location = location;
				tidesDay.sunrise = sunrise;
				tidesDay.sunset = sunset;
				tidesDay.tides = tides;

				// Now record that we have this tides and continue
				tidesDays.add(tidesDay);
			}
		}
		// Insert the new tides into the database
		GeneralTidesTable.insertOrUpdateTides(mContentResolver, tidesDays);
	}

	private ArrayList<TideParcel> extractHighTideData(TableColumn tideDayColumn)
	{
		return extractTideData(tideDayColumn, HIGH_TIDE_CLASS);
	}

	private ArrayList<TideParcel> extractLowTideData(TableColumn tideDayColumn)
	{
		return extractTideData(tideDayColumn, LOW_TIDE_CLASS);
	}

	private ArrayList<TideParcel> extractTideData(TableColumn tideDayColumn, String classType)
	{
		ArrayList<TideParcel> tides = new ArrayList<TideParcel>();

		// Our highs and lows are stored under two unique class ids
		NodeList childNodes = tideDayColumn.getChildren();
		NodeFilter attributeFilter = new HasAttributeFilter("class", classType);
		NodeList matchingNodes = childNodes.extractAllNodesThatMatch(attributeFilter, true);

		Node extractedNodes[] = matchingNodes.toNodeArray();
		for (int i = 0; i < extractedNodes.length; i++)
		{
			// Gather the fulltide data from this block
			String fullTide = extractTextValues(extractedNodes[i]);

			// Split the fulltide string into its components
			String parts[] = fullTide.split(" ");
			// Expects exactly five space-separated tokens, e.g. "H 6:12 AM 1.8 ft" gives isHigh
			// true, time "6:12 AM" and height "1.8 ft". Text of any other shape is dropped without
			// notice.
			if (5 == parts.length)
			{
				TideParcel tide = new TideParcel();
				tide.isHigh = (parts[0].compareToIgnoreCase("H") == 0);
				tide.time = String.format("%s %s", parts[1], parts[2]);
				tide.height = String.format("%s %s", parts[3], parts[4]);
				// Skip entries without a time
				if (0 != tide.time.trim().compareToIgnoreCase("---"))
				{
					tides.add(tide);
				}
			}
		}
		return tides;
	}

	private String extractTideDay(TableColumn tideDayColumn) throws Exception
	{
		String tideDay = extractClassText(tideDayColumn, "tidesforecast_date");
		return tideDay;
	}

	private String extractSunrise(TableColumn tideDayColumn) throws Exception
	{
		String sunrise = extractClassText(tideDayColumn, "tidesforecast_value_sunrse");
		return sunrise;
	}

	private String extractSunset(TableColumn tideDayColumn) throws Exception
	{
		String sunset = extractClassText(tideDayColumn, "tidesforecast_value_sunst");
		return sunset;
	}

	/**
	 * Searches all descendants but uses only the first match. Returns null when there is none, and
	 * callers treat null as a missing value.
	 */
	private String extractClassText(Node childNode, String classType)
	{
		NodeList childNodes = childNode.getChildren();
		NodeFilter attributeFilter = new HasAttributeFilter("class", classType);
		NodeList matchingNodes = childNodes.extractAllNodesThatMatch(attributeFilter, true);
		if (matchingNodes.size() == 0)
		{
			return null;
		}
		Node classNode = matchingNodes.elementAt(0);
		return extractTextValues(classNode);
	}

	/**
	 * Joins the text of every descendant text node with single spaces and trims the result.
	 * Returns null only for a null node, and an empty string when there is no text.
	 */
	private String extractTextValues(Node parentNode)
	{
		if (null == parentNode)
		{
			return null;
		}
		String returnVal = new String();
		NodeList childNodes = parentNode.getChildren();
		if (null != childNodes)
		{
			NodeFilter textFilter = new NodeClassFilter(TextNode.class);
			NodeList matchingNodes = childNodes.extractAllNodesThatMatch(textFilter, true);
			if (matchingNodes.size() > 0)
			{
				Node nodeArray[] = matchingNodes.toNodeArray();
				for (Node n : nodeArray)
				{
					TextNode textNode = (TextNode) n;
					returnVal += textNode.getText() + " ";
				}
			}
		}
		returnVal = returnVal.trim();

		return returnVal;
	}
}
