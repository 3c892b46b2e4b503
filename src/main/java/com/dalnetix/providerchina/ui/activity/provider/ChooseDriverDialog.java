/*
 * Shows a dialog listing the drivers for one case and lets the user pick an online driver to
 * dispatch. The constructor asks ProviderManager.getDriver for the list, and the answer arrives in
 * a callback that fills jsonArray and attaches a ListAdapter. A header row sits at position 0, so
 * the click listener shifts positions by one to reach the tapped driver's JSON. Tapping an online
 * driver opens DispatchDriverDialog. When that dialog confirms, this dialog closes and then calls
 * the caller's ISubmitCallback.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.app.AlertDialog;
import android.content.Context;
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

/** 选择司机 */
@SuppressWarnings("deprecation")
public class ChooseDriverDialog extends AlertDialog {
    private View mContent;
    private ListView mListView;
    private Context mContext;
    /**
     * Holds the driver list from the getDriver callback and is null until that callback runs. The
     * click listener and the adapter both index this same array.
     */
    JSONArray jsonArray;
    private ISubmitCallback mISubmitCallback;

    public interface ISubmitCallback {
        void invoke();
    }

    public void showDialog() {
        show();
    }

    public ChooseDriverDialog(final Context context, final String caseId,
                              final String caseHistoryId, ISubmitCallback callback) {
        super(context);
        mContext = context;
        mISubmitCallback = callback;
        mContent = View.inflate(mContext, R.layout.dialog_choose_driver, null);
        mListView = mContent.findViewById(R.id.list_view);
        setView(mContent);
        // The header reuses the driver row layout so its columns line up with the rows below it.
        // It shows whatever text that layout holds by default.
        View title = LayoutInflater.from(mContext).inflate(R.layout.item_provider_driver_list, null);
        title.setBackgroundColor(0xFFDDDDDD);
        // The header takes list position 0, which shifts every driver row down by one position.
        mListView.addHeaderView(title);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header row, so it does nothing. Driver rows start at 1, and i
                // - 1 maps back into jsonArray: tapping the second driver gives i = 2 and index 1.
                if (i == 0) {
                    return;
                }
                JSONObject jsonObject = jsonArray.getJSONObject(i - 1);
                // Only an is_login value of exactly "0" blocks the dispatch and shows the offline
                // toast. Any other value goes on to the confirmation dialog.
                if (jsonObject.getString("is_login").equals("0")) {
                    Toast.makeText(mContext, "该司机不在线，无法派遣", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the tapped driver's name, id, login flag and phone, together with this
                // dialog's case ids, to the confirmation dialog.
                DispatchDriverDialog dialog = new DispatchDriverDialog(mContext, jsonObject.getString("driverName"), caseId, caseHistoryId, jsonObject.getString("driver_id"), jsonObject.getString("is_login"), jsonObject.getString("driver_phone_number"), new DispatchDriverDialog.ISubmitCallback() {
                    @Override
                    public void invoke() {
                        // On confirmation, this dialog closes first and then the caller's callback
                        // runs.
                        dismiss();
                        mISubmitCallback.invoke();
                    }
                });
                dialog.showDialog();
            }
        });

        // The request is asynchronous. The list stays without an adapter until the response
        // arrives.
        ProviderManager.getDriver(mContext, caseId, caseHistoryId, new ProviderManager.ICallback() {

            @Override
            public void invoke(JSONObject jsonObject) {
                // Reads the drivers from the response's "driver_list" array. The click listener
                // later indexes this same array.
                jsonArray = jsonObject.getJSONArray("driver_list");
                mListView.setAdapter(new ListAdapter(mContext, jsonArray));
            }

        });
    }

    /**
     * Caches the four text views of a row so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtStatus;
        TextView txtDistance;
        TextView txtETA;
    }

    /**
     * Builds one row per element of the array it is given. The count is the array size.
     */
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
            // A new row is inflated only when there is no view to recycle. A recycled row gets its
            // holder back from the view tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_provider_driver_list, null);
                holder = new ViewHolder();
                holder.txtName = convertView.findViewById(R.id.txt_name);
                holder.txtStatus = convertView.findViewById(R.id.txt_status);
                holder.txtDistance = convertView.findViewById(R.id.txt_distance);
                holder.txtETA = convertView.findViewById(R.id.txt_eta);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject jsonObject = mJSONArray.getJSONObject(i);
            holder.txtName.setText(jsonObject.getString("driverName"));
            String is_login = jsonObject.getString("is_login");
            String is_on_duty = jsonObject.getString("is_on_duty");
            // Resets the color to the default on every bind. Without this, a recycled row could
            // keep the blue color of a previously shown online driver.
            holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.common_back));
            // On-duty takes priority over login. For example, is_on_duty "1" with is_login "1"
            // shows 工作中 in the default color. Only a driver who is online but not on duty shows 在线
            // in blue, and everyone else shows 离线.
            if (is_on_duty.equals("1")) {
                holder.txtStatus.setText("工作中");
            } else if (is_login.equals("1")) {
                holder.txtStatus.setText("在线");
                holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.blue));
            } else {
                holder.txtStatus.setText("离线");
            }
            // Distance and ETA are shown exactly as the server strings arrive.
            holder.txtDistance.setText(jsonObject.getString("distance"));
            holder.txtETA.setText(jsonObject.getString("eta"));
            return convertView;
        }
    }
}
