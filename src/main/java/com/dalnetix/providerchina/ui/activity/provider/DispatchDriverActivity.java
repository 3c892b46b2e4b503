/*
 * A full-screen version of driver selection that takes the case ids from shared preferences
 * ("case_id", "case_history_id") instead of constructor arguments. The drivers load asynchronously
 * into jsonArray, which the adapter and the click listener share, and a header row offsets
 * positions by one. Before the confirmation dialog opens, a tapped driver must both accept more
 * orders and be online. After a confirmed dispatch, the activity shows a toast and finishes. Its
 * rows also show the plate number.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.utils.PrefUtils;

/** 显示全部司机 */
@SuppressWarnings("deprecation")
public class DispatchDriverActivity extends BaseActivity {
    private Context mContext;
    private ListView mListView;
    /**
     * Null until the getDriver callback sets it. The click listener indexes it as position minus
     * one because of the header row.
     */
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_driver);
        mContext = this;
        mListView = findViewById(R.id.list_view);
        setupToolbar(R.drawable.back_arrow, "派遣司机");
        // The header is inflated from the same row layout, so its columns match the rows,
        // including the plate column.
        View title = LayoutInflater.from(mContext).inflate(R.layout.item_provider_driver_list, null);
        title.setBackgroundColor(0xFFDDDDDD);
        mListView.addHeaderView(title);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header. Driver i sits at index i - 1 in jsonArray.
                if (i == 0) {
                    return;
                }
                JSONObject jsonObject = jsonArray.getJSONObject(i - 1);
                // The capacity check runs before the online check. A driver who is both full and
                // offline therefore gets only the capacity message. A missing is_continue_accept
                // reads as false here, which also blocks the dispatch.
                if (!jsonObject.getBooleanValue("is_continue_accept")) {
                    Toast.makeText(mContext, "该司机接单数量已达上限，无法继续派遣", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only an is_login value of exactly "0" counts as offline.
                if (jsonObject.getString("is_login").equals("0")) {
                    Toast.makeText(mContext, "该司机不在线，无法派遣", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The case ids are read from preferences again at click time, so they must still
                // be stored when the user taps.
                DispatchDriverDialog dialog = new DispatchDriverDialog(mContext, jsonObject.getString("driverName"), PrefUtils.getSharedPrefString(mContext, "case_id"), PrefUtils.getSharedPrefString(mContext, "case_history_id"), jsonObject.getString("driver_id"), jsonObject.getString("is_login"), jsonObject.getString("driver_phone_number"), new DispatchDriverDialog.ISubmitCallback() {
                    @Override
                    public void invoke() {
                        // The success toast is shown before finish(), using the activity context
                        // while it is still alive.
                        Toast.makeText(mContext, "案件已派遣，等待司机接单", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                dialog.showDialog();
            }
        });

        // Uses the same two preference keys as the dispatch call, so the listed drivers and the
        // dispatch refer to the same case.
        ProviderManager.getDriver(mContext, PrefUtils.getSharedPrefString(mContext, "case_id"), PrefUtils.getSharedPrefString(mContext, "case_history_id"), new ProviderManager.ICallback() {

            @Override
            public void invoke(JSONObject jsonObject) {
                // The drivers come from the response's "driver_list" array.
                jsonArray = jsonObject.getJSONArray("driver_list");
                mListView.setAdapter(new ListAdapter(mContext, jsonArray));
            }

        });
    }

    /**
     * Holds the row's views, including the plate text view that ChooseDriverDialog's rows do not
     * use.
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtStatus;
        TextView txtDistance;
        TextView txtETA;
        TextView plateNumber;
    }

    class ListAdapter extends BaseAdapter {
        private JSONArray mJSONArray;

        public ListAdapter(Context context, JSONArray jsonArray) {
            super();
            mJSONArray = jsonArray;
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

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates and caches the views only for a fresh row. A recycled row reads its holder
            // back from the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_provider_driver_list, null);
                holder = new ViewHolder();
                holder.txtName = convertView.findViewById(R.id.txt_name);
                holder.txtStatus = convertView.findViewById(R.id.txt_status);
                holder.txtDistance = convertView.findViewById(R.id.txt_distance);
                holder.txtETA = convertView.findViewById(R.id.txt_eta);
                holder.plateNumber = convertView.findViewById(R.id.txt_plate_no);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject jsonObject = mJSONArray.getJSONObject(i);
            holder.txtName.setText(jsonObject.getString("driverName"));
            String is_login = jsonObject.getString("is_login");
            String is_on_duty = jsonObject.getString("is_on_duty");

            // Capacity decides first. If a driver cannot accept more, the row shows the limit text
            // in the default color, whatever their login or duty state. Otherwise on-duty shows
            // 工作中 and online shows 在线, both in blue, and the rest show 离线. Every branch sets the
            // color explicitly, so recycled rows never keep a stale color.
            if (jsonObject.getBooleanValue("is_continue_accept")) {
                if (is_on_duty.equals("1")) {
                    holder.txtStatus.setText("工作中");
                    holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.blue));
                } else if (is_login.equals("1")) {
                    holder.txtStatus.setText("在线");
                    holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.blue));
                } else {
                    holder.txtStatus.setText("离线");
                    holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.common_back));
                }
            } else {
                holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.common_back));
                holder.txtStatus.setText("接单数量已达上线");
            }
            // The plate, distance and ETA are shown as the raw strings from the server.
            holder.plateNumber.setText(jsonObject.getString("number_plate"));
            holder.txtDistance.setText(jsonObject.getString("distance"));
            holder.txtETA.setText(jsonObject.getString("eta"));
            return convertView;
        }
    }
}
