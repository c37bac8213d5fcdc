/*
 * Shows a titled block of text that is cut to its first 196 characters plus "..." when the trimmed
 * text is longer than 200 characters, with an icon that swaps between expand and collapse images.
 * The title comes from the sectionTitle XML attribute. setText stores the full text and shows the
 * short form. The click handler then picks its action from the text the TextView currently shows.
 * For example, a 300-character text shows 199 characters with the icon visible, so a tap expands
 * it to 300 characters, and the next tap, seeing 300 characters, collapses it again.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.hsf.R;

public class CompressableTextViewSection extends RelativeLayout {

    private TextView mSectionView;
    private TextView mTextView;
    private TextView mDatetimeView;
    private ImageView mReadMoreImage;
    private String mSectionTitle = "";
    /**
     * 200 is the longest text shown in full; beyond it the short form is 199 characters.
     */
    private final int MAX_TEXT_SIZE = 200;

    /**
     * Holds the whole trimmed text for setText and the two display methods; it stays null until
     * setText succeeds.
     */
    private String fullText;

    public CompressableTextViewSection(Context context) {
        super(context);

        init(context);
    }

    public CompressableTextViewSection(Context context, AttributeSet attrs) {
        super(context, attrs);

		// The section title is null when the attribute is absent. The one-argument constructor
		// keeps "".
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoaaSections, 0, 0);
        mSectionTitle = a.getString(R.styleable.NoaaSections_sectionTitle);
        a.recycle();

        init(context);
    }

    public CompressableTextViewSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoaaSections, 0, 0);
        mSectionTitle = a.getString(R.styleable.NoaaSections_sectionTitle);
        a.recycle();

        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null) {
            View main = inflater.inflate(R.layout.view_compressable_text_section, this);

            mSectionView = main.findViewById(R.id.compressable_title);
            mTextView = main.findViewById(R.id.content_text);
            mReadMoreImage = main.findViewById(R.id.img_see_more);
            mDatetimeView = main.findViewById(R.id.view_datetime);

            // Skipped in the layout editor preview, where the title is not set on the view.
            if (!isInEditMode()) {
                mSectionView.setText(mSectionTitle);
            }

            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text shown is longer than the limit only while expanded, so this branch
                    // collapses; a short form of 199 characters falls through to the next branch.
                    if (getText().length() > MAX_TEXT_SIZE) {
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
     * Returns false and keeps the previous text when the input is null or only whitespace;
     * otherwise it returns whether the text view exists.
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

        if (text.trim().length() > MAX_TEXT_SIZE) {
            // At this point the text is over 200 characters, so cutting it at 196 is always in
            // range.
            text = text.substring(0, 196).concat("...");

            if (mReadMoreImage != null) {
                mReadMoreImage.setImageDrawable(this.getResources().getDrawable(R.drawable.read_more));
                mReadMoreImage.setVisibility(VISIBLE);
            }
        }
        else {
            if (mReadMoreImage != null) {
                mReadMoreImage.setVisibility(GONE);
            }
        }

        return setTextViewText(mTextView, text);
    }

    //Displays truncated text (like preview text)
    private void displayLessText() {
        // Called only while a text longer than 200 characters is shown, so fullText has at least
        // 196 characters here.
        String truncatedText = fullText.substring(0, 196).concat("...");
        setTextViewText(mTextView, truncatedText);

        //Update the compression button
        if (mReadMoreImage != null) {
            mReadMoreImage.setImageDrawable(this.getResources().getDrawable(R.drawable.read_more));
        }
    }

    //Displays complete text
    private void displayMoreText() {
        setTextViewText(mTextView, fullText);

        //Update the compression button
        if (mReadMoreImage != null) {
            mReadMoreImage.setImageDrawable(this.getResources().getDrawable(R.drawable.read_less));
        }
    }

    public String getText() {
        return getTextViewText(mTextView);
    }

    //Safe method to update a text displayed by a TextView, the passed TextView can be null
    //@return true if the view was valid and tried, false otherwise
    private boolean setTextViewText(TextView t, String text) {
        if (t == null) {
            return false;
        }

        t.setText(text);

        return true;
    }

    //Returns the text displayed by a TextView
    private String getTextViewText(TextView t) {
        // Converts the CharSequence to a String, so styled text comes back as plain characters.
        return ((t != null) ? t.getText() : null).toString();
    }
}
