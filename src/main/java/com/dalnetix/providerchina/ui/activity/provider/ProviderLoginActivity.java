/*
 * Signs a provider in with an email address and password. init() fills the address field from the
 * account saved by the last successful login and wires the button. onClick() runs the input checks
 * in order, and callLoginApi() posts the credentials. On a success response it stores the provider
 * flags and ids in shared preferences, which ProviderManager later reads to build its requests,
 * and then opens HomeProviderActivity as the only activity in a new task.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;

import okhttp3.FormBody;

public class ProviderLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the email address typed by the user; its text is sent as the email field and saved
     * under provider_account.
     */
    private EditText mMobileEditText, mLogin_pass_et;
    private Button mLogin;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_provider);
        setupToolbar(R.drawable.back_arrow_black, "");

        mContext = ProviderLoginActivity.this;

        init();
    }

    private void init() {
        mMobileEditText = findViewById(R.id.login_mobile_et);
        mLogin = findViewById(R.id.login_btn);
        mLogin_pass_et = findViewById(R.id.login_pass_et);

        // Prefills the address saved at the end of the last successful login, so a returning
        // provider only needs to type the password.
        mMobileEditText.setText(PrefUtils.getSharedPrefString(mContext, "provider_account"));

        mLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            // Checks run in this order and each failure ends the click: hasGpsPermission()
            // returning false, an empty address, an address without '@', an empty password.
            if(!hasGpsPermission()) {
                return;
            }
            String mobile = mMobileEditText.getText().toString();
            if(StringUtil.isEmpty(mobile)) {
                Toast.makeText(mContext, "邮箱地址不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the presence of '@' is tested, so "a@" passes while "abc" is rejected.
            if(mobile.indexOf('@') < 0) {
                Toast.makeText(mContext, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            if(StringUtil.isEmpty(mLogin_pass_et.getText().toString())) {
                Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            callLoginApi(mobile);
        }
    }

    // calling login webservice
    private void callLoginApi(String mobile) {
        FormBody.Builder formBody = AppUtil.getBasicRequestBody(mContext);
        formBody.add("email", mobile.trim());
        formBody.add("password", mLogin_pass_et.getText().toString().trim());
        FormBody body = formBody.build();
        BasicHttp.postExec(
                mContext,
                ApiUrlConstant.API_BASE_URL + "/provider/login",
                body,
                new BasicHttp.IMyCallBack() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        // A response with isSuccess false does nothing here: no preference is
                        // written and no screen is opened.
                        if(obj.getBooleanValue("isSuccess")) {
                            Intent intent = new Intent(mContext, HomeProviderActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes this screen and anything
                            // below it, so Back from the home screen does not return to login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            PrefUtils.setSharedPrefBooleanData(mContext, "is_provider", true);
                            PrefUtils.setSharedPrefBooleanData(mContext, "is_loggedin", true);
                            // result.id is saved as PROVIDER_ACCOUNT_ID and result.provider_id as
                            // driver_id; ProviderManager sends driver_id as provider_id on most
                            // calls and PROVIDER_ACCOUNT_ID at logout.
                            PrefUtils.setSharedPrefStringData(mContext, "PROVIDER_ACCOUNT_ID", obj.getJSONObject("result").getString("id"));
                            PrefUtils.setSharedPrefStringData(mContext, "provider_account", mobile.trim());
                            PrefUtils.setSharedPrefStringData(mContext, "driver_id", obj.getJSONObject("result").getString("provider_id"));
                            startActivity(intent);
                        }
                    }

                    // A failed request changes nothing on this screen and writes no preference.
                    @Override
                    public void onFailure(String error) {

                    }
                }
        );
    }

    /**
     * Only defers to the superclass; nothing extra happens on resume.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
