/*
 * Runs the same download-then-read cycle as NoaaSurfParser, but with a different forecast feed, an
 * explicit HTTPS GET and one combined hazards entry. getAndStoreWebData writes the forecast and
 * discussion feeds to private files. getAllData then parses the forecast file once, merges every
 * item whose title contains "hazards" into hazardsData, takes outlookData from the item titled
 * "Discussion" and discussionData from the second file. forecastData is never set here. The file
 * names match NoaaSurfParser's, so both classes read whatever was downloaded last.
 */
package com.dalnovik.hsf.parsers;

import android.content.Context;

import com.dalnovik.hsf.NoaaGeneralParcel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NoaaSurfParserV2 implements IWebDataParser {
    // NOAA Surf Urls
    public static final String NOAA_SURF_FORECAST_URL = "https://www.weather.gov/source/hfo/xml/SurfState.xml";
    public static final String NOAA_SURF_DISCUSSION_URL = "https://www.weather.gov/source/hfo/xml/SurfDiscussion.xml";

    // Keys for generating data
    private static final String KEY_HAZARDS_CONTAINS = "Hazards";
    private static final String KEY_DISCUSSION = "Collaborative Surf Discussion";
    /**
     * Matched exactly, ignoring case, against whole item titles, so outlookData comes from the
     * item titled "Discussion".
     */
    private static final String KEY_OUTLOOK = "Discussion";

    // Filenames to store
    private static final String NOAA_SURF_FORECAST_FILE = "simple_surf.xml";
    private static final String NOAA_SURF_DISCUSSION_FILE = "collab_surf.xml";

    private Context mContext;

    public NoaaSurfParserV2(Context context) {
        mContext = context;
    }

    /**
     * Ignores extraOptions; each download catches its own errors, so the discussion is still
     * fetched when the forecast fails.
     */
    @Override
    public void getAndStoreWebData(Object extraOptions) throws Exception {
        getAndStoreGeneralForecastData();
        getAndStoreDiscussionData();
    }

    public void getAndStoreGeneralForecastData() throws Exception {
        getAndStoreWebsiteData(NOAA_SURF_FORECAST_URL, NOAA_SURF_FORECAST_FILE);
    }

    public void getAndStoreDiscussionData() throws Exception {
        getAndStoreWebsiteData(NOAA_SURF_DISCUSSION_URL, NOAA_SURF_DISCUSSION_FILE);
    }


    private void getAndStoreWebsiteData(String url, String outFile) {

        try {
            // Configure
            URL website = new URL(url);
            // The cast needs an https URL, which both constants are; any exception here is caught
            // below and only printed.
            HttpsURLConnection conn = (HttpsURLConnection) website.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.addRequestProperty("User-Agent", "SurfNewsNetwork-Android/v1.7d");
            // Connect
            conn.connect();
            // Extract stream
            InputStream in = conn.getInputStream();
            // The private file is opened only after the connection yields a stream, so a failed
            // request leaves the earlier stored file untouched; MODE_PRIVATE then replaces its
            // contents.
            FileOutputStream fos = mContext.openFileOutput(outFile, Context.MODE_PRIVATE);

            // read bytes from the input stream and store them
            byte[] buffer = new byte[1024 * 4];
            // Reads in 4 KB chunks until read returns -1 at end of stream.
            int n = in.read(buffer, 0, buffer.length);

            while (n >= 0) {
                fos.write(buffer, 0, n);
                n = in.read(buffer, 0, buffer.length);
            }

            in.close();
            fos.close();
        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
        }
    }

    /**
     * Returns the "item" elements of the stored file, or null on any failure; normalize merges
     * adjacent text nodes so getTagValue's single first child holds a tag's whole text.
     */
    private NodeList readStoredFile(String outFile) {

        NodeList rv = null;
        FileInputStream fis = null;

        try {
            fis = mContext.openFileInput(outFile);
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(fis));
            doc.getDocumentElement().normalize();
            rv = doc.getElementsByTagName("item");
        } catch (Exception e) {
            //Ignore empty returns
        } finally {
            // The stored file is closed whether or not it parsed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return rv;
    }

    public NoaaGeneralParcel getAllData() {
        NodeList nodeList = readStoredFile(NOAA_SURF_FORECAST_FILE);
        NoaaGeneralParcel data = new NoaaGeneralParcel();

        List<NoaaGeneralParcel.ItemData> hazards = extractItems(KEY_HAZARDS_CONTAINS, nodeList);
        // The combined hazards entry is always non-null, unlike outlookData and discussionData,
        // which can be null.
        NoaaGeneralParcel.ItemData item = new NoaaGeneralParcel.ItemData();
        item.title = "Hazards";
        for (NoaaGeneralParcel.ItemData itemCurrent : hazards) {
            // datetime is set before the skip check, so it ends as the pubDate of the last
            // matching item, skipped or not, and stays null only when nothing matched.
            item.datetime = itemCurrent.datetime;
            // An item whose description is exactly this placeholder paragraph, ignoring case and
            // surrounding whitespace, adds no text.
            if (itemCurrent.summary.trim().equalsIgnoreCase("<p>No high surf advisory or warnings.</p>")) {
                continue;
            }
            String title = itemCurrent.title;
            // Only the prefix is removed, so the following space stays: "Hazards for Oahu" becomes
            // " Oahu".
            if (title.startsWith("Hazards for")) {
                title = title.substring("Hazards for".length());
            }
            // The first kept item starts from "" and each adds a bold heading, a line break, its
            // description and a trailing "<br>".
            item.summary = (item.summary == null ? "" : item.summary) + "<strong>" + title + "</strong><br>" + itemCurrent.summary + "<br>";
        }
        // When every item was skipped or none matched, the summary becomes this plain message,
        // without the paragraph tags.
        if (item.summary == null || item.summary.trim().isEmpty()) {
            item.summary = "No high surf advisory or warnings.";
        }

        data.hazardsData = item;
        data.outlookData = extractItem(KEY_OUTLOOK, nodeList);

        // Extract collaborative discussion
        NodeList nodeListDiscussion = readStoredFile(NOAA_SURF_DISCUSSION_FILE);
        data.discussionData = extractItem(KEY_DISCUSSION, nodeListDiscussion);
        return data;
    }

    /**
     * Matches by substring on lower-cased text, so "Hazards" matches "Hazards for Maui" and any
     * other title containing it, keeping all matches in document order; a null list gives an empty
     * list, never null, so the caller's loop just runs zero times.
     */
    private List<NoaaGeneralParcel.ItemData> extractItems(String title, NodeList nodeList) {
        List<NoaaGeneralParcel.ItemData> rv = new ArrayList<>();

        if (nodeList == null) {
            return rv;
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element eElement = (Element) nodeList.item(i);
            String titleTemp = getTagValue("title", eElement);

            if (titleTemp.toLowerCase().contains(title.toLowerCase())) {
                NoaaGeneralParcel.ItemData rvCurrent = new NoaaGeneralParcel.ItemData();
                rvCurrent.title = titleTemp;
                rvCurrent.summary = getCollapsedTagValue("description", eElement);
                rvCurrent.datetime = getTagValue("pubDate", eElement);
                // Choose this entry
                rv.add(rvCurrent);
            }
        }

        return rv;
    }

    /**
     * Keeps the first exact, case-insensitive title match and stops; null when nothing matches or
     * the list is null.
     */
    private NoaaGeneralParcel.ItemData extractItem(String title, NodeList nodeList) {
        NoaaGeneralParcel.ItemData rv = null;

        if (nodeList == null) {
            return null;
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element eElement = (Element) nodeList.item(i);
            String titleTemp = getTagValue("title", eElement);

            if (title.compareToIgnoreCase(titleTemp) == 0) {
                NoaaGeneralParcel.ItemData rvCurrent = new NoaaGeneralParcel.ItemData();
                rvCurrent.title = titleTemp;
                rvCurrent.summary = getCollapsedTagValue("description", eElement);
                rvCurrent.datetime = getTagValue("pubDate", eElement);
                // Choose this entry
                rv = rvCurrent;
                break;
            }
        }
        return rv;
    }

    // Returns the value of the first child of the first matching tag only
    private String getTagValue(String name, Element eElement) {
        // Searches all descendants; null when the tag is absent or empty, or when its first child
        // is an element, whose node value is null.
        Node node = eElement.getElementsByTagName(name).item(0);
        if (node != null && node.hasChildNodes()) {
            NodeList childNodes = node.getChildNodes();

            if (childNodes != null) {
                Node childNode = childNodes.item(0);

                if (childNode != null) {
                    return childNode.getNodeValue();
                }
            }
        }

        return null;
    }

    private String getCollapsedTagValue(String name, Element eElement) {
        // Joins the text of every node under the first matching tag in document order and drops
        // the element tags themselves, so <description>a<b>bold</b>c</description> gives "aboldc";
        // an absent or empty tag gives "" rather than null.
        StringBuilder rv = new StringBuilder();

        NodeList nodeList = eElement.getElementsByTagName(name);
        Node node = nodeList.item(0);
        if (node != null && node.hasChildNodes()) {
            NodeList childNodes = node.getChildNodes();

            if (childNodes != null) {
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);

                    if (childNode != null) {
                        String resultFromChild = recursivelyGenerateString(childNode);
                        if (resultFromChild != null) {
                            rv.append(resultFromChild);
                        }
                    }
                }
            }
        }

        return rv.toString();
    }

    // Warning, very deeply nested xml could cause a stack overflow
    private String recursivelyGenerateString(Node node) {

        // A node with children yields its own value, which is null for elements, followed by its
        // children's text depth-first; a leaf yields its value, or null for an empty element,
        // which callers skip.
        String rv = null;
        if (node.hasChildNodes()) {
            NodeList nodeList = node.getChildNodes();

            StringBuilder resultingString = new StringBuilder();

            String realValue = node.getNodeValue();
            if (realValue != null) {
                resultingString.append(realValue);
            }

            for (int i = 0; i < nodeList.getLength(); i++) {
                String resultFromChild = recursivelyGenerateString(nodeList.item(i));
                if (resultFromChild != null) {
                    resultingString.append(resultFromChild);
                }
            }

            rv = resultingString.toString();
        } else {
            String realValue = node.getNodeValue();
            if (realValue != null) {
                rv = realValue;
            }
        }

        return rv;
    }

}
