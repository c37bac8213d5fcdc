/*
 * Shows the NOAA surf forecast as three sections (hazards, outlook and discussion) plus a link to
 * the forecast page. onCreateView hides every section behind a progress bar. Each onResume starts
 * a LoadNoaaFilesTask that parses the data off the main thread into mData; populateFields then
 * fills the sections, and onPostExecute swaps the progress bar for the section views. The options
 * menu shares the forecast page URL.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnovik.hsf.parsers.NoaaSurfParserV2;
import com.dalnovik.hsf.views.CompressableTextView;

public class NoaaGeneralFragment extends Fragment {

  private final static String NOAA_URL = "https://www.weather.gov/hfo/SRF";
  private final static Uri NOAA_LINK = Uri.parse(NOAA_URL);

  /**
   * Written by the background task and read in onPostExecute; AsyncTask makes the write visible to
   * the main thread before onPostExecute runs.
   */
  private NoaaGeneralParcel mData = null;

  private ProgressBar mProgressBar = null;
  private TextView mHazardsTitle = null;
  private TextView mOutlookTitle = null;
  private TextView mDiscussionTitle = null;

  private CompressableTextView mHazards = null;
  private CompressableTextView mOutlook = null;
  private CompressableTextView mDiscussion = null;
  private TextView mNoaaLink = null;

  public NoaaGeneralFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_noaa_general, null);

    mProgressBar = (ProgressBar) rootView.findViewById(R.id.noaa_progress_bar);
    mHazardsTitle = (TextView) rootView.findViewById(R.id.noaa_hazards_title);
    mOutlookTitle = (TextView) rootView.findViewById(R.id.noaa_outlook_title);
    mDiscussionTitle = (TextView) rootView.findViewById(R.id.noaa_discussion_title);

    mHazards = (CompressableTextView) rootView.findViewById(R.id.noaa_hazards);
    mOutlook = (CompressableTextView) rootView.findViewById(R.id.noaa_outlook);
    mDiscussion = (CompressableTextView) rootView.findViewById(R.id.noaa_discussion);
    mNoaaLink = (TextView) rootView.findViewById(R.id.noaa_link);

    // Everything except the progress bar starts hidden until the first load finishes.
    setViewVisibility(mHazardsTitle, View.GONE);
    setViewVisibility(mOutlookTitle, View.GONE);
    setViewVisibility(mDiscussionTitle, View.GONE);
    setViewVisibility(mHazards, View.GONE);
    setViewVisibility(mOutlook, View.GONE);
    setViewVisibility(mDiscussion, View.GONE);
    setViewVisibility(mNoaaLink, View.GONE);
    setViewVisibility(mProgressBar, View.VISIBLE);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // A new task runs on every resume, so returning to the fragment parses the data again.
    LoadNoaaFilesTask task = new LoadNoaaFilesTask();
    task.execute(getActivity());
  }

  private boolean validateItemData(NoaaGeneralParcel.ItemData data) {
    // A section is filled only when its data and its summary both exist.
    return (data != null && data.summary != null);
  }

  private void populateFields(NoaaGeneralParcel parcel) {
    if (parcel == null)
      return;

    if (validateItemData(parcel.hazardsData) && mHazards != null) {
      // Hazard text is collapsed onto one line by removing every line break.
      mHazards.setText(parcel.hazardsData.summary.replaceAll("\n", "").trim());
      mHazards.setDatetime(parcel.hazardsData.datetime);
    }

    if (validateItemData(parcel.outlookData) && mOutlook != null) {
      // Each line break becomes a blank line, so the outlook lines read as separate paragraphs.
      mOutlook.setText(parcel.outlookData.summary.replaceAll("\n", "\n\n").trim());
      mOutlook.setDatetime(parcel.outlookData.datetime);
    }

    if (validateItemData(parcel.discussionData) && mDiscussion != null) {
      // Blank lines first collapse to single breaks, then every break doubles, so "A\n\nB\nC"
      // becomes "A\n\nB\n\nC".
      String modifiedText = parcel.discussionData.summary.replaceAll("\n\n", "\n").replaceAll("\n", "\n\n").trim();
      // Rejoins the phrase SAME BEACH where the doubling above left a blank line after "SAME ".
      modifiedText = modifiedText.replaceAll("SAME \n\nBEACH", "SAME BEACH");
      mDiscussion.setText(modifiedText);
      mDiscussion.setDatetime(parcel.discussionData.datetime);
    }

    // The link is shown only once a parcel arrives; a null parcel returns earlier and leaves the
    // link hidden.
    mNoaaLink.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, NOAA_LINK);
        startActivity(intent);
      }
    });
    mNoaaLink.setVisibility(View.VISIBLE);
  }

  /**
   * Sharing the URL to the NOAA static surf zone forecast page.
   *
   * @param item is the menu item selected.
   * @return true if the share menu item is handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.share:
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, NOAA_URL);
        startActivity(Intent.createChooser(share, getText(R.string.title_share)));
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setViewVisibility(View view, int visibility) {
    // The null check lets this run before the views exist, or when the layout lacks one of them.
    if (view != null)
      view.setVisibility(visibility);
  }

  /**
   * Task to run the NOAA file parsers and fill in the fragment data.
   */
  private class LoadNoaaFilesTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
      // Exactly one context is expected; any other count skips parsing and leaves mData as it was.
      if (contexts.length != 1)
        return null;

      Context context = contexts[0];
      NoaaSurfParserV2 noaaParser = new NoaaSurfParserV2(context);
      mData = noaaParser.getAllData();

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // The section titles and bodies become visible even when mData is null and populateFields
      // filled nothing.
      populateFields(mData);
      setViewVisibility(mProgressBar, View.GONE);
      setViewVisibility(mHazardsTitle, View.VISIBLE);
      setViewVisibility(mHazards, View.VISIBLE);
      setViewVisibility(mOutlookTitle, View.VISIBLE);
      setViewVisibility(mOutlook, View.VISIBLE);
      setViewVisibility(mDiscussionTitle, View.VISIBLE);
      setViewVisibility(mDiscussion, View.VISIBLE);
    }
  }

}
