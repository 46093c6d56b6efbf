package com.fentazo.auctions.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Puts a placeholder row (in the hint colour) before the rows of the wrapped adapter. Position 0
 * is the placeholder, whose item is null; position n is the wrapped adapter's n-1.
 */
public class EmptyItemSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private final SpinnerAdapter mAdapter;
    private final String mPlaceholder;

    public EmptyItemSpinnerAdapter(SpinnerAdapter adapter, String placeholder) {
        mAdapter = adapter;
        mPlaceholder = placeholder;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : mAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, true);
    }

    private View getView(int position, View convertView, ViewGroup parent, boolean dropDown) {
        if (position == 0) {
            TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(dropDown
                    ? android.R.layout.simple_spinner_dropdown_item : android.R.layout.simple_spinner_item, parent, false);
            view.setText(mPlaceholder);
            view.setTextColor(view.getHintTextColors());
            // Marks the placeholder view, so it is never handed to the wrapped adapter for reuse.
            view.setTag(this);
            return view;
        }
        View reuse = convertView != null && convertView.getTag() == this ? null : convertView;
        return dropDown ? mAdapter.getDropDownView(position - 1, reuse, parent) : mAdapter.getView(position - 1, reuse, parent);
    }
}
