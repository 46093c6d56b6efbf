/*
 * getView reuses a row when it can, fills in the card's text and logo, and wires one click
 * listener, made per bind, to both the radio button and the edit link. The listener tells the two
 * apart by view id. The checked index lives only in this adapter, and checking a row re-binds
 * every visible row.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.util.CreditCardImageFactory;

import java.util.Collections;
import java.util.List;

/**
 * One row per credit card with its logo. The radio button checks the row (one at a time; the first
 * card, the default one, starts checked), the edit link selects the card for editing.
 */
public class CreditCardListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CreditCardEntry> mCards;
    private OnCreditCardSelectedListener mListener;
    /**
     * Index of the checked row; it starts at 0, so the first card shows as checked until the user
     * picks another.
     */
    private int mCheckedPosition;

    public CreditCardListAdapter(Context context, List<CreditCardEntry> cards) {
        mContext = context;
        // A null list is treated as empty, so getCount returns 0 and no rows are built.
        mCards = cards != null ? cards : Collections.<CreditCardEntry>emptyList();
    }

    public void setOnCreditCardSelectedListener(OnCreditCardSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mCards.size();
    }

    @Override
    public Object getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old check state and listeners; the lines below overwrite both for
        // the new position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.layout_credit_card_item, parent, false);
        final CreditCardEntry card = mCards.get(position);
        ((TextView) view.findViewById(R.id.card_title)).setText(card.getCardInfo());
        CreditCardImageFactory.setCreditCardImage(card, (ImageView) view.findViewById(R.id.card_image));
        RadioButton checked = (RadioButton) view.findViewById(R.id.card_selected);
        // Set on every bind because a recycled row may carry the check of another position.
        checked.setChecked(position == mCheckedPosition);
        // Made per bind so it captures this row's position and card; the same instance serves both
        // the radio button and the edit link.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.card_selected) {
                    mCheckedPosition = position;
                    // Re-binds the visible rows so only the new position stays checked; checking
                    // row 2 after row 0 leaves just row 2 checked.
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onCreditCardChecked(card);
                    }
                } else if (mListener != null) {
                    mListener.onCreditCardSelected(card);
                }
            }
        };
        checked.setOnClickListener(listener);
        view.findViewById(R.id.card_edit).setOnClickListener(listener);
        return view;
    }

    public interface OnCreditCardSelectedListener {
        void onCreditCardSelected(CreditCardEntry creditCardEntry);

        void onCreditCardChecked(CreditCardEntry creditCardEntry);
    }
}
