/*
 * Lists every case of one driver, using the driver id from the "DriverId" intent extra. The
 * onCreate method builds the request parameters and picks a list state from the "is_provider"
 * preference: 0 when it is set, 4 otherwise. getData then fetches the list through a
 * ProviderManager instance. The response fills jsonArray, which the adapter and the click listener
 * share. Tapping a row opens CaseDetailProviderActivity for that case's history id.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;

import java.util.HashMap;

/** 显示某个司机的所有案件 */
@SuppressWarnings("deprecation")
public class DriverCaseManagerActivity extends BaseActivity {
    private Context mContext;
    private ListView mListView;
    JSONArray jsonArray;
    /**
     * An instance of ProviderManager created in onCreate. Unlike the static calls in the other
     * screens, getList is called on this instance.
     */
    ProviderManager mProviderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_case_manager);
        mContext = this;
        mListView = findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // There is no header row here, so position i indexes jsonArray directly.
                if (i < 0) {
                    return;
                }
                Intent intent = new Intent(mContext, CaseDetailProviderActivity.class);
                // Sends the tapped case's case_history_id as an extra with the same key name.
                intent.putExtra("case_history_id", jsonArray.getJSONObject(i).getString("case_history_id"));
                startActivity(intent);
            }
        });
        mProviderManager = new ProviderManager(this);
        // DriverDetailActivity sets this extra under the key "DriverId".
        String driverId = getIntent().getStringExtra("DriverId");
        HashMap<String, String> params = new HashMap<>();
        params.put("driver_id", driverId);
        // Requests a page size of 1000 in a single call. There is no paging here, so all cases
        // load at once.
        params.put("page_size", "1000");
        // The preference flag chooses the state value sent to getList: 0 when "is_provider" is
        // true, otherwise 4.
        if (PrefUtils.getSharedPrefBoolean(mContext, "is_provider")) {
            getData(0, params);
        } else {
            getData(4, params);
        }
        setupToolbar(R.drawable.back_arrow, "案件管理");
    }

    /**
     * Fetches the list asynchronously. The adapter is replaced each time a response arrives.
     */
    private void getData(int currentState, HashMap<String, String> params) {
        mProviderManager.getList(currentState, params, new ProviderManager.ICallback() {

            @Override
            public void invoke(JSONObject jsonObject) {
                // The cases come from the response's "data" array.
                jsonArray = jsonObject.getJSONArray("data");
                mListView.setAdapter(new ListAdapter(mContext, jsonArray));
            }

        });
    }

    static class ViewHolder {
        TextView txtCaseId;
        TextView txtName;
        TextView txtTypee;
        TextView txtStatus;
        TextView txtTime;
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
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_provider_listview, null);
                holder = new ViewHolder();
                holder.txtCaseId = convertView.findViewById(R.id.txt_case_no);
                holder.txtName = convertView.findViewById(R.id.txt_customer_name);
                holder.txtTypee = convertView.findViewById(R.id.txt_service_type);
                holder.txtStatus = convertView.findViewById(R.id.txt_status);
                holder.txtTime = convertView.findViewById(R.id.txt_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject jsonObject = mJSONArray.getJSONObject(i);
            // Shows the case id and the history id joined by a slash, for example "123/456".
            holder.txtCaseId.setText(jsonObject.getString("case_id") + "/" + jsonObject.getString("case_history_id"));
            // Joins the first and last name with no separator between them.
            holder.txtName.setText("姓名：" + jsonObject.getString("user_first_name") + jsonObject.getString("user_last_name"));
            String step = jsonObject.getString("step");
            // Clears the status first, so a recycled row whose step matches no branch below shows
            // blank instead of the previous case's status.
            holder.txtStatus.setText("");
            // Step mapping: "10" and "20" both show 待接受, "30" shows 工作中, "40" shows 已完成, and "0"
            // or "50" show 已取消. Any other step leaves the status blank.
            if (step.equals("10")) {
                holder.txtStatus.setText("待接受");
            } else if (step.equals("20")) {
                holder.txtStatus.setText("待接受");
            } else if (step.equals("30")) {
                holder.txtStatus.setText("工作中");
            } else if (step.equals("40")) {
                holder.txtStatus.setText("已完成");
            } else if (step.equals("0") || step.equals("50")) {
                holder.txtStatus.setText("已取消");
            }
            holder.txtTime.setText(jsonObject.getString("created_on"));
            String temp = jsonObject.getString("sub_service_type_zh");
            // The Chinese sub-type is appended after a slash only when it is non-empty. Otherwise
            // only service_type is shown.
            if (StringUtil.isEmpty(temp)) {
                holder.txtTypee.setText("服务类型：" + jsonObject.getString("service_type"));
            } else {
                holder.txtTypee.setText("服务类型：" + jsonObject.getString("service_type") + "/" + jsonObject.getString("sub_service_type_zh"));
            }
            return convertView;
        }
    }
}
