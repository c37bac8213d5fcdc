/*
 * Fetches a surf forecast feed and a surf discussion feed into two private files, and getAllData
 * reads them back into a NoaaGeneralParcel. getAndStoreWebData has to run first. getAllData then
 * picks, for each field, the first item whose title equals one of the KEY_ constants ignoring
 * case, and flattens its description into text. The stored file names match those in
 * NoaaSurfParserV2, so whichever class downloaded last decides what both read. Failures are
 * printed or ignored, which leaves fields null rather than throwing.
 */
package com.dalnovik.hsf.parsers;

import android.content.Context;

import com.dalnovik.hsf.NoaaGeneralParcel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@Deprecated
public class NoaaSurfParser implements IWebDataParser {
    // NOAA Surf Urls
    public static final String NOAA_SURF_FORECAST_URL = "https://www.weather.gov/source/hfo/xml/Surf.xml";
    public static final String NOAA_SURF_DISCUSSION_URL = "https://www.weather.gov/source/hfo/xml/SurfDiscussion.xml";

    // Keys for generating data
    private static final String KEY_HAZARDS = "Hazards";
    private static final String KEY_DISCUSSION = "Collaborative Surf Discussion";
    private static final String KEY_OUTLOOK = "Outlook";
    /**
     * Matched against a whole item title ignoring case, so "forecast" matches but a longer title
     * such as "Forecast for Oahu" does not.
     */
    private static final String KEY_FORECAST = "Forecast";

    // Filenames to store
    private static final String NOAA_SURF_FORECAST_FILE = "simple_surf.xml";
    private static final String NOAA_SURF_DISCUSSION_FILE = "collab_surf.xml";

    private Context mContext;

    public NoaaSurfParser(Context context) {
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


    /**
     * Copies the response unchanged into the private file in 4 KB chunks until read returns -1;
     * MODE_PRIVATE replaces earlier contents, and the file is opened only after the stream, so a
     * failed connection keeps the old file.
     */
    private void getAndStoreWebsiteData(String url, String outFile) {

        try {
            URL website = new URL(url);
            InputStream in = website.openStream();
            FileOutputStream fos = mContext.openFileOutput(outFile, Context.MODE_PRIVATE);

            // read bytes from the input stream and store them
            byte[] buffer = new byte[1024 * 4];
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
     * Returns the "item" elements of the stored file, or null on any failure; getAllData passes
     * that null on, so each field drawn from the file becomes null.
     */
    private NodeList readStoredFile(String outFile) {

        NodeList rv = null;
        FileInputStream fis = null;

        try {
            fis = mContext.openFileInput(outFile);
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(fis));
            // Merges adjacent text nodes, so getTagValue's single first child holds a tag's whole
            // text.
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

    /**
     * One parse of the forecast file supplies hazards, forecast and outlook; the discussion comes
     * from the second file.
     */
    public NoaaGeneralParcel getAllData() {
        NodeList nodeList = readStoredFile(NOAA_SURF_FORECAST_FILE);
        NoaaGeneralParcel data = new NoaaGeneralParcel();
        data.hazardsData = extractItem(KEY_HAZARDS, nodeList);
        data.forecastData = extractItem(KEY_FORECAST, nodeList);
        data.outlookData = extractItem(KEY_OUTLOOK, nodeList);

        // Extract collaborative discussion
        NodeList nodeListDiscussion = readStoredFile(NOAA_SURF_DISCUSSION_FILE);
        data.discussionData = extractItem(KEY_DISCUSSION, nodeListDiscussion);
        return data;
    }

    /**
     * The first item whose title matches wins because of the break, so later items with the same
     * title are ignored; null when nothing matches or the list is null.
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

    /**
     * Joins the text of every node under the first matching tag in document order and drops the
     * element tags themselves, so <description>a<b>bold</b>c</description> gives "aboldc"; an
     * absent or empty tag gives an empty string, not null.
     */
    private String getCollapsedTagValue(String name, Element eElement) {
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

        // A node with children yields its own value, which is null for elements and so adds
        // nothing, followed by its children's text depth-first; a leaf yields its value, or null
        // for an empty element, which callers skip. Recursion depth equals nesting depth.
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
