/*
 * Shows string lists in spinners through ArrayAdapter, greying the text when the list holds a
 * single entry and using black otherwise. showReasons builds such a list from a JSON array and
 * fills a caller-owned key list at matching indices, so a selected spinner position can be turned
 * back into its key.
 */
package com.dalnetix.providerchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dalnetix.providerchina.R;

import java.util.ArrayList;
import java.util.List;

public class NumberPlateAdapter extends ArrayAdapter {
    /**
     * Kept only for its size, which getView reads for every row.
     */
    List objects;

    public NumberPlateAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);
        // A one-item list greys its text. showReasons gives such a list when typeList is empty and
        // only the placeholder is left.
        if (objects.size() == 1) {
            textView.setTextColor(view.getContext().getResources().getColor(R.color.gray_B8B8B8));
        } else {
            textView.setTextColor(view.getContext().getResources().getColor(R.color.black_alt));
        }

        return view;
    }

    /**
     * Fills a reason spinner from the server's type_list: the placeholder first, then each entry's
     * "val". keys is refilled at the same indices: "-1" for the placeholder, then each "key".
     */
    public static void showReasons(Spinner spinner, JSONArray typeList, String placeholder, List<String> keys) {
        List<String> labels = new ArrayList<>();
        // Clearing first keeps keys aligned with the new labels when the same key list is reused
        // across calls.
        keys.clear();
        labels.add(placeholder);
        keys.add("-1");
        for (int i = 0; i < typeList.size(); i++) {
            labels.add(typeList.getJSONObject(i).getString("val"));
            keys.add(typeList.getJSONObject(i).getString("key"));
        }
        spinner.setAdapter(new NumberPlateAdapter(spinner.getContext(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, labels));
    }
}
