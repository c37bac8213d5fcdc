/*
 * Downloads a JSON array of ad descriptions, keeps it in the app's private internal storage, then
 * fetches each listed image and stores it there as a PNG under the image's own name.
 * getAllStoredAds later rebuilds AdInformation objects from the stored JSON and attaches each
 * stored bitmap. getAndStoreWebData, the IWebDataParser entry point, only calls downloadNewAds.
 * File and parse failures are logged and become null results rather than thrown exceptions.
 */
package com.dalnovik.hsf.parsers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsParser implements IWebDataParser {
	
	
	/**
	 * Source of the ad array; each ad's "image" value is appended to AD_IMAGE_PREFIX_URL to form
	 * that image's download address.
	 */
	private static final String ADS_JSON_ENDPOINT = "http://surfnewsnetwork.com/api/iphoneads.json.php";
	private static final String AD_IMAGE_PREFIX_URL = "http://www.surfnewsnetwork.com/iphone/images/";
	
	/**
	 * downloadAndSaveAdJson writes this name and getAllStoredAds reads it, so both sides always
	 * use the same stored file.
	 */
	private static final String JSON_FILENAME = "json_ads.json";
	
	private static final String AD_JSON_PATH = "ads/json/";
	private static final String AD_IMAGES_PATH = "ads/images/";
	
	private static final String TAG = AdsParser.class.getSimpleName();
	
	private Bitmap cachedAd;
	
	/**
	 * Used to open files in the app's private files directory through openFileOutput and
	 * openFileInput.
	 */
	private final Context context;

	
	public AdsParser(Context c) {
		context = c;
	}
	
	
	/**
	 * The JSON is fetched and saved before any image, so the stored file lists every ad even if
	 * some images fail. If the fetch throws, nothing is written and previously stored files stay
	 * as they were.
	 */
	public void downloadNewAds() {
		
		JSONArray ads = downloadAndSaveAdJson(ADS_JSON_ENDPOINT);
		
		if(ads != null) {
			List<AdInformation> adList = parseOutAdInformation(ads);
			
			// A list that did not parse gives null, and then no image is fetched.
			for(int i = 0; adList != null && i < adList.size(); i++) {
				AdInformation adInfo = adList.get(i);
				
				// The image name serves as both URL suffix and local file name; for example
				// "ad1.png" is fetched from the prefix plus "ad1.png" and saved as file "ad1.png",
				// which getAllStoredAds then loads by that name.
				downloadAndSaveImage(AD_IMAGE_PREFIX_URL + adInfo.getImage(), adInfo.getImage());
			}
		}
	}
	
	
	/**
	 * Saves the JSON to the app's internal storage with the given filename.
	 * @param filename
	 * @param json
	 */
	public void saveJson(String filename, JSONArray json) {
		
		String jsonOut = json.toString();
		
		try {
			// MODE_PRIVATE replaces any existing file of that name; an IOException is only
			// printed, so the caller cannot tell the save failed.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(jsonOut.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Retrieves the JSON string from a file and then parses
	 * it into a JSON Object.
	 * @param filename
	 * @return JSONArray set to null if there was an error
	 */
	public JSONArray loadJsonArray(String filename) {
		
		StringBuilder sb = new StringBuilder();
		FileInputStream fis = null;
		
		try {
			fis = context.openFileInput(filename);
			int content;
			
			// saveJson wrote the platform's UTF-8 bytes, so they are read back as UTF-8 text.
			InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
			// Reads one character at a time until read returns -1 at end of stream.
			while ( (content = reader.read()) != -1 ) {
				sb.append((char) content);
			}
			
		} catch (FileNotFoundException fnfe) {
			Log.d(TAG, String.format("Not loading ad since file %s was not found: %s", filename, fnfe.getLocalizedMessage()));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including a missing file, where fis is still null.
			closeStoredFile(fis);
		}
		
		JSONArray jsonArray = null;
		
		try {
			String json = sb.toString();
			// A missing or empty file leaves the builder empty, so the method returns null instead
			// of reporting a parse error.
			if(json != null && json.length() > 0) {
				jsonArray = new JSONArray(json);
			}
		} catch(JSONException e) {
			Log.d(TAG, String.format("Unable to parse out the json from the file %s: %s", filename, e.getLocalizedMessage()));
		}
		
		return jsonArray;
	}
	
	
	public void saveImage(String filename, Bitmap bitmap) {
		
		FileOutputStream outputStream = null;
		
		try {
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.w(TAG, String.format("Unable to open a file to save image %s: %s", filename, e.getLocalizedMessage()));
		}

		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		
		try {
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			Log.w(TAG, String.format("Problem writing the image to file %s: %s", filename, e.getLocalizedMessage()));
		}
		
	}
	
	
	/**
	 * Returns null when the file is missing, and also when BitmapFactory cannot decode its
	 * contents.
	 */
	public Bitmap loadImage(String filename) {
		
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
		
		try {
			fileInputStream = context.openFileInput(filename);
			bitmap = BitmapFactory.decodeStream(fileInputStream);
		} catch (FileNotFoundException e) {
			Log.w(TAG, String.format("Unable to load image %s from internal storage: %s", filename, e.getLocalizedMessage()));
		} finally {
			closeStoredFile(fileInputStream);
		}
		
		return bitmap;
	}
	
	
	/**
	 * Closes a stored file opened for reading; a null stream or a failing close is ignored.
	 */
	private static void closeStoredFile(FileInputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * Any exception from the fetch or the save is logged and turned into null; saveJson runs only
	 * if getJsonArray returned without throwing.
	 */
	public JSONArray downloadAndSaveAdJson(String endpoint) {
		
		try {
			JSONArray ads = TideJsonParser.getJsonArray(endpoint);
			saveJson(JSON_FILENAME, ads);
			return ads;
		} catch (Exception e) {
			Log.e(TAG, String.format("Unable to download and save the JSON for the ads from %s: %s", endpoint, e.getLocalizedMessage()));
			return null;
		}
	}
	
	
	/**
	 * Returns the decoded bitmap after saving it, or null if opening or decoding failed;
	 * downloadNewAds ignores the result.
	 */
	private Bitmap downloadAndSaveImage(String url, String filenameSave) {
		
		Bitmap bitmap = null;
		
		try {
			URL imageUrl = new URL(url);
			InputStream is = imageUrl.openStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.e(TAG, String.format("Error downloading the image %s: %s", url, e.getMessage()));
		}
		
		if(bitmap != null) {
			saveImage(filenameSave, bitmap);
		} else {
			return null;
		}
		
		return bitmap;
	}
	
	
	/**
	 * One ad's image file name, display name and link. The private constructor means instances
	 * come only from parseJsonObject, and cachedImage is filled only by getAllStoredAds.
	 */
	public static class AdInformation {
		
		private String link;
		private String image;
		private String name;
		
		private Bitmap cachedImage;
		
		private AdInformation(String image, String name, String link) {
			this.image = image;
			this.name = name;
			this.link = link;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Bitmap getCachedImage() {
			return cachedImage;
		}

		public void setCachedImage(Bitmap cachedImage) {
			this.cachedImage = cachedImage;
		}
	}
	
	
	/**
	 * A single entry missing a field is skipped, because parseJsonObject returns null for it. Any
	 * other exception, such as a non-object element or a null array, discards the whole list and
	 * returns null. For example, three entries where the second lacks "link" give a list of two.
	 */
	private static List<AdInformation> parseOutAdInformation(JSONArray ads) {
		
		List<AdInformation> adList = new ArrayList<AdInformation>();
		
		try {
			int numAds = ads.length();
			for(int i = 0; i < numAds; i++) {
				JSONObject adObject = ads.getJSONObject(i);
				
				AdInformation adInfo = parseJsonObject(adObject);
				if(adInfo != null) { adList.add(adInfo); }
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.i(TAG, String.format("Problem with reading and parsing the json into ad information: %s", e.getLocalizedMessage()));
			return null;
		}
		
		return adList;
	}
	
	
	/**
	 * Gets all the stored ad objects, parses the JSON, loads the respective stored ad images and then returns those values. 
	 */
	public List<AdInformation> getAllStoredAds() {
		List<AdInformation> adList = new ArrayList<AdInformation>();
		
		JSONArray adsJson = loadJsonArray(JSON_FILENAME);
		
		// With no stored file, loadJsonArray gives null, ads.length() throws inside
		// parseOutAdInformation, and its catch returns null, so callers get null rather than an
		// empty list.
		adList = parseOutAdInformation(adsJson);
		
		if(adList != null) {
    		for(AdInformation info : adList) {
    			// A missing image file yields a null bitmap, so callers must allow getCachedImage
    			// to return null.
    			Bitmap bitmap = loadImage(info.getImage());
    			
    			info.setCachedImage(bitmap);
    		}
		}
		
		return adList;
	}
	
	
	/**
	 * All three keys are required; getString throws JSONException when one is absent, and the ad
	 * is then returned as null.
	 */
	private static AdInformation parseJsonObject(JSONObject adObject) {
		
		AdInformation adInfo = null;
		
		try {
			String image = adObject.getString("image");
			String name = adObject.getString("name");
			String link = adObject.getString("link");
			
			adInfo = new AdInformation(image, name, link);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return adInfo;
	}
	
	
	/**
	 * The argument is ignored.
	 */
	@Override
	public void getAndStoreWebData(Object o) throws Exception {
		downloadNewAds();
	}
	
}
