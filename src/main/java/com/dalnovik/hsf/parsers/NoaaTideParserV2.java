/*
 * Fetches yearly tide predictions in XML from NOAA's prediction download service for a fixed set
 * of stations and saves them through GeneralTidesTable. getAndStoreWebData iterates the station
 * map and lets createRequestUrls skip requests whose dates the table already covers. For each
 * remaining URL it opens an HTTPS GET connection and builds the document with
 * XmlTideParser.openXmlFile. XmlTideParserV2 then parses that document. Each non-empty result is
 * written with insertOrUpdateTides; a parse error or FileNotFoundException for one request is
 * logged and the rest continue.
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

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.SAXParseException;

public class NoaaTideParserV2 implements IWebDataParser
{
	private static final String TAG = "NoaaTideParserV2";

	// Define private members
	private ContentResolver mContentResolver;

	public NoaaTideParserV2(ContentResolver contentResolver)
	{
		mContentResolver = contentResolver;
	}

	/**
	 * Builds a new HashMap on each call, mapping station id to the location name used as the key
	 * in the tides table.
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
		// Only the year of startDate is used, so with annual=true the request covers that whole
		// calendar year whatever the month and day.
		String year = String.format("%04d", startDate.get(Calendar.YEAR));
		StringBuffer requestUrl = new StringBuffer();
		requestUrl.append("https://tidesandcurrents.noaa.gov/cgi-bin/predictiondownload.cgi?");
		requestUrl.append("stnid=" + tideIdBase);
		requestUrl.append("&heightAdjustedType=F");
		requestUrl.append("&bdate=" + year);
		// timezone, datum and clock fix the time base, height reference and 12-hour clock of the
		// returned times; type=xml selects the XML form the parser reads.
		requestUrl.append("&timezone=LST");
		requestUrl.append("&datum=MLLW");
		requestUrl.append("&clock=12hour");
		requestUrl.append("&type=xml" );		
		requestUrl.append("&annual=true" );
		
		return requestUrl.toString();
	}

	private List<String> createRequestUrls(String tideIdBase, String locationName)
	{
		List<String> requestUrls = new ArrayList<String>();

		Calendar today = Calendar.getInstance();
		Calendar futureDay = (Calendar) today.clone();

		// Grab four days worth of tides for the future
		futureDay.add(Calendar.DAY_OF_MONTH, 4);
		// Example: December 30 plus four days is January 3 of the next year, so next year's data
		// may be requested too.
		boolean crossesYearBoundary = (futureDay.get(Calendar.YEAR) > today.get(Calendar.YEAR));

		DateFormat dateFormatter = GeneralTidesTable.getDateFormatter();

		// Formatted with the table's formatter so the lookup matches stored rows; if today already
		// has tides for this location, this year's request is skipped.
		boolean tidesExistToday = GeneralTidesTable.tideExistsOnDay(mContentResolver, locationName, dateFormatter.format(today.getTime()));
		if (!tidesExistToday)
			requestUrls.add(createRequestUrl(tideIdBase, today));

		if (crossesYearBoundary)
		{
			// Only reached across a year boundary; createRequestUrl takes just futureDay's year
			// from it, so this fetches the whole next year.
			boolean tidesExistNextDay = GeneralTidesTable.tideExistsOnDay(mContentResolver, locationName, dateFormatter.format(futureDay.getTime()));
			if (!tidesExistNextDay)
				requestUrls.add(createRequestUrl(tideIdBase, futureDay));
		}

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
				// The cast holds because createRequestUrl always builds an https URL.
				HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
				
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.addRequestProperty("User-Agent", "Wavecast-Android/v1.7d");

				// connect is outside the try, so a connection failure leaves getAndStoreWebData
				// and skips the remaining stations.
				urlConnection.connect();
				
				InputStream is = null;
				try
				{
					is = urlConnection.getInputStream();
					Map tideMap = null;
					try
					{
						// openXmlFile turns the stream into a document that parseXmlFile maps to
						// tide values for locationName; a SAXParseException leaves tideMap null.
						tideMap = XmlTideParserV2.parseXmlFile(XmlTideParser.openXmlFile(is), locationName);
					}
					catch (SAXParseException e)
					{
						// Don't crash if the web data goes awry for that
						// location
						Log.w(TAG, "Unable to parse the XML file " + requestUrl + " for location " + locationName + " " + e.getMessage());
					}

					// Nothing is written when parsing failed or returned no entries.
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
					// Closed in finally so the stream is released on success, on a logged failure,
					// or when another exception propagates.
					if (null != is)
					{
						is.close();
					}
				}
			}
		}
	}
}
