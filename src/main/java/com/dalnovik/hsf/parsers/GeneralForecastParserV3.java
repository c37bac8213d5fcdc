/*
 * Scrapes the forecast site's home page and each surf-spot page with jsoup, and writes wind,
 * regional swell and per-spot forecasts through the ContentResolver. getAndStoreWebData downloads
 * the home page and hands it to parseDocument, which runs the wind step, then the four regional
 * swell reports, then the spot pages, in that order. The wind and swell steps throw when a table
 * update reports failure, so a refused write stops every later step, while a spot page that fails
 * to download is skipped on its own. parseDay turns one report-day element into a ParsedDay that
 * both the regional and the spot steps store. parseAvailableLocations builds the island-to-spot
 * lists that drive the spot downloads.
 */
package com.dalnovik.hsf.parsers;

import android.content.ContentResolver;

import com.dalnovik.hsf.database.GeneralForecastTable;
import com.dalnovik.hsf.database.LocationsForecastTable;
import com.dalnovik.hsf.database.SnnDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class GeneralForecastParserV3 implements IWebDataParser {
    
    public static final String SNN_URL = "http://www.surfnewsnetwork.com/";
    /**
     * Set once by the constructor and passed to every GeneralForecastTable and
     * LocationsForecastTable call.
     */
    private ContentResolver mContentResolver;

    public GeneralForecastParserV3(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }
    
    /**
     * Order matters: parseWind and parseGeneral throw on a refused write, so parseLocations, which
     * makes one download per spot, runs only after both succeed. Only the first .surfreport
     * element is searched for regional reports.
     */
    private void parseDocument(Document doc) throws Exception {
        parseWind(doc);
        parseGeneral(doc.select(".surfreport").first());
        parseLocations(doc);
    }
    
    /**
     * For each of the four areas, takes the .mainbox that directly follows an .h3_report heading
     * whose text contains the area name (jsoup's :contains ignores case). It then stores one swell
     * row per .reportday inside that box.
     */
    private void parseGeneral(Element surfReport) throws Exception {
        String[] areas = new String[] {"North", "West", "South", "East"};
        for(String a: areas) {
            Element areaElement = surfReport
                    .select(String.format(".h3_report:contains(%s) + .mainbox", a))
                    .first();
            Elements days = areaElement.select(".reportday");
            // Restarts at 0 for every area, so day indexes count page order within one area.
            Integer day = 0;
            for(Element dayElement: days) {
                String rawDay = dayElement.select(".titleday").text();
                ParsedDay pd = parseDay(dayElement, day);
                // Puts the first three characters of the day title in front of the parsed date,
                // e.g. title "Monday" and date "6/12" give "Mon 6/12". A title shorter than three
                // characters makes substring throw.
                String fullDate = String.format("%s %s", rawDay.substring(0, 3), pd.getDate());
                if(!GeneralForecastTable.updateSwellForecast(
                        mContentResolver,
                        a,
                        day,
                        fullDate,
                        pd.getDirection(),
                        pd.getHawscale(),
                        pd.getFacescale(),
                        pd.getTrending(),
                        pd.getConditions())) {
                    // The whole parse stops at the first refused write, and the areas and days
                    // already written stay stored.
                    throw new Exception("Unable to update the database with the swell forecast");
                }
                day++;
            }
        }
    }
    
    /**
     * Takes the first nav element, the first link in it whose href contains the island path, and
     * that link's grandparent as the menu root. Each element child of the root is read as a pair:
     * heading at index 0, spot links at index 1. Headings that match none of the four seeded
     * islands are ignored. Keys are lowercase, e.g. "Big Island" becomes "big island", and all
     * four keys are present even with no links, holding empty lists.
     */
    private static Map<String, List<Location>> parseAvailableLocations(Document doc) {
        Element mainElement = doc.getElementsByTag("nav").get(0);
        Elements possibleRoots = mainElement.getElementsByAttributeValueContaining("href", "https://www.surfnewsnetwork.com/island");
        Node root = possibleRoots.get(0).parentNode().parentNode();
        Map<String, List<Location>> isleMap = new HashMap<String, List<Location>>();
        isleMap.put("Kauai".toLowerCase(), new ArrayList<Location>());
        isleMap.put("Oahu".toLowerCase(), new ArrayList<Location>());
        isleMap.put("Maui".toLowerCase(), new ArrayList<Location>());
        isleMap.put("Big Island".toLowerCase(), new ArrayList<Location>());
        for(Node n: root.childNodes()) {
            // Text nodes between menu entries are skipped here, so only elements are indexed for
            // heading and column.
            if(n instanceof Element) {
                Elements children = ((Element)n).children();
                Element header = children.get(0);
                List<Location> isleLocations = isleMap.get(header.text().toLowerCase());
                if(isleLocations != null) {
                    Element locationColumn = children.get(1);
                    // Every descendant link whose href contains the surf_spot path becomes a
                    // Location, named by its link text.
                    Elements possibilities = locationColumn.getElementsByAttributeValueContaining("href", "https://www.surfnewsnetwork.com/surf_spot/");
                    for(Element possible: possibilities) {
                        String name = possible.text();
                        String url = possible.attr("href");
                        isleLocations.add(new Location(name, url));
                    }
                }
            }
        }
        
        return isleMap;
    }

    /**
     * Lowercases each island name to match the lowercase keys built above, then downloads and
     * stores each listed spot one request at a time.
     */
    private void parseLocations(Document doc) {
        Map<String, List<Location>> locationMap = parseAvailableLocations(doc);
        for(String island: SnnDatabase.getIslands()) {
            for(Location loc: locationMap.get(island.toLowerCase())) {
                // Only IOException is caught, so a failed download skips just that spot, while an
                // exception from parsing the page still propagates.
                try {
                    Document spotDoc = Jsoup.connect(loc.getUrl()).get();
                    parseAndStoreSingleLocation(island, loc.getName(), spotDoc);
                }
                catch(IOException e) {
                    //  In the case of error, we just don't have the forecast :(
                }
            }
        }
    }
    
    /**
     * Reads one wind box per day from the .weathersinble elements inside #weatherbox, numbering
     * them from 0 in page order. The second p holds the raw summary. In the last p, the first own
     * text node holds the speed and the last b holds the direction.
     */
    private void parseWind(Document doc) throws Exception {
        Elements winds = doc.select("#weatherbox .weathersinble");
        Integer dayCount = 0;
        for(Element w: winds) {
            Elements detail = w.select("p");
            String raw = detail.get(1).text().trim();
            Element allWind = detail.last();
            // Lowercasing before the replace removes "MPH" as well as "mph", e.g. " 10-15 MPH"
            // gives "10-15 ", keeping the space because trim ran first.
            String mph = allWind.textNodes().get(0).text().trim().toLowerCase().replace("mph", "");
            String direction = allWind.select("b").last().text().trim();
            
            if(!GeneralForecastTable.updateWindForecast(
                    mContentResolver,
                    dayCount,
                    direction,
                    mph,
                    raw)) {
                // Throwing here makes parseDocument stop before any swell or spot data is written.
                throw new Exception("Unable to update the database with the wind forecast");
            }
            dayCount++;
        }
    }
    
    /**
     * Writes one row per .reportday on a spot page, keyed by island and the spot's link text. The
     * upsert result is not checked, and the stored date has no weekday prefix.
     */
    private void parseAndStoreSingleLocation(String isle, String area, Document doc) {
        Elements days = doc.getElementsByClass("reportday");
        Integer dayCount = 0;
        for(Element element: days) {
            ParsedDay pd = parseDay(element, dayCount);
            LocationsForecastTable.upsertLocationForecast(
                    mContentResolver,
                    isle,
                    area,
                    pd.getDayNum(),
                    pd.getDate(),
                    pd.getDirection(),
                    pd.getHawscale(),
                    pd.getFacescale(),
                    pd.getTrending(),
                    pd.getConditions());
            dayCount++;
        }
    }
    
    /**
     * Reads the own text nodes of the day's first .tidescontent child, or of the day element
     * itself when it has none, keeping the trimmed non-blank strings. They are taken by position:
     * 0 date, 1 direction, 2 hawscale, 3 facescale, 4 trending. Fewer than four strings make get
     * throw IndexOutOfBoundsException.
     */
    private static ParsedDay parseDay(Element element, int dayNum) {
        Elements surfDiv = element.select(".tidescontent");
        Element surfElement;
        if(surfDiv.first() != null) {
            surfElement = surfDiv.first();
        }
        else {
            surfElement = element;
        }
        List<TextNode> textNodes = surfElement.textNodes();
        List<String> useable = new ArrayList<String>();
        for(TextNode n: textNodes) {
            String text = n.text().trim();
            if(text.length() > 0) {
                useable.add(text);
            }
        }
        
        String dayDate = useable.get(0);
        String direction = useable.get(1);
        String hawscale = useable.get(2);
        String facescale = useable.get(3);
        String trending;
        if(useable.size() > 4) {
            String rawTrending = useable.get(4);
            // Any trending text containing NONE is stored as an empty string.
            if(rawTrending.contains("NONE")) {
                trending = "";
            }
            else {
                trending = rawTrending;
            }
        }
        else {
            trending = "";
        }
        String conditions;
        // Eight or more strings give useable[7]; six or seven give useable[5]; five or fewer give
        // "". For example, nine strings yield index 7 and six yield index 5.
        if(useable.size() > 7) {
            conditions = useable.get(7);
        }
        else if(useable.size() > 5) {
            conditions = useable.get(5);
        }
        else {
            conditions = "";
        }
        
        return new ParsedDay(dayNum, dayDate, direction, hawscale, facescale, trending, conditions);
    }
    
    /**
     * Immutable result of parseDay. dayNum is the caller's counter, not parsed text, and toString
     * leaves it out.
     */
    private static final class ParsedDay {
        private final int dayNum;
        private final String date;
        private final String direction;
        private final String hawscale;
        private final String facescale;
        private final String trending;
        private final String conditions;
        
        ParsedDay(int dayNum, String date, String direction, String hawscale, String facescale, String trending, String conditions) {
            this.dayNum = dayNum;
            this.date = date;
            this.direction = direction;
            this.hawscale = hawscale;
            this.facescale = facescale;
            this.trending = trending;
            this.conditions = conditions;
        }

        public int getDayNum() {
            return dayNum;
        }

        public String getDate() {
            return date;
        }

        public String getDirection() {
            return direction;
        }

        public String getHawscale() {
            return hawscale;
        }

        public String getFacescale() {
            return facescale;
        }

        public String getTrending() {
            return trending;
        }

        public String getConditions() {
            return conditions;
        }

        @Override
        public String toString() {
            return "ParsedDay{" +
                    "date='" + date + '\'' +
                    ", direction='" + direction + '\'' +
                    ", hawscale='" + hawscale + '\'' +
                    ", facescale='" + facescale + '\'' +
                    ", trending='" + trending + '\'' +
                    ", conditions='" + conditions + '\'' +
                    '}';
        }
    }

    /**
     * One spot from the navigation menu: its link text and its href, which parseLocations later
     * downloads.
     */
    private static final class Location {
        private final String name;
        private final String url;

        public Location(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }


    /**
     * params is not read; each call fetches the home page from SNN_URL and parses all of it.
     */
    @Override
    public void getAndStoreWebData(Object params) throws Exception {
        Document doc = Jsoup.connect(SNN_URL).get();
        parseDocument(doc);
    }
    
    /**
     * Manual check: fetches the home page and prints the island-to-spot map.
     */
    public static void main(String[] args) throws Exception {
        final Map<String, List<Location>> parsed = parseAvailableLocations(Jsoup.connect("http://www.surfnewsnetwork.com/").get());
        System.out.println(parsed);
        Document d = Jsoup.connect("https://www.surfnewsnetwork.com/surf_spot/sandys/").get();
    }
}
