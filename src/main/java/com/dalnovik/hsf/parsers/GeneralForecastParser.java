package com.dalnovik.hsf.parsers;

import android.content.ContentResolver;

import com.dalnovik.hsf.database.GeneralForecastTable;
import com.dalnovik.hsf.database.LocationsTable;
import com.dalnovik.hsf.database.SnnDatabase;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.HasChildFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;

/**
 * Scrapes the front page with htmlparser. One tab holds the swell and wind tables, and four
 * further tabs hold per-island observations. All results are written through GeneralForecastTable
 * and LocationsTable.
 */
public class GeneralForecastParser  implements IWebDataParser {

	public static final String SNN_URL = "http://www.surfnewsnetwork.com/";
	/**
	 * Exact number of "roktabs-tabN" divs the page must contain. storeWebsiteData aborts on any
	 * other count.
	 */
	public static final int SNN_GENERAL_TABLE_COUNT = 7; 
	
	private ContentResolver mContentResolver;
	
	public GeneralForecastParser(ContentResolver contentResolver) {
		mContentResolver = contentResolver;
	}
	
	
	@Override
	public void getAndStoreWebData(Object o) throws Exception {
		
		NodeList allTables = getWebsiteData(SNN_URL);
		storeWebsiteData(allTables);
		
	}
	
	
	/**
	 * Method that connects to the url to load the page and returns all the parsed nodes.
	 * @param url Sample url value: http://www.surfnewsnetwork.com/
	 * @return the parsed nodes of the page
	 * @throws Exception if the page could not be loaded or parsed
	 */
	private NodeList getWebsiteData(String url) throws Exception {
		URL webSrc = new URL(url);
		URLConnection urlConnection = webSrc.openConnection();

		Parser parser = new Parser(urlConnection);
 		// A null filter returns every node of the page.
 		return parser.parse(null);
	}
	
	
	private void storeWebsiteData(NodeList forecastNodes) throws Exception {
		
		if(forecastNodes == null) return;
		
		//filter
		NodeFilter[] tabNameFilters = new NodeFilter[SNN_GENERAL_TABLE_COUNT];
		// The pre-increment makes the ids run from roktabs-tab1 to roktabs-tab7, while the array
		// slot is cnt - 1.
		int cnt = 0;
		while(cnt < SNN_GENERAL_TABLE_COUNT) {
			String id = String.format("roktabs-tab%d", ++cnt);
			tabNameFilters[cnt - 1] = new HasAttributeFilter("class", id);
		}
		OrFilter tabFilter = new OrFilter(tabNameFilters);
		NodeFilter[] filterListDiv = {new NodeClassFilter(Div.class), tabFilter};
		AndFilter masterDivFilter = new AndFilter(filterListDiv);
		
		// Matches are in document order, so elementAt(0) is the first tab. Tabs 6 and 7 only count
		// toward the size check and are never read.
		NodeList forecastDivNodes = forecastNodes.extractAllNodesThatMatch(masterDivFilter, true);
		// A changed tab count aborts before anything is written.
		if(forecastDivNodes.size() != SNN_GENERAL_TABLE_COUNT) {
			String msg = String.format("Unable to grab all %d tables from SNN!", SNN_GENERAL_TABLE_COUNT);
			throw new Exception(msg);
		}
		
		NodeList generalForecastNodeList = forecastDivNodes.elementAt(0).getChildren();
		storeGeneralForecast(generalForecastNodeList);
		
		// tabs 1 to 4 hold the observations of one island each
		NodeList northForecastNodeList = forecastDivNodes.elementAt(1).getChildren();
		storeIslandLocationObservations(northForecastNodeList);
		
		NodeList westForecastNodeList = forecastDivNodes.elementAt(2).getChildren();
		storeIslandLocationObservations(westForecastNodeList);
		
		NodeList southForecastNodeList = forecastDivNodes.elementAt(3).getChildren();
		storeIslandLocationObservations(southForecastNodeList);
		
		NodeList eastForecastNodeList = forecastDivNodes.elementAt(4).getChildren();
		storeIslandLocationObservations(eastForecastNodeList);
	}
	
	
	/**
	 * Takes in the node list that should have the swell table for
	 * all the sides and the wind table. Extracts out only the portion
	 * that deals with swell and wind forecasts. 
	 * @param nl
	 * @throws Exception
	 */
	private void storeGeneralForecast(NodeList nl) throws Exception {
		
		NodeClassFilter tableFilter = new NodeClassFilter(TableTag.class);
		HasAttributeFilter widthFilter = new HasAttributeFilter("width", "100%");
		HasAttributeFilter borderFilter = new HasAttributeFilter("border", "0");
		// Exactly two such tables must be found in the first tab: swell first, then wind.
		AndFilter filter = new AndFilter(new NodeFilter[] { tableFilter, widthFilter, borderFilter });
		
		NodeList forecastPortionNodes = nl.extractAllNodesThatMatch(filter, true);
		
		// 0 is swell data, 1 is wind data
		if(forecastPortionNodes.size() != 2) {
			String msg = "Unable to get the desired table for swell and wind forecast";
			throw new Exception(msg);
		}
		
		// at this point, we get TableTag
		NodeList swellTable = forecastPortionNodes.elementAt(0).getChildren();

		// filter for the rows for a given side only a multiple of 3 should be found
		NodeFilter rowFilter = new NodeClassFilter(TableRow.class);
		// Without the recursive flag, only direct child rows of the swell table are taken.
		NodeList swellNodes = swellTable.extractAllNodesThatMatch(rowFilter);
		
		
		TableTag dayForecastTable = (TableTag) forecastPortionNodes.elementAt(1);
		// Days come from the wind table. Their count caps how many columns are read from both the
		// swell and wind tables.
		ArrayList<String> forecastDays = extractForecastDays(dayForecastTable);
		
		
		// a single pass through represents all the swell forecasts for each day for a given side.
		int index = 0;
		// Each side block starts with three rows, which are stored together. Rows are then skipped
		// until one whose text equals an island side name; index stays on that row, so it opens
		// the next block.
		while(index < swellNodes.size()) {
			
			NodeList swellForecastSingleSideNodes = new NodeList();
			swellForecastSingleSideNodes.add(swellNodes.elementAt(index++));
			swellForecastSingleSideNodes.add(swellNodes.elementAt(index++));
			swellForecastSingleSideNodes.add(swellNodes.elementAt(index++));
			
			storeSingleSideSwellForecast(swellForecastSingleSideNodes, forecastDays);
			
			// make sure that we know when we have all the rows related with one side of the island
			boolean parsedAllRowsForSide = false;
			
			while(!parsedAllRowsForSide && index < swellNodes.size()) {
				String content = extractTextValues(swellNodes.elementAt(index));
				
				for(String s : SnnDatabase.getIslandSides()) {
					if(content.compareToIgnoreCase(s) == 0) {
						parsedAllRowsForSide = true;
						break;
					}
				}
				
				if(!parsedAllRowsForSide) { ++index; }
			}
		}
		
		
		// Grab the wind information stored away in the second table
		NodeList windForecastNodes = forecastPortionNodes.elementAt(1).getChildren();
		//filter for the single row that matters
		windForecastNodes = windForecastNodes.extractAllNodesThatMatch(new NodeClassFilter(TableRow.class));
		// The wind table must have exactly three rows, and only the middle one holds the per-day
		// cells.
		if(windForecastNodes.size() != 3) {
			String msg = "Number of rows found in Wind table is not 3";
			throw new Exception(msg);
		}

		TableRow tableRow2 = (TableRow) windForecastNodes.elementAt(1);
		storeWindForecast(tableRow2.getColumns(), forecastDays);
	}
	
	
	/**
	 * Expects three rows to be passed in related to just one side of the island.
	 * @param rowsForSide
	 * @throws Exception 
	 */
	private void storeSingleSideSwellForecast(NodeList rowsForSide, ArrayList<String> forecastDays) throws Exception {
		
		// This filter matches rows. Row 0 gives the side name and row 1 the per-day cells.
		NodeFilter cellFilter = new NodeClassFilter(TableRow.class);
		
		String side = null;
		try {
			TableRow side1 = (TableRow) rowsForSide.extractAllNodesThatMatch(cellFilter).elementAt(0);
			side = extractIslandSide(side1);
		} catch(Exception e) {
			String errMsg = String.format("Unable to extract side: %s", e.getMessage());
			throw new Exception(errMsg);
		}
		
		// second row has all the day forecasts
		TableRow row2 = (TableRow) rowsForSide.extractAllNodesThatMatch(cellFilter).elementAt(1);
		extractAndStoreAllDaysSwellForecast(row2, side, forecastDays);		
	}
	
	
	private String extractIslandSide(TableRow row1) {
		
		TableColumn firstTdCol = row1.getColumns()[0];
		Div singleDiv = (Div) firstTdCol.getChildren().extractAllNodesThatMatch(new NodeClassFilter(Div.class)).elementAt(0);
		// The side is the first text node of the first div in the first cell of row 0.
		TextNode islandSide = (TextNode) singleDiv.getChildren().extractAllNodesThatMatch(new NodeClassFilter(TextNode.class)).elementAt(0);
		return islandSide.getText();
	}
	
	
	/**
	 * Columns beyond the number of forecast days are ignored. Fewer columns leave the later days
	 * unwritten.
	 */
	private void extractAndStoreAllDaysSwellForecast(TableRow row2, String side, ArrayList<String> forecastDays) throws Exception {
		
		TableColumn[] columns = row2.getColumns();
		int forecastDay = 0;
		
		for(TableColumn tds : columns) {
			if(forecastDay >= forecastDays.size()) { break; }
			
			extractAndStoreSwellForecastForDay(tds, side, forecastDays.get(forecastDay), forecastDay);
			++forecastDay;
		}
	}
	
	
	/**
	 * There are three potential forecast fields and an optional fourth cell if
	 * there is a North shore, high surf advisory note.
	 * @param tds
	 * @param side
	 * @param forecastDay
	 * @param forecastDayIndex
	 * @throws Exception 
	 */
	private void extractAndStoreSwellForecastForDay(TableColumn tds, String side,
			String forecastDay, Integer forecastDayIndex) throws Exception {
		
		// Recursive search, so the nested td cells inside the day's column are found.
		NodeList swellCells = tds.getChildren().extractAllNodesThatMatch(new NodeClassFilter(TableColumn.class), true);
		if(swellCells.size() < 3) {
			String errMsg = "Unable to get correct forecast cell";
			throw new Exception(errMsg);
		}
		
		String window, swellForecast, face, advisories;
		window = swellForecast = face = "";
		advisories = null;
		
		// remove the first field if North Shore is being parsed or five fields are present
		if((swellCells.size() == 4 && side.compareToIgnoreCase("North") == 0) ||
				swellCells.size() == 5) {
			swellCells.remove(0);
		}
		
		window = extractTextValues(swellCells.elementAt(0));
		// Every dash is removed before trimming, e.g. "- 10 -" becomes "10".
		window = window.replace("-", ""); window = window.trim();
		
		// extract out the swell icon from the window cell
		String swellIcon = null;
		NodeList imgNodeList = swellCells.elementAt(0).getChildren().extractAllNodesThatMatch(new NodeClassFilter(ImageTag.class));
		if(imgNodeList.size() != 0) {
			ImageTag img = (ImageTag) swellCells.elementAt(0).getChildren().extractAllNodesThatMatch(new NodeClassFilter(ImageTag.class)).elementAt(0);
			swellIcon = img.getAttribute("alt");
		}
		
		swellForecast = extractTextValues(swellCells.elementAt(1));
		swellForecast = swellForecast.toUpperCase(Locale.ENGLISH);
		// The text is upper-cased first, so the "HAW:" label matches in any case and only the text
		// after it is kept. For example, "haw: 4" becomes "4". The stored value stays upper-case.
		if(swellForecast.contains("HAW:")) {
			int index = swellForecast.indexOf("HAW:") + "HAW:".length();
			swellForecast = swellForecast.substring(index);
			swellForecast = swellForecast.trim();
		}
		// Swell and face default to "N/A" when empty, but the window may be stored as an empty
		// string.
		if(swellForecast.length() == 0) { swellForecast = "N/A"; }
		
		face = extractTextValues(swellCells.elementAt(2));
		face = face.toUpperCase(Locale.ENGLISH);
		if(face.contains("FACE:")) {
			int index = face.indexOf("FACE:") + "FACE:".length();
			face = face.substring(index);
			face = face.trim();
		}
		if(face.length() == 0) { face = "N/A"; }
		
		// all four cells are present
		if(swellCells.size() == 4) {
			advisories = extractTextValues(swellCells.elementAt(3));
		}
		
		// A failed update aborts the whole run, and earlier days stay written.
		boolean update = GeneralForecastTable.updateSwellForecast(mContentResolver, side, forecastDayIndex, forecastDay, window, swellForecast, face, swellIcon, advisories);
		if(!update) {
			String errMsg = "Unable to update the database with the swell forecast";
			throw new Exception(errMsg);
		}
	}

	
	/**
	 * Takes the array of columns and since it knows the days, applies them accordingly. 
	 * Ignored any columns that aren't needed. 
	 * @param tdsArray
	 * @param forecastDays
	 * @throws Exception 
	 */
	private void storeWindForecast(TableColumn[] tdsArray, ArrayList<String> forecastDays) throws Exception {

		int forecastDay = 0;
		
		for(TableColumn tds : tdsArray) {
			if(forecastDay >= forecastDays.size()) { break; }
			
			storeSingleDayWindForecast(tds, forecastDay);
			++forecastDay;

		}
	}
	
	
	private void storeSingleDayWindForecast(TableColumn tds, Integer day) throws Exception {
		
		String dayName = null, dir, gust, wind;
		dir = gust = wind = null;
		
		//each day should have four fields, but some un-needed fields exist
		NodeList cellNodes = tds.getChildren().extractAllNodesThatMatch(new NodeClassFilter(TableColumn.class), true);
		// Only three cells are required: day, wind and direction. The gust stays null when there
		// is no fourth cell.
		if(cellNodes.size() < 3) {
			String errMsg = "Unable to find all four fields of a wind cell";
			throw new Exception(errMsg);
		}
		
		dayName = extractTextValues(cellNodes.elementAt(0));
		wind = extractTextValues(cellNodes.elementAt(1));
		dir = extractTextValues(cellNodes.elementAt(2));
		if(cellNodes.size() >= 4) {
			gust = extractTextValues(cellNodes.elementAt(3));
		}
		
		boolean result = GeneralForecastTable.updateWindForecast(mContentResolver, day, wind, dir, gust);
		if(!result) {
			String msg = "Unable to update the database with the wind forecast";
			throw new Exception(msg);
		}
	}
	
	
	private ArrayList<String> extractForecastDays(TableTag dayForecastTable) throws Exception {
		
		ArrayList<String> daysOfTheWeek = new ArrayList<String>();
		
		// filter for a date cell
		TagNameFilter strongTagFilter = new TagNameFilter("strong");
		NodeClassFilter tableColumnFilter = new NodeClassFilter(TableColumn.class);
		HasChildFilter strongChild = new HasChildFilter(strongTagFilter);
		// Date cells are td elements that contain a <strong> child. With none found the run
		// aborts, because every day index depends on this list.
		AndFilter dateFilter = new AndFilter(tableColumnFilter, strongChild);
		
		NodeList dateNodes = dayForecastTable.getChildren().extractAllNodesThatMatch(dateFilter, true);
		
		if(dateNodes.size() == 0) {
			String msg = "Unable to get the forecast days";
			throw new Exception(msg);
		}
		
		for(Node aDate : dateNodes.toNodeArray()) {
			String dayOfTheWeek = extractTextValues(aDate);
			daysOfTheWeek.add(dayOfTheWeek);
		}
		
		return daysOfTheWeek;
	}
	
	
	/**
	 * Given a node that should be a selected island's forecast data for the given location, it extracts
	 * it and stores into the database. 
	 * @param islandObservations
	 * @throws Exception 
	 */
	private void storeIslandLocationObservations(NodeList islandObservations) throws Exception {

		// filter out initial nodes, not very exact, but will work
		NodeClassFilter tableFilter = new NodeClassFilter(TableTag.class);
		HasAttributeFilter widthFilter = new HasAttributeFilter("width", "100%");
		AndFilter andFilter = new AndFilter(new NodeFilter[] { tableFilter, widthFilter });
		// The first 100%-wide table in the tab is taken, and its h3 gives the island name.
		NodeList islandLocationObservationsList = islandObservations.extractAllNodesThatMatch(andFilter, true);
		
		TableTag tag = (TableTag) islandLocationObservationsList.elementAt(0);
		
		String island = extractIslandLocation(tag);
		
		TableRow[] rowArray = tag.getRows();
		
		//remove the old observations for the current island
		LocationsTable.removeObservationsForIsland(mContentResolver, island);
		
		// the third (index = 2) row being the first set of data rows
		int index = 2;
		while(index < rowArray.length) {
			TableRow thisRow = rowArray[index];
			storeIslandLocationObservation(thisRow, island);
			
			index += 2;
		}
	}
	
	
	/**
	 * Takes in a row that contains a single timed observations for a given location and stores
	 * it into a db.
	 * @param thisRow
	 * @throws Exception 
	 */
	private void storeIslandLocationObservation(TableRow thisRow, String island) throws Exception {
		
		TableColumn[] cells = thisRow.getColumns();
		
		// Rows with fewer than six cells are skipped silently. A seventh cell, when present, is
		// the high-surf advisory.
		if(cells.length < 6) {
			return;
		}
		
		String nodeValue = extractTextValues(cells[0]);
		// Only the part after the last dash is kept, e.g. "6am - 8am" becomes "8am". Text without
		// a dash is kept whole.
		String[] splitTimes = nodeValue.split("-");
		String lastTimeValue = splitTimes[splitTimes.length - 1];
		if(lastTimeValue != null) { lastTimeValue = lastTimeValue.trim(); }
		String time = lastTimeValue;
		
		String swellValue = extractTextValues(cells[1]);
		String swellDirection = swellValue;
		
		String windValue = extractTextValues(cells[2]);
		String wind = windValue;
		
		String tideValue = extractTextValues(cells[3]);
		String tides = tideValue;
		
		String waterValue = extractTextValues(cells[4]);
		String waterQuality = waterValue;
		
		String weatherValue = extractTextValues(cells[5]);
		String weather = weatherValue;
		
		String highSurfValue = null;
		if(cells.length >= 7) {
			highSurfValue = extractTextValues(cells[6]);
		}
		String highSurfAdvisories = highSurfValue;
				
		LocationsTable.insertObservation(mContentResolver, island, time, swellDirection, wind, tides, waterQuality, weather, highSurfAdvisories);
	}
	
	
	private String extractIslandLocation(TableTag tag) {
		
		NodeList children = tag.getChildren();
		TagNameFilter h3Filter = new TagNameFilter("h3");
		NodeList nl = children.extractAllNodesThatMatch(h3Filter, true);
		
		String islandLocation = extractTextValues(nl.elementAt(0));
		return islandLocation;
	}
	
	
	/**
	 * Used to extract all pure text values from a given node and returns, space separated,
	 * all those values.
	 * @param node
	 * @return null if node was null. Otherwise, the space separated values.
	 */
	private String extractTextValues(Node node) {
		
		if(node == null) {
			return null;
		}
		
		// Text nodes are joined with single spaces and trimmed. A node without children gives "".
		String values = new String();
		
		NodeList nodes = node.getChildren();
		if(nodes != null) {
			nodes = nodes.extractAllNodesThatMatch(new NodeClassFilter(TextNode.class), true);
			if (nodes.size() > 0) {
				for (Node n : nodes.toNodeArray()) {
					values += n.getText() + " ";
				}
			}
		}
		
		values = values.trim(); 
		
		return values;
	}
	
}
