/*
 * Shows one buoy's readings. The buoy id from the fragment arguments picks its title and file from
 * the parser's buoy list. Each resume starts a background task that parses that file into mData,
 * and the task's completion fills the content area with value and label views, or with a no-data
 * message. Views start hidden behind a progress bar and are revealed once loading ends. The share
 * menu item sends the buoy's parsed link, or a fixed site address when none was parsed.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnovik.hsf.parsers.NoaaBuoyParser;

import java.util.Locale;
import java.util.Map;

public class BuoyFragment extends Fragment {
    private NoaaBuoyParser.BuoyInfo mData = null;
    private ProgressBar mProgressBar = null;
    private TextView mBuoyTitleTextView = null;
    private TextView mBuoyTimestamp = null;
    private LinearLayout mBuoyContent = null;
    private TextView mBuoyLink = null;
    /**
     * Read from the "buoy" argument; also used as the prefix of the timestamp line.
     */
    private String mBuoyId = null;
    private String mBuoyTitle = null;
    /**
     * Set only when parsed data has a link; until then sharing uses the fixed address.
     */
    private String mShareUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBuoyId = getArguments().getString("buoy");
        // The first matching id wins; with no match the title stays null.
        for (NoaaBuoyParser.BuoyMetaInfo bmi : NoaaBuoyParser.Buoys) {
            if (TextUtils.equals(bmi.id, mBuoyId)) {
                mBuoyTitle = bmi.title;
                break;
            }
        }

        // Needed so onOptionsItemSelected receives the share item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_buoy, null);

        mProgressBar = (ProgressBar) v.findViewById(R.id.buoy_progress_bar);
        mBuoyTitleTextView = (TextView) v.findViewById(R.id.buoy_title);
        mBuoyTimestamp = (TextView) v.findViewById(R.id.buoy_timestamp);
        mBuoyContent = (LinearLayout) v.findViewById(R.id.buoy_content_layout);
        mBuoyLink = (TextView) v.findViewById(R.id.buoy_link);

        mBuoyTitleTextView.setText(mBuoyTitle);

        // Only the progress bar starts visible; onPostExecute reveals the title and content, and
        // populateFields reveals the timestamp and link itself.
        setViewVisibility(mBuoyTitleTextView, View.GONE);
        setViewVisibility(mBuoyTimestamp, View.GONE);
        setViewVisibility(mBuoyContent, View.GONE);
        setViewVisibility(mBuoyLink, View.GONE);
        setViewVisibility(mProgressBar, View.VISIBLE);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task per resume, so returning to the screen reloads the file.
        new LoadNoaaFilesTask().execute(getActivity());
    }

    private class LoadNoaaFilesTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... params) {
            // Expects exactly one Context; any other count leaves mData unchanged.
            if (params.length != 1)
                return null;

            NoaaBuoyParser parser = new NoaaBuoyParser(params[0]);

            // Stays null when no buoy matches, and that null is what getData receives.
            String buoyFile = null;
            for (NoaaBuoyParser.BuoyMetaInfo bmi : NoaaBuoyParser.Buoys) {
                if (TextUtils.equals(bmi.id, mBuoyId)) {
                    buoyFile = bmi.file;
                    break;
                }
            }

            // Written on the background thread and read in onPostExecute on the main thread.
            mData = parser.getData(buoyFile);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A fragment that left its screen while loading has no views to fill.
            if (!isAdded())
                return;

            populateFields(mData);

            setViewVisibility(mProgressBar, View.GONE);
            setViewVisibility(mBuoyTitleTextView, View.VISIBLE);
            setViewVisibility(mBuoyContent, View.VISIBLE);
        }
    }

    private void populateFields(final NoaaBuoyParser.BuoyInfo data) {
        // Converts 10 dp to pixels for the no-data padding; at a display density of 2.0 this gives
        // 20 px.
        final int dpAsPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()));

        if (data != null) {
            // Clearing first keeps repeated resumes from stacking duplicate rows.
            mBuoyContent.removeAllViews();

            for (Map.Entry<String, String> e : data.attributes.entrySet()) {
                LayoutInflater inflater = (LayoutInflater) getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView value = (TextView) inflater.inflate(R.layout.view_buoy_entry_content, null);
                TextView key = (TextView) inflater.inflate(R.layout.view_buoy_entry_label, null);

                value.setText(Html.fromHtml(e.getValue()));
                key.setText(e.getKey().toUpperCase(Locale.ENGLISH));

                // Each attribute adds its value view before its label view, in the map's iteration
                // order.
                mBuoyContent.addView(value);
                mBuoyContent.addView(key);
            }

            // With id X and a parsed timestamp T the line reads "X - T"; without a timestamp it is
            // the id alone.
            String formattedTimestamp = mBuoyId;
            if (data.parsedTimestamp != null) {
                formattedTimestamp = mBuoyId + " - " + data.parsedTimestamp;
            }

            mBuoyTimestamp.setVisibility(View.VISIBLE);
            mBuoyTimestamp.setText(Html.fromHtml(formattedTimestamp));

            if (data.link != null) {
                mShareUrl = data.link;
                // The click opens the link with a view intent built from the captured data.
                mBuoyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.link));
                        startActivity(intent);
                    }
                });
                mBuoyLink.setVisibility(View.VISIBLE);
            }
        } else {
            // On null data the timestamp and link keep whatever visibility they already had.
            mBuoyContent.removeAllViews();
            TextView noData = new TextView(getActivity());
            noData.setTextAppearance(getActivity(), R.style.SectionContent);
            noData.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
            noData.setText("Unable to find information for this buoy. " +
                    "Please try again later.");

            mBuoyContent.addView(noData);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.share) {
            String shareContent = generateShareableString();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            // Shows a chooser titled from resources instead of a single default app.
            startActivity(Intent.createChooser(shareIntent, getText(R.string.title_share)));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected String generateShareableString() {
        // Returns the parsed link once one has been seen, otherwise the fixed service address.
        if (mShareUrl == null) {
            return "http://www.ndbc.noaa.gov/";
        } else {
            return mShareUrl;
        }
    }

    /**
     * Set the visibility of a view to the desired state if it is non-null
     */
    private void setViewVisibility(View v, int visibility) {
        if (v != null)
            v.setVisibility(visibility);
    }
}
