/*
 * Shows one driver's details, parsed from a JSON string passed in the "data" extra. Tapping the
 * phone number dials it, and the lin_man row opens DriverCaseManagerActivity for this driver. The
 * logout button sends a driver logout request and shows a toast on success. mDriverId is set
 * during onCreate and read by the click handlers.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.general.GeneralRequest;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

/** 司机个人信息 */
public class DriverDetailActivity extends BaseActivity {
    private Context mContext;
    /**
     * Set from the parsed JSON later in onCreate. The click listeners read it only when tapped,
     * after it has been set.
     */
    private String mDriverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_detail);
        mContext = this;
        setupToolbar(R.drawable.back_arrow, "司机管理");
        findViewById(R.id.btn_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralRequest request = new GeneralRequest();
                request.setDriverId(mDriverId);
                // The request is passed through Utility.encryptIfNeeded, and the returned object
                // is what gets sent.
                GeneralRequest requestNew = Utility.encryptIfNeeded(request, GeneralRequest.class);
                // The callback receives the "/driver_logout" service name and the progress wheel
                // inherited from BaseActivity.
                RestHelper.getInstance().logout(requestNew, new ResponseCallback<Response>(mContext, "/driver_logout", mProgressWheel) {
                    @Override
                    public void onResponse(Response response, String serviceName) {
                        // Only a successful response shows the toast. An unsuccessful one shows
                        // nothing in this handler.
                        if (response.isSuccess()) {
                            Toast.makeText(mContext, "下线成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // The extra must hold a JSON object string with driver_id, driverName and
        // driver_phone_number.
        JSONObject jsonObject = JSONObject.parseObject(getIntent().getStringExtra("data"));
        mDriverId = jsonObject.getString("driver_id");

        TextView txtName = findViewById(R.id.txt_name);
        txtName.setText(jsonObject.getString("driverName"));
        TextView txtPhone = findViewById(R.id.txt_phone);
        txtPhone.setText(jsonObject.getString("driver_phone_number"));
        // Stores the number as the view's tag so the click handler reads it back from the tapped
        // view.
        txtPhone.setTag(jsonObject.getString("driver_phone_number"));
        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = (String) view.getTag();
                Utility.dialNumber(mContext, phone);
            }
        });
        findViewById(R.id.lin_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DriverCaseManagerActivity.class);
                // The key "DriverId" must match what DriverCaseManagerActivity reads.
                intent.putExtra("DriverId", mDriverId);
                startActivity(intent);
            }
        });
    }
}
