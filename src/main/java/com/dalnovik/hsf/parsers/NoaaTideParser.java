/*
 * Downloads annual tide predictions from the NOAA tides-and-currents service for a fixed set of
 * stations and stores them through GeneralTidesTable. getAndStoreWebData walks the station map
 * from getTideIdMap and asks createRequestUrls which requests are still needed, by checking the
 * table for rows on the key dates. It builds each URL with createRequestUrl and hands the response
 * stream to XmlTideParser. Parsed tide values are written with insertOrUpdateTides; a parse
 * failure or a missing URL for one request is logged and the loop moves on.
 */
package com.dalnovik.hsf.parsers;

import android.content.ContentResolver;
import android.util.Log;

import com.dalnovik.hsf.database.GeneralTidesTable;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class NoaaTideParser implements IWebDataParser
{
	private static final String TAG = "NoaaTideParser";

	// Define private members
	private ContentResolver mContentResolver;

	public NoaaTideParser(ContentResolver contentResolver)
	{
		mContentResolver = contentResolver;
	}

	/**
	 * Builds a new HashMap on each call, keyed by station id with the location name as value; that
	 * name is also what the tides table is queried and stored under.
	 */
	public static Map<String, String> getTideIdMap()
	{
		Map<String, String> sources = new HashMap<String, String>();
		// NOAA station id -> location name
		sources.put("1611347", "Hanapepe");
		sources.put("1611683", "Hanalei");
		sources.put("1611400", "Nawiliwili");
		sources.put("1612340", "Honolulu Harbor");
		sources.put("1612301", "Sandy Beach");
		sources.put("1612668", "Haleiwa");
		sources.put("1615680", "Kahului");
		sources.put("TPT2799", "Lahaina");
		sources.put("1617846", "Kona");
		sources.put("1617760", "Hilo");

		return sources;
	}

	private String createRequestUrl(String tideIdBase, Calendar startDate)
	{
		// Calendar.MONTH counts from zero, so one is added: March gives 2, sent as "03".
		String bmon = String.format("%02d", startDate.get(Calendar.MONTH) + 1);
		String bday = String.format("%02d", startDate.get(Calendar.DAY_OF_MONTH));
		String byear = String.format("%04d", startDate.get(Calendar.YEAR));

		StringBuffer requestUrl = new StringBuffer();
		requestUrl.append("https://tidesandcurrents.noaa.gov/noaatidepredictions/NOAATidesFacade.jsp?");
		requestUrl.append("Stationid=" + tideIdBase);
		requestUrl.append("&bmon=" + bmon);
		requestUrl.append("&bday=" + bday);
		requestUrl.append("&byear=" + byear);
		// The query asks for the annual XML dataset beginning at the given month, day and year.
		requestUrl.append("&datatype=Annual+XML");

		return requestUrl.toString();
	}

	private List<String> createRequestUrls(String tideIdBase, String locationName)
	{
		List<String> requestUrls = new ArrayList<String>();

		Calendar today = Calendar.getInstance();
		Calendar futureDay = (Calendar) today.clone();

		// Grab four days worth of tides for the future
		futureDay.add(Calendar.DAY_OF_MONTH, 4);
		// Example: December 30 plus four days is January 3 of the next year, so the window spills
		// into a second year and a second request may be needed.
		boolean crossesYearBoundary = (futureDay.get(Calendar.YEAR) > today.get(Calendar.YEAR));

		DateFormat dateFormatter = GeneralTidesTable.getDateFormatter();

		// The date is formatted with the table's own formatter so the lookup matches how rows are
		// stored; if today already has tides for this location, no request is made for it.
		boolean tidesExistToday = GeneralTidesTable.tideExistsOnDay(mContentResolver, locationName, dateFormatter.format(today.getTime()));
		if (!tidesExistToday)
			requestUrls.add(createRequestUrl(tideIdBase, today));

		if (crossesYearBoundary)
		{
			// Checked only when the window crosses into a new year; the request then starts at
			// futureDay, four days ahead.
			boolean tidesExistNextDay = GeneralTidesTable.tideExistsOnDay(mContentResolver, locationName, dateFormatter.format(futureDay.getTime()));
			if (!tidesExistNextDay)
				requestUrls.add(createRequestUrl(tideIdBase, futureDay));
		}

		// Holds zero, one or two URLs, so a station that is already stored makes no network call.
		return requestUrls;
	}

	/**
	 * Parse the web data provided from the required tideSources
	 * 
	 * @param webDataSources
	 *            Not used
	 * @throws Exception
	 */
	@Override
	public void getAndStoreWebData(Object webDataSources) throws Exception
	{
		// Grab the station ID data
		Map<String, String> tideIdMap = getTideIdMap();

		// Grab the tides from the saved station data
		for (Map.Entry<String, String> entry : tideIdMap.entrySet())
		{
			String stationId = entry.getKey();
			String locationName = entry.getValue();
			List<String> requestUrls = createRequestUrls(stationId, locationName);
			for (String requestUrl : requestUrls)
			{
				
				URL url = new URL(requestUrl);
				InputStream is = null;
				try
				{
					is = url.openStream();
					Map tideMap = null;
					try
					{
						// openXmlFile builds the document from the stream and parseXmlFile returns
						// a map whose values insertOrUpdateTides stores; a SAXParseException
						// leaves tideMap null.
						tideMap = XmlTideParser.parseXmlFile(XmlTideParser.openXmlFile(is), locationName);
					}
					catch (SAXParseException e)
					{
						// Don't crash if the web data goes awry for that
						// location
						Log.w(TAG, "Unable to parse the XML file " + requestUrl + " for location " + locationName + " " + e.getMessage());
					}

					// Nothing is written when parsing failed or produced no entries.
					if (null != tideMap)
					{
						// Translate from map to a list
						if (!tideMap.isEmpty())
						{
							ArrayList tideList = new ArrayList(tideMap.values());
							GeneralTidesTable.insertOrUpdateTides(mContentResolver, tideList);
						}
					}
				}
				catch (FileNotFoundException e)
				{
					// Don't crash if the web data goes awry for that location
					Log.w(TAG, "Unable to find source url " + requestUrl);
				}
				finally
				{
					// Closed in finally so the stream is released whether parsing succeeds or
					// fails; IOExceptions other than FileNotFoundException still leave the method
					// and stop the remaining stations.
					if (null != is)
					{
						is.close();
					}
				}
			}
		}
	}
}
