/*
 * Fetches a JSON list of ads from a fixed endpoint, then downloads the image of the first ad,
 * shows it, and opens the ad's link in a browser when the image is tapped. init builds a
 * DownloadImageTask bound to the inflated image and progress views and hands it to DownloadAdInfo.
 * DownloadAdInfo parses the JSON off the main thread and, in its onPostExecute, starts that image
 * task with the prefixed image URL and the ad's link. The image task is started from that one
 * place only, so it runs at most once per view. Until the image arrives, the progress bar shows
 * and the image stays hidden.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalnovik.hsf.R;
import com.dalnovik.hsf.parsers.AdsParser;
import com.dalnovik.hsf.parsers.TideJsonParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsView extends LinearLayout {
    private Context mContext;
    /**
     * The response must be a JSON array whose objects carry "image", "name" and "link" strings.
     */
    private static final String ADS_JSON_ENDPOINT = "http://news.example/api/iphoneads.json.php";
    /**
     * Joined directly in front of an ad's "image" value, so that value is a path relative to this
     * prefix: "a.png" becomes this prefix followed by "a.png".
     */
    private static final String AD_IMAGE_PREFIX_URL = "http://www.news.example/iphone/images/";

    private AdsParser mAdsParser;

    public AdsView(Context context) {
        super(context);
        init(context);
    }

    //Inflate the view from xml and find the components
    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public void init(Context context) {
        mContext = context;

        mAdsParser = new AdsParser(mContext);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            View main = inflater.inflate(R.layout.view_ads, this);

            ImageView imageView = main.findViewById(R.id.ad_image);
            ProgressBar progressBar = main.findViewById(R.id.ad_loading);

            //Hide the image by default and show the progress bar
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            //Asynchronously setup the DownloadImageTask and then fetch ad information from JSON
            DownloadImageTask imageTask = new DownloadImageTask(imageView, progressBar);
            // The image task is built first so that DownloadAdInfo can start it once the ad list
            // arrives; nothing else starts it.
            new DownloadAdInfo(imageTask).execute(ADS_JSON_ENDPOINT);
        }
    }

    /**
     * Downloads one ad bitmap in the background, then shows it in place of the progress bar and
     * makes it a clickable link.
     */
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private String linkUrl;
        private final ImageView bmImage;
        private final ProgressBar progressBar;

        public DownloadImageTask(ImageView bmImage, ProgressBar progressBar) {
            this.bmImage = bmImage;
            this.progressBar = progressBar;
        }

        /**
         * Takes exactly two arguments: the image URL first and the link URL second. The link is
         * kept in a field because the click listener set up in onPostExecute needs it later.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            //Image URL
            String urlDisplay = urls[0];

            //Link URL
            linkUrl = urls[1];

            Bitmap ad = null;

            // Any failure here (bad URL, network error, unreadable stream) is logged and leaves ad
            // null, and that null still goes on to onPostExecute.
            try {
                InputStream in = new URL(urlDisplay).openStream();
                ad = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return ad;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);

            //Setup the on click listener
            bmImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is parsed and checked on each tap, not once in advance.
                    Uri linkUri = Uri.parse(linkUrl);
                    // Only http and https links open, so a link such as "mailto:x" or one with no
                    // scheme does nothing when tapped.
                    if (!isWebLink(linkUri)) {
                        return;
                    }

                    // A VIEW intent in the BROWSABLE category asks the system for an app, usually
                    // a browser, that can open the web link.
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setData(linkUri);

                    v.getContext().startActivity(i);
                }
            });

            progressBar.setVisibility(View.GONE);
            bmImage.setVisibility(View.VISIBLE);
        }

        /**
         * Compares the scheme without regard to case, so "HTTPS" passes; a null scheme fails.
         */
        private static boolean isWebLink(Uri uri) {
            String scheme = uri.getScheme();
            return scheme != null
                    && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
        }
    }
    /**
     * Loads the ad list from a URL in the background and, when it succeeds, hands the first ad to
     * the waiting image task.
     */
    public static class DownloadAdInfo extends AsyncTask<String, Void, List<AdInformation>> {

        private final DownloadImageTask downloadImageTask;

        public DownloadAdInfo(DownloadImageTask downloadImageTask) {
            this.downloadImageTask = downloadImageTask;
        }

        @Override
        protected List<AdInformation> doInBackground(String... urls) {
            //Get JSON Array of associated information
            List<AdInformation> array = new ArrayList<>();

            try {
                // Only the first argument is read: the endpoint URL.
                JSONArray jArray = TideJsonParser.getJsonArray(urls[0]);

                int count = jArray.length();

                for (int i = 0; i < count; ++i) {
                    JSONObject obj = jArray.getJSONObject(i);

                    AdInformation information = parseJsonObject(obj);
                    // An object missing any of the three keys comes back as null and is skipped,
                    // so one bad entry doesn't drop the rest of the list.
                    if (information != null) {
                        array.add(information);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return array;
        }

        private AdInformation parseJsonObject(JSONObject obj) {
            try {
                return new AdInformation(obj.getString("image"),
                        obj.getString("name"), obj.getString("link"));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<AdInformation> data) {
            // On a null or empty list the image task never starts, so the progress bar keeps
            // showing.
            if (data != null && !data.isEmpty()) {
                //Use the first advertisement
                AdInformation select = data.get(0);

                downloadImageTask.execute(AD_IMAGE_PREFIX_URL + select.getImage(), select.getLink());
            }
        }
    }

    //Storage class for ad information
    public static class AdInformation {
        private String image;
        private String name;
        private String link;

        /**
         * The constructor is private, so only code inside AdsView, through parseJsonObject,
         * creates these.
         */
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
    }
}
