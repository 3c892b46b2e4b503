/*
 * Backs a list of delay reasons with one RadioButton per row and a single selectedPosition shared
 * by all rows. A tap on any row stores that row's position and redraws the list, so getView checks
 * only the matching button, and refreshList swaps in new reasons and clears the choice.
 */
package com.dalnetix.providerchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.dalnetix.providerchina.beans.response.DelayReason;

import java.util.List;

/**
 * The delay reasons as a single-choice list.
 */
public class ReasonListAdapter extends BaseAdapter {
    private final Context mContext;
    private List<DelayReason> mList;
    /**
     * An index into mList, so refreshList resets it, because an old index would point at a
     * different reason.
     */
    private int selectedPosition = -1;

    public ReasonListAdapter(Context context, List<DelayReason> list) {
        mContext = context;
        mList = list;
    }

    /** -1 while nothing is chosen. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void refreshList(List<DelayReason> list) {
        mList = list;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DelayReason getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is already a RadioButton; its text, checked state
        // and listener are all reset below, so nothing carries over from the row it showed before.
        RadioButton button = convertView instanceof RadioButton ? (RadioButton) convertView : new RadioButton(mContext);
        button.setText(mList.get(position).getReason());
        button.setChecked(position == selectedPosition);
        // The listener captures this row's position; notifyDataSetChanged then rebinds every
        // visible row, which unchecks the earlier choice.
        button.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
        });
        return button;
    }
}
