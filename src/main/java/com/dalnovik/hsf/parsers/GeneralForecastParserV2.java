/*
 * Scrapes the forecast page with Jsoup and writes three kinds of data through GeneralForecastTable
 * and LocationsTable: per-day wind, per-side per-day swell, and per-island observations.
 * parseDocument runs wind, then the general swell report, then locations, all against one fetched
 * Document. Values are picked by position from lists of non-blank direct text nodes, so the page's
 * element order decides which field each string fills. A failed swell or wind database update
 * throws, and later steps are then skipped.
 */
package com.dalnovik.hsf.parsers;

import android.content.ContentResolver;

import com.dalnovik.hsf.database.GeneralForecastTable;
import com.dalnovik.hsf.database.LocationsTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Updated method for how to get the SNN data.
 * No longer uses htmlparser Java library and instead utilizes JSoup
 *
 */
public class GeneralForecastParserV2 implements IWebDataParser {

    public static final String SNN_URL = "http://www.surfnewsnetwork.com/";

    private ContentResolver mContentResolver;

    public GeneralForecastParserV2(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }


    @Override
    public void getAndStoreWebData(Object o) throws Exception {

        // Fetches and parses the page in one call; network errors propagate to the caller.
        Document document = Jsoup.connect(SNN_URL).get();
        this.parseDocument(document);
    }

    /**
     * Wind comes first, so an exception there leaves swell and observation data untouched.
     */
    private void parseDocument(Document document) throws Exception {
        // Document is the entire page
        // parse wind forecast
        this.parseWind(document);
        // parse general surf report
        Element div = document.select(".surfreport").first();
        this.parseGeneral(div);
        //parse each location
        this.parseLocations(document);
    }

    private void parseGeneral(Element surfreport) throws Exception {
        // select general reports for North, West, South, East
        List<String> sideList = new ArrayList<String>();
        sideList.add("North");
        sideList.add("West");
        sideList.add("South");
        sideList.add("East");

        for(String side : sideList) {
            // Matches the .mainbox that immediately follows an .h3_report heading whose text
            // contains the side name. Jsoup's :contains is case-insensitive and matches
            // substrings, so any heading containing "North" qualifies.
            Elements data = surfreport.select(".h3_report:contains(" + side + ") + .mainbox");
            Element sideData = data.first();
            // select daily reports
            Elements dailyReports = sideData.select(".reportday");
            // Counts days within one side and restarts at 0 for each side, so the first day block
            // stored for every side gets index 0.
            Integer forecastIndex = 0;
            for(Element report : dailyReports) {
                String title = report.select(".titleday").text();
                Elements tableData = report.select(".tidescontent");
                // When a .tidescontent element exists, its text replaces that of the whole day
                // block.
                if(tableData.first() != null) {
                    report = tableData.first();
                }
                // textNodes returns only direct child text, not text inside nested elements; blank
                // strings are dropped so that positions stay stable.
                List<TextNode> reportTextNodes = report.textNodes();
                List<String> reportData = new ArrayList<String>();
                for(TextNode tn : reportTextNodes) {
                    String text = tn.text().trim();
                    if(text.length() == 0) continue;

                    reportData.add(text);
                }

                // At least four non-blank values are required; with five values the advisory is
                // index 4 and the remark stays "".
                String swellWindow = reportData.get(0);
                String swellHeight = reportData.get(1);
                String swellFace = reportData.get(2);
                String swellIcon = reportData.get(3);
                String swellAdvisory = reportData.size() > 4 ? reportData.get(4) : "";
                String swellRemark = reportData.size() > 5 ? reportData.get(5) : "";
                // Keeps the first three characters, for example "Monday" becomes "Mon"; a title
                // shorter than three characters makes substring throw.
                title = title.substring(0, 3);
                boolean update = GeneralForecastTable.updateSwellForecast(mContentResolver, side, forecastIndex, String.format("%s %s", title, swellWindow), swellHeight, swellFace, swellIcon, swellAdvisory, swellRemark);
                if(!update) {
                    String errMsg = "Unable to update the database with the swell forecast";
                    throw new Exception(errMsg);
                }

                forecastIndex++;
            }
        }
    }

    private void parseLocations(Document document) {
        // Maps the island name stored in the database to the page element id searched for.
        Map<String, String> sideMap = new HashMap<String, String>();
        sideMap.put("Kauai", "kauai");
        sideMap.put("Oahu", "oahu");
        sideMap.put("Maui", "maui");
        sideMap.put("Big Island", "bigisland");
        // HashMap key order is unspecified, so islands are processed in no fixed order; each
        // island is handled on its own.
        Set<String> sides = sideMap.keySet();
        for(String side : sides) {
            // Existing rows for the island are cleared before its new data is selected or read.
            LocationsTable.removeObservationsForIsland(this.mContentResolver, side);
            Elements islandData = document.select(String.format("#%s", sideMap.get(side)));
            Elements weatherData = islandData.first().select(".reportDay");
            for(Element data : weatherData) {
                String time = data.select(".titleday").first().text().trim();
                List<TextNode> textNodes = data.textNodes();
                List<String> weatherNodes = new ArrayList<String>();
                for(TextNode weatherNode : textNodes) {
                    String node = weatherNode.text().trim();
                    // A three-word value whose third word contains "/" is reduced to its first and
                    // third words, for example "NE to 10/15" becomes "NE 10/15". Splitting is on
                    // single spaces, so a doubled space changes the word count.
                    if(node.contains(" ")) {
                        String[] tmpNodes = node.split(" ");
                        if(tmpNodes.length == 3) {
                            if(tmpNodes[2].contains("/")) {
                                node = tmpNodes[0] + " " + tmpNodes[2];
                            }
                        }
                    }
                    if(node.length() == 0) continue;

                    weatherNodes.add(node);
                }

                // Needs at least five non-blank values; the sixth, if present, becomes the
                // advisory icon.
                String swellDirection = weatherNodes.get(0);
                String weather = weatherNodes.get(1);
                String wind = weatherNodes.get(2);
                String tides = weatherNodes.get(3);
                String waterCondition = weatherNodes.get(4);
                String advisoryIcon = weatherNodes.size() > 5 ? weatherNodes.get(5) : "";
                String advisoryNote = "";
                if(weatherNodes.size() > 6) {
                    StringBuilder sb = new StringBuilder();
                    // Values from index 6 onward are joined with no separator, for example "High"
                    // and "Surf" give "HighSurf".
                    for(int i = 6; i < weatherNodes.size(); i++) {
                        sb.append(weatherNodes.get(i));
                    }
                    advisoryNote = sb.toString();
                }
                LocationsTable.insertObservation(this.mContentResolver, side, time, weather, wind, tides, waterCondition, advisoryIcon, advisoryNote);
            }
        }
    }

    private void parseWind(Document document) throws Exception {

        // select the weather divs
        Elements weatherBoxes = document.select("#weatherbox .weathersinble");
        Integer windIndex = 0;
        for(Element weatherBox : weatherBoxes) {
            //foreach weather box
            Elements paragraphs = weatherBox.select("p");
            // Requires at least two paragraphs in each box; the second one supplies the title.
            String windTitle = paragraphs.get(1).text().trim();
            Element windP = paragraphs.last();
            // Uses the first direct text node of the last paragraph, trimmed before lowercasing,
            // so "10-15 MPH" becomes "10-15 " with a trailing space.
            String wind = windP.textNodes().get(0).text().trim().toLowerCase().replace("mph","");
            // The gust is the text of the last bold element in that paragraph; its absence makes
            // last() return null.
            String gust = windP.select("b").last().text().trim();

            boolean update = GeneralForecastTable.updateWindForecast(mContentResolver, windIndex, gust, wind, windTitle);
            if(!update) {
                String errMsg = "Unable to update the database with the wind forecast";
                throw new Exception(errMsg);
            }

            windIndex++;
        }
    }
}
