/*
 * Lists a case's service history. The Intent's "data" extra, a JSON array string, is parsed with
 * fastjson and handed to ListAdapter. Each row shows the entry's status name, operator, comment
 * and time, under a gray header inflated from the same row layout.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;

public class CaseInfoDetailActivity extends BaseActivity {

    private ListView mListView;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_case_info_detail);

        mListView = findViewById(R.id.list_view);
        setupToolbar(R.drawable.back_arrow, "工作信息记录");

        // The header reuses the row layout so it lines up with the rows. It keeps the layout's
        // default texts and gets a gray background to set it apart.
        View header = LayoutInflater.from(mContext).inflate(R.layout.item_case_record_list, null);
        header.setBackgroundColor(0xFFDDDDDD);
        mListView.addHeaderView(header);

        // The "data" extra must be present. getCount calls size() on the parsed array, and
        // ListView keeps the header apart from adapter positions.
        mListView.setAdapter(new ListAdapter(mContext, JSONArray.parseArray(getIntent().getStringExtra("data"))));
    }

    /**
     * Adapter position i maps straight to element i of the array. For example, a 3-element array
     * yields 3 rows below the header.
     */
    class ListAdapter extends BaseAdapter {

        private JSONArray mJSONArray;

        public ListAdapter(Context context, JSONArray array) {
            mJSONArray = array;
        }

        @Override
        public int getCount() {
            return mJSONArray.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A recycled view reuses the ViewHolder stored in its tag, which avoids repeated
         * findViewById calls. All four texts are reset on every bind, so no text carries over from
         * an earlier row.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_case_record_list, null);
                holder = new ViewHolder();
                holder.txtAction = convertView.findViewById(R.id.txt_action);
                holder.txtWho = convertView.findViewById(R.id.txt_who);
                holder.txt_remark = convertView.findViewById(R.id.txt_remark);
                holder.txtTime = convertView.findViewById(R.id.txt_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final JSONObject item = mJSONArray.getJSONObject(i);

            holder.txtAction.setText(item.getString("status_name"));
            holder.txtWho.setText(item.getString("operator"));
            holder.txt_remark.setText(item.getString("comment"));
            holder.txtTime.setText(item.getString("operator_at"));

            return convertView;
        }
    }

    /**
     * Caches the four TextViews of one row so a recycled view can be rebound without looking them
     * up again.
     */
    static class ViewHolder {
        TextView txtAction;
        TextView txtWho;
        TextView txt_remark;
        TextView txtTime;
    }
}
