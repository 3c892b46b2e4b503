package com.dalnetix.providerchina.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.ui.activity.provider.HomeProviderActivity;
import com.dalnetix.providerchina.utils.PrefUtils;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds: 1200 is 1.2 seconds.
     */
    private int delay = 1200;//1.2秒后跳转

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // After the delay the app routes by login state: a logged-in provider goes to
        // HomeProviderActivity, a logged-in driver to the driver home (HomeActivity), and anyone else to
        // SelectRoleActivity. The splash finishes in every case, so Back does not return to it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                boolean isLogin = PrefUtils.getSharedPrefBoolean(SplashActivity.this, "is_loggedin");
                if (isLogin) {
                    if(PrefUtils.getSharedPrefBoolean(SplashActivity.this, "is_provider")) {
                        startActivity(new Intent(SplashActivity.this, HomeProviderActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(SplashActivity.this, SelectRoleActivity.class));
                    finish();
                }
            }
        }, delay);
    }

    @Override
    public void onClick(View v) {

    }

}
