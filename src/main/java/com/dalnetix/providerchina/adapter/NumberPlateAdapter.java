package com.dalnetix.providerchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnetix.providerchina.R;

import java.util.List;

public class NumberPlateAdapter extends ArrayAdapter {
    List objects;

    public NumberPlateAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);
        // One entry is drawn in gray and any other count in black. The color depends on the list
        // size, not on the row position.
        if (objects.size() == 1) {
            textView.setTextColor(view.getContext().getResources().getColor(R.color.gray_B8B8B8));
        } else {
            textView.setTextColor(view.getContext().getResources().getColor(R.color.black_alt));
        }

        return view;
    }
}
