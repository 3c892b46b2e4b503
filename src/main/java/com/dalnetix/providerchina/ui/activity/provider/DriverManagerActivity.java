/*
 * Shows the provider's drivers in a list and opens DriverDetailActivity for the one tapped.
 * onCreate builds the list with a header row, which shifts every data position by one. Each
 * onResume fetches the drivers again through ProviderManager.getAllDriver. It then installs a
 * fresh adapter over the returned "driver_list" array. The same array is kept in jsonArray so the
 * click handler reads exactly the rows on screen. Each row shows name, phone, plate and a status
 * label chosen from the duty and login flags.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.utils.StringUtil;

public class DriverManagerActivity extends BaseActivity {

    private Context mContext;

    private ListView mListView;

    /**
     * Last "driver_list" received in onResume; the click listener indexes into it, so it must stay
     * the same array the current adapter displays.
     */
    private JSONArray jsonArray;

    @Override
    protected void onResume() {
        super.onResume();
        ProviderManager.getAllDriver(mContext, new ProviderManager.ICallback() {
            @Override
            public void invoke(JSONObject jsonObject) {
                jsonArray = jsonObject.getJSONArray("driver_list");
                // A new adapter is set on every resume, replacing the previous list rather than
                // merging into it.
                mListView.setAdapter(new ListAdapter(mContext, jsonArray));

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_manager);
        setupToolbar(R.drawable.back_arrow, "司机管理");
        // Kept as a field because the callbacks, the header inflation and ListAdapter all inflate
        // and read resources through it.
        mContext = this;
        mListView = findViewById(R.id.list_view);
        // The header row is inflated from the same layout as the data rows and set apart only by
        // the grey background below; adding it makes it list position 0.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.item_provider_driver_list1, null);
        headView.setBackgroundColor(0xffdddddd);
        mListView.addHeaderView(headView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header, so data starts at 1; tapping position 3 opens
                // jsonArray item 2.
                if (position < 1) return;

                Intent intent = new Intent(mContext, DriverDetailActivity.class);
                // The tapped driver object is handed to the detail screen as a JSON string under
                // the key "data".
                intent.putExtra("data", jsonArray.getJSONObject(position - 1).toJSONString());
                startActivity(intent);

            }
        });

    }


    /**
     * Adapter over one driver array; it inflates with the activity's mContext, and
     * getItem/getItemId are not used by the click handler, which works from the position alone.
     */
    class ListAdapter extends BaseAdapter {
        private JSONArray mJSONArray;

        public ListAdapter(Context mContext, JSONArray mJSONArray) {
            this.mJSONArray = mJSONArray;
        }

        @Override
        public int getCount() {
            return mJSONArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new view gets its TextViews looked up once and cached in a
            // ViewHolder tag, a reused view takes them from the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_provider_driver_list1, null);
                holder = new ViewHolder();
                holder.txtName = convertView.findViewById(R.id.txt_name);
                holder.txtStatus = convertView.findViewById(R.id.txt_status);
                holder.txtPhone = convertView.findViewById(R.id.txt_phone);
                holder.txtPlate = convertView.findViewById(R.id.txt_plate_no);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject jsonObject = mJSONArray.getJSONObject(position);
            holder.txtName.setText(jsonObject.getString("driverName"));
            String phone = jsonObject.getString("driver_phone_number");
            holder.txtPhone.setText(phone);
            String is_login = jsonObject.getString("is_login");
            String is_on_duty = jsonObject.getString("is_on_duty");
            // An empty plate clears the text explicitly so a recycled row does not keep the
            // previous driver's plate.
            if (!StringUtil.isEmpty(jsonObject.getString("number_plate"))) {
                holder.txtPlate.setText(jsonObject.getString("number_plate"));
            } else {
                holder.txtPlate.setText("");
            }
            // Colour is reset to the default first because a recycled row may still be blue from
            // an earlier driver.
            holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.common_back));

            // Duty takes precedence over login: is_on_duty "1" gives working in blue; otherwise
            // is_login "1" gives online in blue; otherwise offline in the default colour. Example:
            // is_on_duty "0", is_login "1" shows online.
            if (is_on_duty.equals("1")) {
                holder.txtStatus.setText("工作中");
                holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.blue));
            } else if (is_login.equals("1")) {
                holder.txtStatus.setText("在线");
                holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.blue));
            } else {
                holder.txtStatus.setText("离线");
            }


            return convertView;
        }
    }

    /**
     * Caches the four row TextViews so getView avoids repeated findViewById calls on reused rows.
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtPhone;
        TextView txtStatus;
        TextView txtPlate;
    }
}
