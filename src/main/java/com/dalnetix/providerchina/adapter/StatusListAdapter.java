/*
 * Lists job statuses as single-choice radio rows and decides which rows may be picked from a
 * current status code set through refreshList. The selection lives in the adapter: a click records
 * the position and the clicked RadioButton and unchecks the one chosen before. getView re-applies
 * the checked state from that position whenever rows are redrawn or recycled. Status "100021" is
 * always enabled. For the others, checkForEnableToUpdateStatus enables only the statuses allowed
 * for the current code and shades disabled rows grey.
 */
package com.dalnetix.providerchina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.beans.response.Status;
import com.dalnetix.providerchina.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class StatusListAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater mInflater;
    /**
     * The given statuses are copied into this list, so later changes to the caller's list do not
     * show until refreshList is called.
     */
    private List<Status> list = new ArrayList<>();
    /**
     * -1 means nothing selected. refreshList does not reset it, so a selected index carries over
     * to a new list.
     */
    private int mSelectedPosition = -1;
    private RadioButton mSelectedRB;
    /**
     * Stays 0 until refreshList sets it, so rows bound before that follow the case 0 rules.
     */
    private int case_status_id;

    public StatusListAdapter(Context context, List<Status> statusList) {
        this.context = context;
        list.clear();
        list.addAll(statusList);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Null until a row is clicked.
     */
    public RadioButton getCheckRadiButton() {
        return mSelectedRB;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public Status getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_update_status, null);
            holder = new ViewHolder();
            holder.radioButton = convertView.findViewById(R.id.status_text);
            holder.parnetLL = convertView.findViewById(R.id.row_update_status_parent_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new listener is set on every bind, so its captured position matches the row this view
        // shows now.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unchecking the earlier button keeps a single row checked. Clicking the row that
                // is already selected leaves it as is.
                if (position != mSelectedPosition && mSelectedRB != null) {
                    mSelectedRB.setChecked(false);
                }

                mSelectedPosition = position;
                mSelectedRB = (RadioButton) v;

            }
        });

        // The checked state comes from mSelectedPosition, not from the view, because a recycled
        // view may still show another row's check.
        if (mSelectedPosition != position) {
            holder.radioButton.setChecked(false);
        } else {
            holder.radioButton.setChecked(true);
            // When the selected row is bound into a different view, mSelectedRB moves to that
            // view. The next click then unchecks the button now on screen.
            if (mSelectedRB != null && holder.radioButton != mSelectedRB) {
                mSelectedRB = holder.radioButton;
            }
        }

        holder.radioButton.setText(list.get(position).getStatus());
        // Status "100021" is enabled on white whatever the current code.
        if (list.get(position).getStatusId().equals("100021")) {
            holder.radioButton.setEnabled(true);
            holder.parnetLL.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            checkForEnableToUpdateStatus(holder, list.get(position));
        }
        return convertView;
    }

    class ViewHolder {
        public RadioButton radioButton;
        public LinearLayout parnetLL;

    }

    /**
     * Each row starts disabled on white and is enabled only if its status id matches the rule for
     * case_status_id. For example, code 3 enables only status "8". A code with no case, such as 4,
     * leaves every such row disabled and grey.
     */
    private void checkForEnableToUpdateStatus(ViewHolder holder, Status status) {
        RadioButton radioButton = holder.radioButton;
        int id = case_status_id;
        holder.parnetLL.setBackgroundColor(context.getResources().getColor(R.color.white));
        radioButton.setEnabled(false);
        // Codes 0 and 1 both allow "1" or "2"; codes 8 and 9 both allow "4".
        switch (id) {
            case 0:
                if (status.getStatusId().equalsIgnoreCase("1") || status.getStatusId().equalsIgnoreCase("2")) {
                    radioButton.setEnabled(true);

                }
                break;
            case 1:
                if (status.getStatusId().equalsIgnoreCase("1") || status.getStatusId().equalsIgnoreCase("2")) {
                    radioButton.setEnabled(true);

                }
                break;
            case 2:
                // Under code 2 the allowed status depends on the stored "serviceType": "1" allows
                // "3", "3" allows "4", "22" or "23", and any other value allows "9".
                if (PrefUtils.getSharedPrefString(context, "serviceType").equalsIgnoreCase("1")) { //Tow
                    if (status.getStatusId().equalsIgnoreCase("3")) {
                        radioButton.setEnabled(true);
                    }

                } else if (PrefUtils.getSharedPrefString(context, "serviceType").equalsIgnoreCase("3")) { //RSR
                    if (status.getStatusId().equalsIgnoreCase("4") || status.getStatusId().equalsIgnoreCase("22") || status.getStatusId().equalsIgnoreCase("23")) {
                        radioButton.setEnabled(true);

                    }
                } else {
                    if (status.getStatusId().equalsIgnoreCase("9")) {
                        radioButton.setEnabled(true);

                    }
                }

                break;
            case 3:

                if (status.getStatusId().equalsIgnoreCase("8")) {
                    radioButton.setEnabled(true);
                }
                break;
            case 8:
                if (status.getStatusId().equalsIgnoreCase("4")) {
                    radioButton.setEnabled(true);

                }
                break;
            case 9:
                if (status.getStatusId().equalsIgnoreCase("4")) {
                    radioButton.setEnabled(true);
                }
                break;
        }
        // Grey is applied after the switch, so only rows left disabled lose the white background.
        if (!radioButton.isEnabled()) {
            holder.parnetLL.setBackgroundColor(context.getResources().getColor(R.color.hint_gray));
        }
    }


    /**
     * Replaces the rows with a copy of statusListDisp and stores the code that
     * checkForEnableToUpdateStatus reads when rows are next bound. The selected position is kept.
     */
    public void refreshList(List<Status> statusListDisp, int case_status_id_value) {
        if (list != null) {
            list.clear();
            list.addAll(statusListDisp);
            notifyDataSetChanged();
            case_status_id = case_status_id_value;
        }

    }
}
