/*
 * Starts both kinds of sign-in. The provider button opens ProviderLoginActivity, the driver button
 * shows the driver form, and the login button checks that form and sends a LoginRequest through
 * RestHelper. A successful login stores the driver's id, token, expiry and role flags in prefs. It
 * then looks up the truck plate for that phone number and opens HomeActivity as a new task,
 * whether or not a plate was found.
 */
package com.dalnetix.providerchina.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.requests.LoginRequest;
import com.dalnetix.providerchina.beans.response.NumberPlateResponse;
import com.dalnetix.providerchina.beans.response.User;
import com.dalnetix.providerchina.ui.activity.provider.ProviderLoginActivity;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

/**
 * The role choice: a provider signs in on ProviderLoginActivity, a driver signs in here with
 * the phone number and password.
 */
public class SelectRoleActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhone;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_role);
        mPhone = findViewById(R.id.driver_phone_et);
        mPassword = findViewById(R.id.driver_pass_et);
        findViewById(R.id.btn_provider).setOnClickListener(this);
        findViewById(R.id.btn_driver).setOnClickListener(this);
        findViewById(R.id.driver_login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons, which it tells apart by view id.
        switch (v.getId()) {
            case R.id.btn_provider:
                startActivity(new Intent(this, ProviderLoginActivity.class));
                break;
            case R.id.btn_driver:
                // Only shows the form; nothing is sent until driver_login_btn is tapped.
                findViewById(R.id.lin_driver_login).setVisibility(View.VISIBLE);
                break;
            case R.id.driver_login_btn:
                driverLogin(v);
                break;
        }
    }

    private void driverLogin(View button) {
        // Both values are trimmed before the emptiness checks, and an empty value stops the
        // sign-in with a toast.
        final String phone = mPhone.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            DialogUtils.showToast(this, "请输入手机号");
            return;
        }
        if (StringUtil.isEmpty(password)) {
            DialogUtils.showToast(this, "请输入密码");
            return;
        }
        LoginRequest request = new LoginRequest();
        request.setPhoneNumber(phone);
        request.setPassword(password);
        // The device IMEI goes along with the phone number and password.
        request.setImei(AppUtil.getIMEI(this));
        // The request may be encrypted by Utility.encryptIfNeeded before it is sent; the progress
        // wheel and the tapped button go to ResponseCallback with the service name.
        RestHelper.getInstance().login(Utility.encryptIfNeeded(request, LoginRequest.class),
                new ResponseCallback<Response<User>>(this, ApiUrlConstant.DRIVER_LOGIN, mProgressWheel, button) {
                    @Override
                    public void onResponse(Response<User> response, String serviceName) {
                        // Reads the first user in the result list; everything that follows depends
                        // on it.
                        User user = response.getResult().get(0);
                        PrefUtils.setSharedPrefStringData(SelectRoleActivity.this, "driver_id", user.getDriverId());
                        PrefUtils.setSharedPrefStringData(SelectRoleActivity.this, "Auth_Token", user.getAuthToken());
                        PrefUtils.setSharedPrefStringData(SelectRoleActivity.this, "Expiry_Time", user.getExpiryTime());
                        // is_provider false together with is_loggedin true marks a signed-in
                        // driver.
                        PrefUtils.setSharedPrefBooleanData(SelectRoleActivity.this, "is_provider", false);
                        PrefUtils.setSharedPrefBooleanData(SelectRoleActivity.this, "is_loggedin", true);
                        // phone is final so that this callback can use it for the plate lookup.
                        loadPlateAndGoHome(phone);
                    }
                });
    }

    /**
     * The truck's plate goes with every position the driver sends.
     */
    private void loadPlateAndGoHome(String phone) {
        // The phone number is the lookup key and goes through Utility.encryptSingleStringIfNeeded
        // first.
        RestHelper.getInstance().getNumberPlate(Utility.encryptSingleStringIfNeeded(phone),
                new ResponseCallback<Response<NumberPlateResponse>>(this, ApiUrlConstant.PLATE_NUMBER, mProgressWheel, null) {
                    @Override
                    public void onResponse(Response<NumberPlateResponse> response, String serviceName) {
                        // The plate pref is written only when the reply holds at least one plate;
                        // otherwise any earlier value stays as it is.
                        if (response.getResult() != null && !response.getResult().isEmpty()) {
                            PrefUtils.setSharedPrefStringData(SelectRoleActivity.this, "plate_number", response.getResult().get(0).getNumberPlate());
                        }
                        goHome();
                    }

                    @Override
                    public void onFalseStatus(Response<NumberPlateResponse> response, String serviceName) {
                        // A false status still goes home, so a missing plate never blocks the
                        // sign-in.
                        goHome();
                    }
                });
    }

    private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this screen and any screens below it from the
        // task, so Back from HomeActivity does not return to the sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
