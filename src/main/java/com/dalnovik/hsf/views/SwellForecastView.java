/*
 * Shows one island side's swell forecast for a single day. setSideData takes a day's data and a
 * scale name, then fills the inflated text views and the trend icon. The height text for the
 * chosen scale also picks a banded background color for the trend icon. setSwellDirection has to
 * run before setSwellTrend, because the trend is appended to the direction already on screen. The
 * trend string is kept in a field so that tapping the icon can show it in a toast.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.hsf.GeneralForecastDayParcel;
import com.dalnovik.hsf.R;

import java.util.Locale;

public class SwellForecastView extends LinearLayout {
    private static final String TAG = "SwellForecastView";

    private GeneralForecastDayParcel.DayDataParcel mData;
    private String mForecastScale;
    private Context mContext;

    private TextView mIslandSide;
    private TextView mSwellDirection;
    private TextView mSwellHeight;
    private TextView mSwellHeightScale;
    private TextView mSwellNotes;
    private TextView mSwellNotesFooter;
    /**
     * Starts empty, so tapping the icon shows no toast until a trend has been set.
     */
    private String mSwellTrendString = new String();
    private ImageView mSwellTrend;

    public SwellForecastView(Context context) {
        super(context);
        init(context);
    }

    public SwellForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    /**
     * Inflates the layout with this view as its parent, so the children attach here, and then
     * looks up each child by id. If the inflater is null, every view field stays null, and
     * setTextViewText returns false for each of them.
     */
    public void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            View root = inflater.inflate(R.layout.view_swell_forecast, this);
            mIslandSide = (TextView) root.findViewById(R.id.island_side);
            mSwellDirection = (TextView) root.findViewById(R.id.swell_direction);
            mSwellHeight = (TextView) root.findViewById(R.id.swell_height);
            mSwellHeightScale = (TextView) root.findViewById(R.id.swell_height_scale);
            mSwellNotes = (TextView) root.findViewById(R.id.swell_notes);
            mSwellNotesFooter = (TextView) root.findViewById(R.id.swell_notes_footer);
            mSwellTrend = (ImageView) root.findViewById(R.id.img_swell_trend);
            // The listener reads mSwellTrendString when the icon is tapped, so it shows whichever
            // trend was set most recently.
            mSwellTrend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSwellTrendString.length()>0) {
                        Toast.makeText(mContext, mSwellTrendString, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * The direction is written before the trend is appended to it. Calling this again therefore
     * replaces the direction first, and the trend ends up appended only once.
     */
    public void setSideData(
            GeneralForecastDayParcel.DayDataParcel theData,
            String scale) {
        mData = theData;
        mForecastScale = scale;

        setIslandSide(mData.side);
        setSwellHeight(mData, mForecastScale);
        setSwellDirection(mData.swellDirection);
        setSwellTrend(mData.swellTrend);
        setSwellNotes(mData.swellNotes);
    }

    /**
     * Bands the leading number: 8 or more gives color10, 6 to 7 gives color8, 4 to 5 gives color6,
     * 2 to 3 gives color4, and anything lower gives colorLow. With no space, indexOf(' ') is -1,
     * so the slice starts at 0: "2-3" gives "2", which maps to color4.
     */
    private int generateColor(String sizeTextToColor)
    {
        int colorLow = 0x7FC3C3C3;
        int color10 = 0x7FFF0000;
        int color8 = 0x7FFF5900;
        int color6 = 0x7FFF9D00;
        int color4 = 0x7FFFCC00;

        int colorToUse = 0xFF;
        String heightText = "0";
        int heightValue = 0;
        // With no dash, or a dash before the space, substring throws, and a slice that is no
        // number does not parse. The value then stays 0, which maps to colorLow.
        try {
            // Take the number between the first space and the dash, e.g. "Surf 4-6"
            heightText = sizeTextToColor.substring(sizeTextToColor.indexOf(' ') + 1, sizeTextToColor.indexOf('-')).trim();
            heightValue = Integer.parseInt(heightText);
        }
        catch (Exception ignoredException) {
        }

        if (heightValue>= 8) {
            colorToUse = color10;
        }
        else if (heightValue>= 6) {
            colorToUse = color8;
        }
        else if (heightValue>= 4) {
            colorToUse = color6;
        }
        else if (heightValue>= 2) {
            colorToUse = color4;
        }
        else {
            colorToUse = colorLow;
        }

        return colorToUse;
    }

    /**
     * The color is painted onto the trend icon's background, so nothing is done when that icon was
     * not found.
     */
    public void setHeightColor(String sizeTextToColor) {
        if (mSwellTrend == null)
        {
            return;
        }

        int colorToUse = generateColor(sizeTextToColor);
        mSwellTrend.setBackgroundColor(colorToUse);
    }

    /**
     * Locale.ENGLISH keeps the upper-casing the same whatever the device locale is.
     */
    public boolean setIslandSide(String islandSide) {
        return setTextViewText(mIslandSide, islandSide.toUpperCase(Locale.ENGLISH));
    }

    public String getIslandSide() {
        return getTextViewText(mIslandSide);
    }

    public boolean setSwellDirection(String swellDirection) {
        return setTextViewText(mSwellDirection, swellDirection);
    }

    public String getSwellDirection() {
        return getTextViewText(mSwellDirection);
    }

    /**
     * The match ignores case, and any other text, including an empty string, gets the holding
     * icon. A null trend returns before the icon or the stored text changes.
     */
    public void setSwellTrend(String trendText) {
        int resourceId;
        if (trendText == null) {
            return;
        }

        mSwellTrendString = trendText;
        if (mSwellTrendString.compareToIgnoreCase("Dropping")==0) {
            resourceId = R.drawable.swell_dropping;
        }
        else if (mSwellTrendString.compareToIgnoreCase("Rising")==0) {
            resourceId = R.drawable.swell_rising;
        }
        else {
            resourceId = R.drawable.swell_holding;
        }
        mSwellTrend.setImageResource(resourceId);

        // An empty trend leaves the direction alone.
        if (trendText.length() > 0)
            setSwellDirection(String.format("%s, %s", getSwellDirection(), trendText));
    }

    public String getSwellTrend() {
        return mSwellTrendString;
    }

    /**
     * Uses the Hawaiian height when the scale equals the scale_hawaiian string ignoring case, and
     * the face height otherwise. The color is worked out from the raw text before it is
     * reformatted. A scale of "face" labels the view "FACE SCALE". The result is whether the
     * height view was found.
     */
    public boolean setSwellHeight(GeneralForecastDayParcel.DayDataParcel theData, String scale) {
        String swellHeight = "";
        String scaleFormatting = "%s SCALE";
        String swellHeightScaleText = String.format(scaleFormatting, scale).toUpperCase(Locale.ENGLISH);

        if (scale.compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian))==0) {
            swellHeight = theData.swellHeightHaw;
        }
        else {
            swellHeight = theData.swellHeightFace;
        }

        setHeightColor(swellHeight);
        String formatting = "%s ft";
        if (swellHeight.trim().compareToIgnoreCase("N/A")!=0) {
            String.format(formatting, "N/A".replaceAll("-", " to ")).toUpperCase(Locale.ENGLISH);
        }

        // Each line ends in " ft" and each dash reads " to ". "4-6\n6-8" becomes "4 to 6 ft\n6 to
        // 8", and the format at the next line adds the final " ft".
        swellHeight = swellHeight.replace("\n", " ft\n").replaceAll("-", " to ");
        swellHeight = String.format(formatting, swellHeight);

        setTextViewText(mSwellHeightScale, swellHeightScaleText);
        return setTextViewText(mSwellHeight, swellHeight);
    }

    public String getSwellHeight() {
        return getTextViewText(mSwellHeight);
    }

    /**
     * For null or blank notes, the notes view and its footer are both hidden and true is returned,
     * while the old text is left in place unseen.
     */
    public boolean setSwellNotes(String swellNotes) {
        if (swellNotes == null)
        {
            mSwellNotes.setVisibility(INVISIBLE);
            mSwellNotesFooter.setVisibility(INVISIBLE);
            return true;
        }
        else if (swellNotes.trim().length()==0)
        {
            mSwellNotes.setVisibility(INVISIBLE);
            mSwellNotesFooter.setVisibility(INVISIBLE);
            return true;
        }
        // Shown again after earlier blank notes hid them
        mSwellNotes.setVisibility(VISIBLE);
        mSwellNotesFooter.setVisibility(VISIBLE);
        return setTextViewText(mSwellNotes, swellNotes);
    }

    public String getSwellNotes() {
        return getTextViewText(mSwellNotes);
    }

    /**
     * Returns false when the view was not found, so callers can tell whether the text was shown.
     */
    private boolean setTextViewText(TextView textView, String newText) {
        if (textView == null) return false;
        textView.setText(newText);
        return true;
    }

    private String getTextViewText(TextView textView) {
        CharSequence seq = null;
        if (textView != null) {
            seq = textView.getText();
        }
        return seq.toString();
    }
}
