package com.dalnovik.hsf.parsers;

import android.content.ContentResolver;

import com.dalnovik.hsf.TideDayParcel;
import com.dalnovik.hsf.TideParcel;
import com.dalnovik.hsf.database.GeneralTidesTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the list of locations from one endpoint, then fetches each location's tides from a second
 * one. Each location's days are stored in a single insert.
 */
public class TideJsonParser implements IWebDataParser
{
	// Define constants
	private final String SNN_TIDE_URL = "http://www.wavecast.example/api/tides.json.php";
	private final String SNN_TIDE_LOCATION_URL = "http://www.wavecast.example/api/locationtides.json.php?loc=";
	private final String SNN_DATE = "cforecasttidesv2_datetime";
	private final String SNN_HEIGHT_FT = "cforecasttidesv2_ft";
	private final String SNN_HIGH_LOW = "cforecasttidesv2_lh";
	private final String SNN_SUNRISE = "sunrise";
	private final String SNN_SUNSET = "sunset";

	// Define private members
	private ContentResolver mContentResolver;

	// Public methods
	public TideJsonParser(ContentResolver contentResolver)
	{
		mContentResolver = contentResolver;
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
		// Grab the top_level tide information about which sites to grab
		JSONObject jsonObject = getJsonObject(SNN_TIDE_URL);

		// Grab the tide information for each location
		storeTideData(jsonObject);
	}

	/**
	 * The body is read line by line and joined without separators; JSON needs no line breaks
	 * outside strings. Any status other than 200 throws and ends the run. After a caught I/O
	 * error, only the text read so far is parsed.
	 */
	private JSONObject getJsonObject(String url) throws Exception
	{
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		try
		{
			// We got a response
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK)
			{
				// Now grab the data and append it to the json object
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null)
				{
					builder.append(line);
				}
			}
			else
			{
				throw new Exception("Failed to download tides from server!");
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return new JSONObject(builder.toString());
	}

	/**
	 * Same download as getJsonObject, but the body must be a top-level array. It is public and
	 * static, so it can be used without an instance.
	 */
	public static JSONArray getJsonArray(String url) throws Exception
	{
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		try
		{
			// We got a response
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK)
			{
				// Now grab the data and append it to the json object
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null)
				{
					builder.append(line);
				}
			}
			else
			{
				throw new Exception(String.format("Failed to download json from %s", url));
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return new JSONArray(builder.toString());
	}

	private void storeTideData(JSONObject jsonObjectLocations) throws Exception
	{
		// First grab the name of the location
		JSONArray locations = jsonObjectLocations.names();
		for (int i = 0; i < locations.length(); i++)
		{
			// Convert the location name to workable form
			ArrayList<TideDayParcel> tidesList = new ArrayList<TideDayParcel>();
			String locationName = locations.getString(i);
			// Spaces become '+', e.g. "Sandy Beach" is sent as "Sandy+Beach". No other character
			// is encoded.
			String url = SNN_TIDE_LOCATION_URL + locationName.replace(' ', '+');

			// Grab all the tide information for a location
			JSONArray tidesJsonArrays = getJsonArray(url);
			// The response is an array of days, and each day is an array of tide entries. Each
			// inner array becomes one TideDayParcel.
			for (int j = 0; j < tidesJsonArrays.length(); j++)
			{
				TideDayParcel tideDay = new TideDayParcel();
				JSONArray tidesJsonObjects = tidesJsonArrays.getJSONArray(j);
				for (int k = 0; k < tidesJsonObjects.length(); k++)
				{
					JSONObject tidesJsonObject = tidesJsonObjects.getJSONObject(k);
					// Grab the actual tides from here
					String date = tidesJsonObject.getString(SNN_DATE);
					String height = tidesJsonObject.getString(SNN_HEIGHT_FT);
					String highLow = tidesJsonObject.getString(SNN_HIGH_LOW);
					String sunrise = tidesJsonObject.getString(SNN_SUNRISE);
					String sunset = tidesJsonObject.getString(SNN_SUNSET);

					// The conversion from a string to a date
					Date parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date);
					// Format the new date to what we really want
					String day = new SimpleDateFormat("EEE ''MM/d''", Locale.ENGLISH).format(parsedDate);
					// e.g. 14:05:00 becomes "2:05 PM".
					String time = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(parsedDate);

					// Every entry overwrites these fields, so the last entry of the day decides
					// the day's label, sunrise and sunset.
					tideDay.location = locationName;
					tideDay.day = day;
					tideDay.sunrise = sunrise;
					tideDay.sunset = sunset;

					TideParcel tideParcel = new TideParcel();
					tideParcel.height = String.format("%s ft", height);
					tideParcel.time = time;

					// Set the high/low tide
					tideParcel.isHigh = (highLow.compareToIgnoreCase("H") == 0);

					// Add the data to the daily tides
					tideDay.tides.add(tideParcel);
				}
				// Add the parcelable objects to the tideDay array
				tidesList.add(tideDay);
			}

			GeneralTidesTable.insertOrUpdateTides(mContentResolver, tidesList);
		}
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values, 1 = Sunday through 7 = Saturday. Any other number returns
	 * an empty string.
	 */
	public static String GetDayOfWeek(int dayOfWeek)
	{
		String stringDayOfWeek = "";
		switch (dayOfWeek)
		{
			case Calendar.SUNDAY:
				stringDayOfWeek = "Sun";
				break;
			case Calendar.MONDAY:
				stringDayOfWeek = "Mon";
				break;
			case Calendar.TUESDAY:
				stringDayOfWeek = "Tue";
				break;
			case Calendar.WEDNESDAY:
				stringDayOfWeek = "Wed";
				break;
			case Calendar.THURSDAY:
				stringDayOfWeek = "Thu";
				break;
			case Calendar.FRIDAY:
				stringDayOfWeek = "Fri";
				break;
			case Calendar.SATURDAY:
				stringDayOfWeek = "Sat";
				break;
		}
		return stringDayOfWeek;
	}

}
