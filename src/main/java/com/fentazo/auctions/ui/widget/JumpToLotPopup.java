/*
 * Turns typed text into a lot number. When the text parses, it shows a jump prompt with an arrow;
 * when it does not, it shows a hint without the arrow. The parsed number is kept for callers to
 * read back.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;

public class JumpToLotPopup extends RelativeLayout {
    private int mLotNumber;
    private TextView mTextView;
    private ImageView mArrowImageView;

    public JumpToLotPopup(Context context) {
        this(context, null, 0);
    }

    public JumpToLotPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JumpToLotPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * Integer.valueOf accepts an optional sign but no spaces or decimals: "42" gives "Jump to lot
     * 42", while null, "", " 42" or a value beyond int range falls to the hint. On failure the
     * previous lot number is kept.
     */
    public void parseText(String textParse) {

        try {
            int lotNumber = Integer.valueOf(textParse);
            setLotNumber(lotNumber);

            setText("Jump to lot " + lotNumber);

            setArrowVisible(true);
        } catch (Exception ex) {
            setText("Type a lot number to jump to lot");

            setArrowVisible(false);
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setArrowVisible(boolean visible) {
        mArrowImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public int getLotNumber() {
        return mLotNumber;
    }

    public void setLotNumber(int lotNumber) {
        mLotNumber = lotNumber;
    }

    /**
     * Inflates into this view and starts with the arrow hidden until a number parses.
     */
    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.view_jumptolot_popup, this, true);

        mArrowImageView = (ImageView) v.findViewById(R.id.view_jumptolot_imageview);
        mTextView = (TextView) v.findViewById(R.id.view_jumptolot_textview);

        setArrowVisible(false);
    }
}
