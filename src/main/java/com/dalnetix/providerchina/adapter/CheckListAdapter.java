/*
 * Binds a list of CommonFields items to checkbox rows and keeps each item's checked flag in step
 * with its checkbox. Toggling a box writes the new state into the item at that row's position and
 * redraws the list. reset, setCheckedPositions and getCheckedIds work on the same shared list, so
 * their changes show in the rows, and the user's checks show in the joined id string.
 */
package com.dalnetix.providerchina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.beans.general.CommonFields;

import java.util.List;

public class CheckListAdapter extends BaseAdapter {
    /**
     * The adapter keeps the caller's list reference, so checks made in the rows change the
     * caller's items directly.
     */
    List<CommonFields> mList;
    Context mContext;
    LayoutInflater inflater;

    public CheckListAdapter(List<CommonFields> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CommonFields getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_checkbox, null);
            holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.checkBox.setText(mList.get(position).getName());
        // Detach the recycled listener so binding does not write into the previous row's item
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(mList.get(position).isChecked());
        // Storing the position on the checkbox lets the listener find the row this view shows now,
        // even after the view is reused for another row.
        holder.checkBox.setTag(position);

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mList.get((Integer) buttonView.getTag()).setChecked(isChecked);
                CheckListAdapter.this.notifyDataSetChanged();

            }
        });
        return convertView;
    }


    class ViewHolder {
        public CheckBox checkBox;

    }

    public void reset() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets flags to true and never clears any, so earlier checks stay; call reset first for an
     * exact selection. A position outside the list fails in List.get.
     */
    public void setCheckedPositions(List<Integer> mCheckedPosition) {

        for (int i = 0; i < mCheckedPosition.size(); i++) {
            mList.get(mCheckedPosition.get(i)).setChecked(true);

        }
        notifyDataSetChanged();

    }

    /**
     * Joins the ids of checked items in list order with commas and no spaces. For example, checked
     * ids 4 and 9 give "4,9"; with nothing checked it returns an empty string.
     */
    public String getCheckedIds() {
        String assingedVehicles = "";
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked()) {
                // A comma is added only before the second and later ids, so there is no leading or
                // trailing comma.
                if (!assingedVehicles.isEmpty()) assingedVehicles += ",";
                assingedVehicles += mList.get(i).getId();
            }
        }
        return assingedVehicles;
    }
}
