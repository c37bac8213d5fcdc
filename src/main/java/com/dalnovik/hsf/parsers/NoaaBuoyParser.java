/*
 * Downloads the latest-observation RSS feed of each station in a fixed table into the app's
 * private files, then reads one stored feed back and turns its item description into a BuoyInfo.
 * getAndStoreBuoyData walks Buoys and copies each feed to the file named in that entry's
 * BuoyMetaInfo. getData later takes such a file name, parses it as XML and pulls out the timestamp
 * and key/value attributes. The two halves share nothing but those files, so a download must have
 * run before getData can return anything other than null. Network and parse failures are logged
 * and swallowed rather than thrown.
 */
package com.dalnovik.hsf.parsers;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NoaaBuoyParser implements IWebDataParser {

    private static final String TAG = "NoaaBuoyParser";

    /**
     * One station: its display title, feed address, the name of the private file its feed is
     * stored in, its station id and the region it is grouped under.
     */
    public static class BuoyMetaInfo implements Comparable<BuoyMetaInfo> {
        public BuoyMetaInfo(String title, String url, String file, String id, String location) {
            this.title = title;
            this.url = url;
            this.file = file;
            this.id = id;
            this.location = location;
        }

        public String title;
        public String url;
        public String file;
        public String id;
        public String location;

        /**
         * Orders by title, then by id to break ties; the two "Hilo" entries, ids "51206" and
         * "ILOH1", sort with "51206" first because '5' comes before 'I'.
         */
        @Override
        public int compareTo(BuoyMetaInfo o) {
            int rv = title.compareTo(o.title);
            if (rv != 0) {
                return rv;
            }
            return id.compareTo(o.id);
        }
    }


    /**
     * Result of parsing one stored feed; attributes keeps keys in the order their lines appear in
     * the description, and formattedAttributes holds the same lines joined with "<br>".
     */
    public static class BuoyInfo {
        public String parsedTimestamp;
        public LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        public String formattedAttributes;
        public String link;
        public BuoyMetaInfo metaInfo;
    }

    /**
     * Opens the private files that downloads write and that reads parse.
     */
    private Context mContext;

    /**
     * Each entry's file is both where its feed is written and the name to pass to getData; titles
     * repeat, so id is what tells entries apart.
     */
    public static final BuoyMetaInfo[] Buoys = {
            new BuoyMetaInfo("Western Hawaii - 205 NM SW of Honolulu", "https://www.ndbc.noaa.gov/data/latest_obs/51003.rss", "buoy_51003.xml", "51003", "General"),
            new BuoyMetaInfo("Southeast Hawaii - 205 NM SE of Hilo", "https://www.ndbc.noaa.gov/data/latest_obs/51004.rss", "buoy_51004.xml", "51004", "General"),
            new BuoyMetaInfo("Northern Hawaii 2 - 252 NM NE of Honolulu", "https://www.ndbc.noaa.gov/data/latest_obs/51101.rss", "buoy_51101.xml", "51101", "General"),
            new BuoyMetaInfo("Northwestern Hawaii 2 - 190 NM NW of Kauai", "https://www.ndbc.noaa.gov/data/latest_obs/51100.rss", "buoy_51100.xml", "51100", "General"),
            new BuoyMetaInfo("Waimea Bay (106)", "https://www.ndbc.noaa.gov/data/latest_obs/51201.rss", "51201.xml", "51201", "Oahu"),
            new BuoyMetaInfo("Mokapu Point (098)", "https://www.ndbc.noaa.gov/data/latest_obs/51202.rss", "51202.xml", "51202", "General"),
            new BuoyMetaInfo("Kaumalapau (146)", "https://www.ndbc.noaa.gov/data/latest_obs/51203.rss", "buoy_51203.xml", "51203", "Maui"),
            new BuoyMetaInfo("Pearl Harbor Entrance (233)", "https://www.ndbc.noaa.gov/data/latest_obs/51211.rss", "buoy_51211.xml", "51211", "Oahu"),
            new BuoyMetaInfo("Barbers Point (238)", "https://www.ndbc.noaa.gov/data/latest_obs/51212.rss", "buoy_51212.xml", "51212", "Oahu"),
            new BuoyMetaInfo("Barbers Point #2 (165)", "https://www.ndbc.noaa.gov/data/latest_obs/51204.rss", "buoy_51204.xml", "51204", "Oahu"),
            new BuoyMetaInfo("Pauwela (187)", "https://www.ndbc.noaa.gov/data/latest_obs/51205.rss", "buoy_51205.xml", "51205", "Maui"),
            new BuoyMetaInfo("Hilo", "https://www.ndbc.noaa.gov/data/latest_obs/51206.rss", "buoy_51206.xml", "51206", "Big Island"),
            new BuoyMetaInfo("Kaneohe Bay (198)", "https://www.ndbc.noaa.gov/data/latest_obs/51207.rss", "buoy_51207.xml", "51207", "Oahu"),
            new BuoyMetaInfo("WHOTS - Woods Hole Ocean Time-series", "https://www.ndbc.noaa.gov/data/latest_obs/51wh0.rss", "buoy_51WH0.xml", "51WH0", "General"),

            new BuoyMetaInfo("Hilo", "https://www.ndbc.noaa.gov/data/latest_obs/iloh1.rss", "buoy_ILOH1.xml", "ILOH1", "Big Island"),
            new BuoyMetaInfo("Kahului Bay", "https://www.ndbc.noaa.gov/data/latest_obs/klih1.rss", "buoy_KLIH1.xml", "KLIH1", "Maui"),
            new BuoyMetaInfo("Kawaihae", "https://www.ndbc.noaa.gov/data/latest_obs/kwhh1.rss", "buoy_KWHH1.xml", "KWHH1", "Big Island"),
            new BuoyMetaInfo("Mokuoloe", "https://www.ndbc.noaa.gov/data/latest_obs/mokh1.rss", "buoy_MOKH1.xml", "MOKH1", "Oahu"),
            new BuoyMetaInfo("Nawiliwili", "https://www.ndbc.noaa.gov/data/latest_obs/nwwh1.rss", "buoy_NWWH1.xml", "NWWH1", "Kauai"),
            new BuoyMetaInfo("Hanalei", "https://www.ndbc.noaa.gov/data/latest_obs/51208.rss", "buoy_51208.xml", "51208", "Kauai"),

            new BuoyMetaInfo("Honolulu", "https://www.ndbc.noaa.gov/data/latest_obs/oouh1.rss", "buoy_OOUH1.xml", "OOUH1", "Oahu"),
            new BuoyMetaInfo("Sand Island, Midway Islands", "https://www.ndbc.noaa.gov/data/latest_obs/sndp5.rss", "buoy_SNDP5.xml", "SNDP5", "General"),
    };

    public NoaaBuoyParser(Context context) {
        mContext = context;
    }

    /**
     * Ignores extraOptions and downloads every station's feed.
     */
    @Override
    public void getAndStoreWebData(Object extraOptions) throws Exception {
        getAndStoreBuoyData();
    }

    /**
     * Each download catches its own errors, so a failure for one station is logged and the loop
     * goes on to the next.
     */
    public void getAndStoreBuoyData() throws Exception {
        for (BuoyMetaInfo buoyMetaInfo : Buoys) {
            getAndStoreWebsiteData(buoyMetaInfo.url, buoyMetaInfo.file);
        }
    }


    /**
     * Copies the response bytes unchanged into the private file, which is opened only after the
     * stream is, so a failed connection leaves the earlier stored file as it was; MODE_PRIVATE
     * replaces any earlier contents.
     */
    private void getAndStoreWebsiteData(String url, String outFile) {

        try {
            URL website = new URL(url);
            InputStream in = website.openStream();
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
        } catch (FileNotFoundException e) {
            Log.i(TAG, "Unable to read file, not found: " + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "XML Parsing Exception = " + e);
        }
    }

    /**
     * Parses the stored file and returns its "item" elements, or null when the file is missing or
     * not well-formed XML; the list stays usable after the stream is closed because the whole
     * document is held in memory.
     */
    private NodeList readStoredFile(String outFile) {

        NodeList rv = null;
        FileInputStream fis = null;

        try {
            fis = mContext.openFileInput(outFile);
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(fis));
            // normalize merges adjacent text nodes, so the single first child that getTagValue
            // reads carries the whole text of a tag.
            doc.getDocumentElement().normalize();
            rv = doc.getElementsByTagName("item");
        } catch (Exception e) {
            Log.i(TAG, "Unable to read stored file " + e);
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
     * Returns the last item of the stored feed as a BuoyInfo, or null when the file can't be read
     * or holds no items; outFile is expected to be a BuoyMetaInfo.file value.
     */
    public BuoyInfo getData(String outFile) {

        NodeList nodeList = readStoredFile(outFile);

        return extractInfo(nodeList);
    }

    /**
     * Every item is parsed, but each pass replaces buoyInfo, so the item last in document order is
     * the one returned.
     */
    private BuoyInfo extractInfo(NodeList nodeList) {
        BuoyInfo buoyInfo = null;

        if (nodeList == null) {
            return null;
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element eElement = (Element) nodeList.item(i);
            BuoyInfo buoyInfoCurrent = new BuoyInfo();
            String description = getTagValue("description", eElement);
            // Collapses any whitespace around each line break into a single "\n", so indentation
            // and blank lines don't become empty entries; the next step strips the "<br />" tags
            // that end each line.
            description = description.replaceAll("[\\s]*\\n[\\s]*", "\n");
            description = description.replaceAll("<br />", "");

            description = description.trim();

            // First line holds the timestamp, each following line one "<strong>key:</strong> value" attribute
            String[] appearance = description.split("\\n");
            // The timestamp is the text between the first "<strong>" and "</strong>"; the 8 skips
            // the length of "<strong>".
            buoyInfoCurrent.parsedTimestamp = appearance[0].substring(appearance[0].indexOf("<strong>") + 8, appearance[0].indexOf("</strong>"));
            buoyInfoCurrent.formattedAttributes = "";

            // Index 0 was the timestamp, so attributes start at 1; "<br>" goes between lines but
            // not after the last one.
            for (int k = 1; k < appearance.length; k++) {
                buoyInfoCurrent.formattedAttributes += appearance[k];
                if (k < appearance.length - 1) {
                    buoyInfoCurrent.formattedAttributes += "<br>";
                }

                String entry = appearance[k];
                // The key stops one character before "</strong>" to drop the colon, and the value
                // starts 9 characters on, the length of "</strong>"; "<strong>Wave
                // Height:</strong> 6 ft" gives key "Wave Height" and value "6 ft" after trimming.
                String key = entry.substring(entry.indexOf("<strong>") + 8, entry.indexOf("</strong>") - 1);
                String value = entry.substring(entry.indexOf("</strong>") + 9);

                // A repeated key overwrites the earlier value but keeps its first position in the
                // map.
                buoyInfoCurrent.attributes.put(key.trim(), value.trim());
            }

            buoyInfoCurrent.link = getTagValue("link", eElement);

            // Choose this entry
            buoyInfo = buoyInfoCurrent;
        }
        return buoyInfo;
    }

    // Returns the value of the first child of the first matching tag only
    private String getTagValue(String name, Element eElement) {
        // Searches all descendants, not only direct children; returns null when the tag is absent
        // or empty, and getNodeValue also gives null when the first child is an element rather
        // than text.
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

}
