package com.dalnovik.hsf.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.hsf.R;

/**
 * Text longer than 200 characters shows collapsed to 199 characters with a read-more icon. Tapping
 * toggles between the collapsed and full text.
 */
public class CompressableTextView extends RelativeLayout {
    private static final int MAX_TEXT_SIZE = 200;
    private TextView mTextView;
    private TextView mDatetimeView;
    private ImageView mReadMoreImage;
    /** True while the full text shows. */
    private boolean mShowingMore = false;

    private String fullText = "N/A";

    public CompressableTextView(Context context) {
        super(context);

        init(context);
    }

	public CompressableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null) {
            View main = inflater.inflate(R.layout.view_compressable_text, this);
            mTextView = main.findViewById(R.id.content_text);
            mReadMoreImage = main.findViewById(R.id.img_see_more);
            mDatetimeView = main.findViewById(R.id.view_datetime);

            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An expanded view collapses. Otherwise it expands, but only if the icon
                    // shows, which means the full text is long. The shown length can't tell the
                    // two apart, since HTML text renders shorter than it is.
                    if(mShowingMore) {
                        displayLessText();
                    }
                    else if (mReadMoreImage.getVisibility() == View.VISIBLE) {
                        displayMoreText();
                    }
                }
            });
        }
    }

    public void setDatetime(String s) {
        setTextViewText(mDatetimeView, s);
    }

    /**
     * Null or blank text returns false and keeps the previous text. Accepted text is stored
     * trimmed.
     */
    public boolean setText(String text) {
        if (text == null) {
            return false;
        }
        else if (text.trim().length() == 0) {
            return false;
        }
        else {
            text = text.trim();
        }

        fullText = text;

        // Text of exactly 200 characters shows in full with no icon.
        if (text.length() > MAX_TEXT_SIZE) {
            if (mReadMoreImage != null) {
                //Sets the drawable image to read more (the plus symbol in the app)
                mReadMoreImage.setImageDrawable(this.getResources().getDrawable(R.drawable.read_more));
                mReadMoreImage.setVisibility(VISIBLE);
            }

            displayLessText();
        }
        else {
            if (mReadMoreImage != null) {
                mReadMoreImage.setVisibility(GONE);
            }

            updateTextDisplay(text);
        }

        return true;
    }

    /**
     * Only these two tags switch to HTML rendering. Any other markup shows as literal text.
     */
    private static boolean shouldRenderAsHtml(String text) {
        return text.contains("<h2>") ||
               text.contains("<p>");
    }

    private void updateTextDisplay(String text) {
        if (shouldRenderAsHtml(text)) {
            setTextAsHtml(text);
        }
        else {
            setTextViewText(mTextView, text);
        }
    }

    @SuppressWarnings("deprecation")
    private void setTextAsHtml(String text) {
        // The flags overload needs API 24. Older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            mTextView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            mTextView.setText(Html.fromHtml(text));
        }
    }

    //Displays truncated text (like preview text) with ellipsis
    private void displayLessText() {
        // The icon is swapped only while it is visible, so short texts keep it hidden.
        updateTextDisplay(getLessText());
        mShowingMore = false;

        //Update the compression button
        if (mReadMoreImage != null && mReadMoreImage.getVisibility() != GONE) {
            mReadMoreImage.setImageDrawable(this.getResources().getDrawable(R.drawable.read_more));
        }
    }

    //Displays complete text
    private void displayMoreText() {
        updateTextDisplay(getMoreText());
        mShowingMore = true;

        //Update the compression button
        if (mReadMoreImage != null && mReadMoreImage.getVisibility() != GONE) {
            mReadMoreImage.setImageDrawable(this.getResources().getDrawable(R.drawable.read_less));
        }
    }

    //Safe method to update a text displayed by a TextView, the passed TextView can be null
    //@return true if the view was valid and tried, false otherwise
    private boolean setTextViewText(TextView t, CharSequence text) {
        if (t == null) {
            return false;
        }

        t.setText(text);

        return true;
    }

    //Gets the complete text, empty if none is set
    private String getMoreText() {
        return (fullText == null) ? "" : fullText;
    }

    //Gets the full set of text if allowed to display fully, otherwise trims with ellipsis
    private String getLessText() {
        if (fullText == null) {
            return "";
        }
        else if (fullText.length() < MAX_TEXT_SIZE) {
            return fullText;
        }
        else {
            // 196 characters plus "..." makes 199, one under MAX_TEXT_SIZE.
            return fullText.substring(0, 196).concat("...");
        }
    }
}
