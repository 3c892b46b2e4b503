/*
 * Shows a list of name/value pairs as rows with a divider and recycles row views through a
 * ViewHolder stored in the tag. An entry whose name is "1" becomes a help row whose underlined
 * value opens PdfViewActivity with a fixed document address; every other entry shows its pair as
 * plain text. Because rows are recycled, getView resets divider visibility, text colour and click
 * listener on every call so that state from an earlier row does not carry over.
 */
package com.dalnetix.providerchina.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.beans.general.NameValueEntity;
import com.dalnetix.providerchina.ui.activity.PdfViewActivity;

import java.util.List;

public class TitleNameAdapter extends BaseAdapter {

    private Context mContext;
    private List<NameValueEntity> mTitleNameList;
    private LayoutInflater mInflater;

    public TitleNameAdapter(Context context, List<NameValueEntity> titleNameList) {
        mContext = context;
        mTitleNameList = titleNameList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mTitleNameList.size();
    }

    @Override
    public NameValueEntity getItem(final int position) {
        return mTitleNameList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_name_value, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = convertView.findViewById(R.id.name_tv);
            viewHolder.valueTextView = convertView.findViewById(R.id.val_tv);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This reset comes first because a recycled row may have had its divider hidden by the
        // blank-entry check below.
        viewHolder.divider.setVisibility(View.VISIBLE);
        NameValueEntity nameValue = getItem(position);
        viewHolder.nameTextView.setText(nameValue.getName());
        viewHolder.valueTextView.setText(nameValue.getValue());
        // Name and value must both be non-null; a row whose two fields are empty or only spaces
        // shows no divider.
        if (nameValue.getName().trim().isEmpty() && nameValue.getValue().trim().isEmpty()) {
            viewHolder.divider.setVisibility(View.GONE);
        }
        // The literal name "1" replaces both texts with fixed labels, so the entry's own value is
        // not shown.
        if ("1".equals(nameValue.getName())) {
            viewHolder.nameTextView.setText("资料帮助");
            viewHolder.valueTextView.setText(Html.fromHtml("<u>救援指导</u>"));
            viewHolder.valueTextView.setTextColor(mContext.getResources().getColor(R.color.blue));
            viewHolder.valueTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The document address is passed under the "url" extra key.
                    Intent intent = new Intent(mContext, PdfViewActivity.class);
                    intent.putExtra("url", "https://files.example/apk/NT/Porsche/保时捷-新帕拉梅拉-搭电.pdf");
                    mContext.startActivity(intent);
                }
            });
        } else {
            // The colour and listener are reset here so a recycled help row does not keep its blue
            // link or its click action.
            viewHolder.valueTextView.setTextColor(mContext.getResources().getColor(R.color.black_alt));
            viewHolder.valueTextView.setOnClickListener(null);
        }
        return convertView;
    }

    class ViewHolder {
        public View divider;
        public TextView nameTextView;
        public TextView valueTextView;
    }
}
