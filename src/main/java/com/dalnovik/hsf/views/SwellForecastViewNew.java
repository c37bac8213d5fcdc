/*
 * Shows a five-day swell forecast. Day 0 fills the main panel's own views, and days 1 to 4 are
 * passed to four SecondaryDayView children. The main panel shows the height in both scales, the
 * chosen one first, with bold markup, since setTextViewText parses every string as HTML. The
 * banded height color goes to a separate indicator view. The secondary days get inverted trend
 * icons and do not touch the main day's trend text, which the main trend icon's toast shows.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.text.Html;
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

public class SwellForecastViewNew extends LinearLayout {
    private static final String TAG = "SwellForecastViewNew";

    private GeneralForecastDayParcel.DayDataParcel mData;
    private String mForecastScale;
    private Context mContext;

    private TextView mIslandSide;
    private TextView mMainDay;
    private TextView mMainDate;
    private TextView mSwellDirection;
    private TextView mSwellHeight1;
    private TextView mSwellHeight2;
    private TextView mSwellHeightScale;

    private TextView mSwellHeightSuper1;
    private TextView mSwellHeightSuper2;
    private TextView mSwellNotes;
    /**
     * Starts empty, so tapping the main trend icon shows no toast until a trend has been set.
     */
    private String mSwellTrendString = new String();
    private ImageView mSwellTrend;

    private View mColorIndicator;

    private SecondaryDayView mDay2;
    private SecondaryDayView mDay3;
    private SecondaryDayView mDay4;
    private SecondaryDayView mDay5;

    public SwellForecastViewNew(Context context) {
        super(context);
        init(context);
    }

    public SwellForecastViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // Inflated with this view as its parent, so the SecondaryDayView children can be found
            // by id here. If the inflater is null, every view field stays null.
            View root = inflater.inflate(R.layout.view_swell_forecast_new, this);
            mIslandSide = (TextView) root.findViewById(R.id.island_side);
            mMainDay = (TextView) root.findViewById(R.id.island_day);
            mMainDate = (TextView) root.findViewById(R.id.island_date);
            mSwellDirection = (TextView) root.findViewById(R.id.swell_direction);
            mSwellHeight1 = (TextView) root.findViewById(R.id.swell_height_1);
            mSwellHeight2 = (TextView) root.findViewById(R.id.swell_height_2);
            mSwellHeightSuper1 = (TextView) root.findViewById(R.id.swell_height_1_super);
            mSwellHeightSuper2 = (TextView) root.findViewById(R.id.swell_height_2_super);
            mSwellHeightScale = (TextView) root.findViewById(R.id.swell_height_scale);
            mSwellNotes = (TextView) root.findViewById(R.id.swell_notes);
            mColorIndicator = root.findViewById(R.id.main_color_indicator);

            mSwellTrend = (ImageView) root.findViewById(R.id.img_swell_trend);
            mSwellTrend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSwellTrendString.length()>0) {
                        Toast.makeText(mContext, mSwellTrendString, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            mDay2 = (SecondaryDayView) root.findViewById(R.id.snn_day2);
            mDay3 = (SecondaryDayView) root.findViewById(R.id.snn_day3);
            mDay4 = (SecondaryDayView) root.findViewById(R.id.snn_day4);
            mDay5 = (SecondaryDayView) root.findViewById(R.id.snn_day5);

        }
    }
    /**
     * dayAndDate needs at least one space, as setMainDay requires. The direction is written before
     * setSwellTrend appends the trend to it.
     */
    public void setMainData(
            String dayAndDate,
            String scale,
            GeneralForecastDayParcel.DayDataParcel theData) {
        mData = theData;
        mForecastScale = scale;

        setMainDay(dayAndDate);
        setIslandSide(mData.side);
        setSwellHeight(mData, mForecastScale);
        setSwellDirection(mData.swellDirection);
        setSwellTrend(mData.swellTrend);
        setSwellNotes(mData.swellNotes);
    }

    /**
     * Day 0 goes to the main panel, and days 1 to 4 go to mDay2 through mDay5. Any other number is
     * ignored.
     */
    public void setDayData(int dayNumber, String dayAndDate, String scale, GeneralForecastDayParcel.DayDataParcel theData) {
        if (dayNumber == 0) {
            setMainData(dayAndDate, scale, theData);
        }
        else {
            switch (dayNumber) {
                case 1:
                    setDayData(mDay2, dayAndDate, scale, theData);
                    break;
                case 2:
                    setDayData(mDay3, dayAndDate, scale, theData);
                    break;
                case 3:
                    setDayData(mDay4, dayAndDate, scale, theData);
                    break;
                case 4:    setDayData(mDay5, dayAndDate, scale, theData);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * theDate is split on single spaces, and its first two tokens are used, so it needs at least
     * one space, or s[1] does not exist and the access throws. The first token is upper-cased and
     * the second loses its apostrophes.
     */
    private void setDayData(SecondaryDayView dayView, String theDate, String scale, GeneralForecastDayParcel.DayDataParcel theData) {
        String[] s = theDate.split(" ");
        String day = s[0];
        String date = s[1];

        String justDay = day.toUpperCase(Locale.ENGLISH);
        String justDate = date.replaceAll("'","");

        String chosenHeight = "";
        String otherHeight = "";

        // chosenHeight holds the height in the chosen scale and otherHeight the one in the other
        // scale.
        if (scale.compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian))==0) {
            chosenHeight = theData.swellHeightHaw;
            otherHeight = theData.swellHeightFace;
        }
        else {
            chosenHeight = theData.swellHeightFace;
            otherHeight = theData.swellHeightHaw;
        }

        // Newlines are removed and dashes read " to ", so "4-6" becomes "4 TO 6 FT"… more
        // precisely, "4 to 6 FT".
        String scaleText = chosenHeight.replace("\n", "");
        scaleText = scaleText.replaceAll("-", " to ");
        scaleText = String.format("%s FT", scaleText);
        String altScale = otherHeight.replace("\n", "");
        altScale = altScale.replaceAll("-", " to ");
        altScale = String.format("%s FT", altScale);

        // Trimmed without a null check, so swellNotes must be non-null for the secondary days,
        // unlike the main panel's setSwellNotes.
        String notes = theData.swellNotes.trim();

        // The color comes from the raw chosen height, before any reformatting, in the same way as
        // on the main panel.
        dayView.SetValues(
                generateColor(chosenHeight),
                justDay,
                justDate,
                scaleText,
                notes,
                getResourceIdForTrend(theData.swellTrend));
    }

    /**
     * Same banding as in SwellForecastView: "Surf 4-6" gives 4, which maps to color6. A missing or
     * misplaced dash, or a slice that is no number, falls back to 0, which maps to colorLow.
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
     * Splits the text like the secondary days do and needs a space too. The upper-cased first
     * token goes to the day view, and the second token, without apostrophes, goes to the date
     * view.
     */
    public void setMainDay(String theDate) {
        String[] s = theDate.split(" ");
        String day = s[0];
        String date = s[1];

        String justDay = day.toUpperCase(Locale.ENGLISH);
        String justDate = date.replaceAll("'","");

        setTextViewText(mMainDay, justDay);
        setTextViewText(mMainDate, justDate);
    }
    /**
     * Paints the banded color onto the separate indicator view rather than onto the trend icon.
     */
    public void setHeightColor(String sizeTextToColor) {
        if (mSwellTrend == null)
        {
            return;
        }

        int colorToUse = generateColor(sizeTextToColor);

        mColorIndicator.setBackgroundColor(colorToUse);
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
     * Only the icon is chosen here, so the secondary days leave the main day's trend text, which
     * the main trend icon's toast shows, alone. A null trend returns the holding icon.
     */
    public int getResourceIdForTrend(String trendText) {
        int resourceId = R.drawable.swell_holding_inverted;
        if (trendText == null) {
            return resourceId;
        }

        if (trendText.compareToIgnoreCase("Dropping")==0) {
            resourceId = R.drawable.swell_dropping_inverted;
        }
        else if (trendText.compareToIgnoreCase("Rising")==0) {
            resourceId = R.drawable.swell_rising_inverted;
        }
        else {
            resourceId = R.drawable.swell_holding_inverted;
        }

        return resourceId;
    }
    /**
     * Appends ", <trend>" to the displayed direction, so it must follow setSwellDirection. A null
     * trend leaves the stored trend text alone, and a null or empty one leaves the direction alone.
     */
    public void setSwellTrend(String trendText) {
        int resourceId = getResourceIdForTrend(trendText);
        mSwellTrend.setImageResource(resourceId);

        if (trendText != null) {
            mSwellTrendString = trendText;
            if (trendText.length() > 0)
                setSwellDirection(String.format("%s, %s", getSwellDirection(), trendText));
        }
    }

    public String getSwellTrend() {
        return mSwellTrendString;
    }

    /**
     * The chosen scale fills the first height view and its label, and the other scale fills the
     * second. Both branches overwrite the initial values. With a face scale, face "4-6" and
     * Hawaiian "2-3", the first label reads "FT (FACE)", the first view gets "<b>4</b> to
     * <b>6</b>", and the second gets "<b>2</b> to <b>3</b>". It always returns true, even when
     * views are missing.
     */
    public boolean setSwellHeight(GeneralForecastDayParcel.DayDataParcel theData, String scale) {
        String chosenHeight = "";
        String otherHeight = "HAW";
        String chosenTitle = "FACE";
        String otherTitle = "HAW";

        String scaleFormatting = "%s SCALE";
        String swellHeightScaleText = String.format(scaleFormatting, scale).toUpperCase(Locale.ENGLISH);

        if (scale.compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian))==0) {
            chosenHeight = theData.swellHeightHaw;
            otherHeight = theData.swellHeightFace;
            chosenTitle = "HAW";
            otherTitle = "FACE";
        }
        else {
            chosenHeight = theData.swellHeightFace;
            otherHeight = theData.swellHeightHaw;
            chosenTitle = "FACE";
            otherTitle = "HAW";
        }

        setHeightColor(chosenHeight);
        String formatting = "FT (%s)";
        String chosenSuffix = String.format(formatting, chosenTitle).toUpperCase(Locale.ENGLISH);
        String otherSuffix = String.format(formatting, otherTitle).toUpperCase(Locale.ENGLISH);

        formatting = "<b>%s</b>";

        setTextViewText(mSwellHeightScale, swellHeightScaleText);
        setTextViewText(mSwellHeightSuper1, chosenSuffix);
        setTextViewText(mSwellHeightSuper2, otherSuffix);

        // Line breaks become HTML ones, since the text is parsed as HTML.
        chosenHeight = chosenHeight.replace("\n", "<br>");
        // Closing the bold before " to " and reopening it after keeps only the numbers bold.
        chosenHeight = chosenHeight.replaceAll("-", "</b> to <b>");
        chosenHeight = String.format(formatting, chosenHeight);
        setTextViewText(mSwellHeight1, chosenHeight);

        otherHeight = otherHeight.replace("\n", "<br>");
        otherHeight = otherHeight.replaceAll("-", "</b> to <b>");
        otherHeight = String.format(formatting, otherHeight);

        setTextViewText(mSwellHeight2, otherHeight);

        return true;
    }

    public String getSwellHeight() {
        return getTextViewText(mSwellHeight1);
    }

    /**
     * Null or blank notes hide only the notes view and return true, while the old text is left in
     * place.
     */
    public boolean setSwellNotes(String swellNotes) {
        if (swellNotes == null)
        {
            mSwellNotes.setVisibility(INVISIBLE);
            return true;
        }
        else if (swellNotes.trim().length()==0)
        {
            mSwellNotes.setVisibility(INVISIBLE);
            return true;
        }
        // Shown again after earlier blank notes hid it
        mSwellNotes.setVisibility(VISIBLE);
        return setTextViewText(mSwellNotes, swellNotes);
    }

    public String getSwellNotes() {
        return getTextViewText(mSwellNotes);
    }

    /**
     * Every string goes through Html.fromHtml, so plain text that contains '<' or '&' is read as
     * markup. SPANNABLE keeps the parsed styling editable in the view.
     */
    private boolean setTextViewText(TextView textView, String newText) {
        if (textView == null) return false;
        textView.setText(Html.fromHtml(newText), TextView.BufferType.SPANNABLE);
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
