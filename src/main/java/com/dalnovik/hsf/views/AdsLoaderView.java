package com.dalnovik.hsf.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalnovik.hsf.MainApplication;
import com.dalnovik.hsf.R;
import com.dalnovik.hsf.parsers.AdsParser;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows stored ads one at a time and rotates them every five seconds. The view stays GONE unless
 * ads are compiled in, the "EnableAds" preference is on, and an ad with a cached image arrives.
 */
public class AdsLoaderView extends LinearLayout {
    private ImageView imageView;
    private ProgressBar progressBar;
    private Context mContext;
    private Timer updateAdTimer;

    public AdsLoaderView(Context context) {
        super(context);
        init(context);
    }

    //Inflate the view from xml and find the components
    public AdsLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        mContext = context;

        //Hide view by default and show only when ads should be displayed
        setVisibility(GONE);

        // If ads are compiled out or no inflater exists, imageView, progressBar and the timer stay
        // null and nothing is loaded.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Initialize UI
        if (inflater != null && MainApplication.ENABLE_ADS) {
            View main = inflater.inflate(R.layout.view_ads, this);
            imageView = main.findViewById(R.id.ad_image);
            progressBar = main.findViewById(R.id.ad_loading);

            updateAdTimer = new Timer();

            reloadAds();
        }
    }

    //Returns whether or not ads should be shown on the page
    private boolean adsAreEnabled() {
        // This is read on every display, so turning the preference off hides the view at the next
        // rotation tick. A missing key counts as enabled.
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                "SnnReportPreferences", Context.MODE_PRIVATE);

        return (MainApplication.ENABLE_ADS && sharedPref.getBoolean("EnableAds", true));
    }

    //Display the image and the advertisement
    private void setAdImage(Bitmap bitmap) {
        // A null bitmap leaves the view unchanged. The first real image also hides the loading
        // bar.
        if (bitmap != null) {
            if (adsAreEnabled()) {
                progressBar.setVisibility(GONE);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    //Begin async task to load ads
    public void reloadAds() {
        // Loading runs off the UI thread, and onPostExecute restarts the timer on the UI thread.
        new LoadAdsFromStorageTask(this).execute();
    }

    //Apply a new timer to load the set of ads on the page
    public void restartTimer(List<AdsParser.AdInformation> ads) {
        if (updateAdTimer == null) {
            updateAdTimer = new Timer();
        }

        TimerTask updateAdTimerTask = new UpdateAdTimerTask(ads, this, imageView, progressBar);

        // Cancel the old timer and start the new one regardless.
        updateAdTimer.cancel();
        // A cancelled Timer cannot schedule again, so a fresh one is needed. Cancelling first
        // keeps a single rotation running even if reloadAds is called repeatedly.
        updateAdTimer = new Timer();
        // The first ad shows at once (delay 0), then a new one every 5000 ms.
        updateAdTimer.scheduleAtFixedRate(updateAdTimerTask, 0, 1000 * 5);
    }

    /**
     * The timer's thread holds this view and its screen, so the rotation ends when the view leaves
     * its window, as when the screen closes or is recreated.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (updateAdTimer != null) {
            updateAdTimer.cancel();
        }
    }

    /**
     * Runs on the Timer's background thread, so the view change is posted to the UI thread.
     */
    private class UpdateAdTimerTask extends TimerTask {
        private final List<AdsParser.AdInformation> ads;
        private final ProgressBar progressBar;
        private final ImageView imageView;
        private final AdsLoaderView parent;
        private int currentAdIndex;

        //Initialize the current ad index to a random value in the set
        public UpdateAdTimerTask(List<AdsParser.AdInformation> ads, AdsLoaderView parent,
                                 ImageView imageView, ProgressBar progressBar) {
            super();

            this.ads = ads;
            this.parent = parent;
            this.imageView = imageView;
            this.progressBar = progressBar;

            // A random start means the view does not always open on the same ad. With 4 ads the
            // index is 0..3. With a null or empty list it stays 0 and run() does nothing.
            Random randomizer = new Random();
            if (this.ads != null && !this.ads.isEmpty()) {
                currentAdIndex = randomizer.nextInt(this.ads.size());
            }
        }

        //Get the next ad and display it
        @Override
        public void run() {
            if (ads != null && !ads.isEmpty()) {
                // Wrap before reading. Starting at index 2 of 3 ads, the order is 2, 0, 1, 2, ...
                if (currentAdIndex >= ads.size()) {
                    currentAdIndex = 0;
                }

                //Bitmap for the next ad
                final Bitmap nextAd = ads.get(currentAdIndex).getCachedImage();
                currentAdIndex++;

                //Show the image if it exists
                if (nextAd != null) {
                    // An ad without a cached image is skipped for this tick and the current image
                    // stays.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            parent.setAdImage(nextAd);
                        }
                    });
                }
            }
        }
    }

    //Async task to load ads and initialize a new timer
    public class LoadAdsFromStorageTask extends AsyncTask<String, Void, List<AdsParser.AdInformation>> {
        private final AdsLoaderView parent;

        public LoadAdsFromStorageTask(AdsLoaderView parent) {
            super();
            this.parent = parent;
        }

        @Override
        protected List<AdsParser.AdInformation> doInBackground(String... strings) {
            // A null result still reaches restartTimer, and the task then ignores every tick.
            return new AdsParser(parent.getContext()).getAllStoredAds();
        }

        @Override
        protected void onPostExecute(List<AdsParser.AdInformation> ads) {
            parent.restartTimer(ads);
        }
    }
}
