/*
 * Shows a lot's title and HTML description in a dialog whose window sits at a given y offset from
 * the top of the screen. newInstance copies the title, the description text and the y value into
 * the arguments as plain values; onCreateView builds a padded, scrollable text view from them, and
 * onStart moves the window.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.Utils;

/**
 * Popup with a lot's full description, placed at the screen y of the label that was tapped.
 */
public class LotDescriptionFragment extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_SCREEN_Y = "screenY";

    public static LotDescriptionFragment newInstance(AuctionLotDetailEntry lot, int screenY) {
        LotDescriptionFragment fragment = new LotDescriptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, lot.getTitle());
        args.putString(ARG_DESCRIPTION, lot.getDetails());
        args.putInt(ARG_SCREEN_Y, screenY);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString(ARG_TITLE));
        TextView text = new TextView(getActivity());
        text.setId(R.id.lblDescription);
        // 16 dp is converted to pixels so the padding keeps its size across screen densities.
        int padding = Utils.convertDpToPx(16);
        text.setPadding(padding, padding, padding, padding);
        text.setText(Html.fromHtml(getArguments().getString(ARG_DESCRIPTION)));
        // Tapping anywhere on the text closes the dialog.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(text);
        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // With TOP gravity, y counts down from the top edge, so the window starts at the given
        // screen y; this runs after super.onStart, once the dialog and its window exist.
        params.gravity = Gravity.TOP;
        params.y = getArguments().getInt(ARG_SCREEN_Y);
        getDialog().getWindow().setAttributes(params);
    }
}
