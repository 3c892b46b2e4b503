/*
 * Shows the signed-in user's profile as label/value rows, loaded from one of two endpoints
 * depending on the is_provider preference. For providers the screen sends a form POST to the
 * get-provider path, parses the JSON by hand, and hides the truck plate row. For drivers it sends
 * an encrypted driver id through RestHelper and gets a typed Profile response, which also fills
 * the photo and the truck plate. Both paths end in setData, which fills one row's label and value
 * views.
 */
package com.dalnetix.providerchina.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.general.GeneralRequest;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.response.Profile;
import com.dalnetix.providerchina.customui.CircleImageView;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;
import com.bumptech.glide.Glide;

import okhttp3.FormBody;

public class ProfileActivity extends BaseActivity {

    /**
     * Each row layout contains the same two child ids, profile_lbl and profile_lbl_value, so
     * setData looks them up inside the row rather than in the whole activity.
     */
    private LinearLayout nameLL, phoneLL, emailLL, truckNumberLL;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile);
        setupToolbar(R.drawable.back_arrow, getString(R.string.menu_profile));
        // initUi must run first, because both API callbacks and the provider branch below use the
        // row fields it assigns.
        initUi();
        if(PrefUtils.getSharedPrefBoolean(ProfileActivity.this, "is_provider")){
            callProviderProfileApi();
            truckNumberLL.setVisibility(View.GONE);
        } else {
            callProfileApi();
        }
    }

    private void initUi() {
        imageView = findViewById(R.id.user_imageview);

        nameLL = findViewById(R.id.profile_name_ll);
        phoneLL = findViewById(R.id.profile_phone_ll);
        emailLL = findViewById(R.id.profile_email_ll);
        truckNumberLL = findViewById(R.id.profile_truckPlateNumber_ll);
    }

    /**
     * Sends the stored driver_id preference as provider_id, on top of the common fields from
     * AppUtil.getBasicRequestBody.
     */
    private void callProviderProfileApi(){
        FormBody.Builder builder = AppUtil.getBasicRequestBody(this);
        builder.add("provider_id", PrefUtils.getSharedPrefString(ProfileActivity.this, "driver_id"));
        FormBody requestBody = builder.build();
        BasicHttp.postExec(this, ApiUrlConstant.API_BASE_URL + "/get-provider", requestBody, new BasicHttp.IMyCallBack() {
            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onResponse(String json) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                // getBooleanValue treats a missing isSuccess key as false, so the rows are filled
                // only when the response reports success. The fields are then read from the nested
                // result object.
                if(jsonObject.getBooleanValue("isSuccess")){
                    jsonObject = jsonObject.getJSONObject("result");
                    setData(nameLL, getString(R.string.lbl_name), jsonObject.getString("provider_name"));
                    setData(phoneLL, getString(R.string.lbl_phoneNo), jsonObject.getString("provider_phone"));
                    setData(emailLL, getString(R.string.lbl_email), jsonObject.getString("email"));

                }
            }
        });

    }
    /**
     * Returns without making a request when no driver_id is stored, which leaves the rows empty.
     */
    private void callProfileApi() {
        if (PrefUtils.getSharedPrefString(ProfileActivity.this, "driver_id") == null || PrefUtils.getSharedPrefString(ProfileActivity.this, "driver_id").isEmpty()) {
            return;
        }

        GeneralRequest generalRequest = new GeneralRequest();
        generalRequest.setDriverId(PrefUtils.getSharedPrefString(ProfileActivity.this, "driver_id"));

        // The id goes through Utility.encryptSingleStringIfNeeded before it is used as the path
        // value in the profile call.
        String encryptedParams = Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(ProfileActivity.this, "driver_id"));
        RestHelper.getInstance().getProfileData(encryptedParams, new ResponseCallback<Response<Profile>>(ProfileActivity.this, "/truck_driver_profile/{driver_id}", mProgressWheel) {
            @Override
            public void onResponse(Response<Profile> response, String serviceName) {
                // The result is a list, and only its first entry is shown. A null response, a null
                // list or an empty list leaves the screen unchanged.
                if (response != null && response.getResult() != null && response.getResult().size() > 0) {
                    updateUiData(response.getResult().get(0));
                }
            }
        });
    }

    private void updateUiData(Profile result) {
        // The image load is wrapped so that an exception from Glide does not stop the text rows
        // below from being filled. A load that fails or is still pending shows the placeholder
        // drawable.
        try {
            Glide.with(ProfileActivity.this)
                    .load(result.getProfileImage())
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.customer_image_placeholder)
                    .placeholder(R.drawable.customer_image_placeholder)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setData(nameLL, getString(R.string.lbl_name), result.getName());
        setData(phoneLL, getString(R.string.lbl_phoneNo), result.getPhoneNumber());
        setData(emailLL, getString(R.string.lbl_email), result.getEmail());
        setData(truckNumberLL, getString(R.string.lbl_truckPlateumber), result.getTruckPlateNo());
    }

    /**
     * Fills one row: the label view gets the caption, and the value view gets the value exactly as
     * given.
     */
    private void setData(LinearLayout linearLayout, String lable, String value) {
        TextView lblTextView = linearLayout.findViewById(R.id.profile_lbl);
        lblTextView.setText(lable);

        TextView valueTextView = linearLayout.findViewById(R.id.profile_lbl_value);
        valueTextView.setText(value);
    }
}
