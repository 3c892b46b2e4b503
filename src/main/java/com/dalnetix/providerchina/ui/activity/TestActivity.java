/*
 * Starts LocationUpdateService when created. On each tap of its one button, it replaces the button
 * text with the address of the latest location held on the ProviderApp singleton.
 */
package com.dalnetix.providerchina.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.services.LocationUpdateService;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        startService(new Intent(TestActivity.this, LocationUpdateService.class));
        // The address is read at tap time, so it shows whatever location was last stored on
        // ProviderApp.
        findViewById(R.id.bbb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView)findViewById(R.id.bbb)).setText(ProviderApp.getInstance().mLatestLocation.getAddress());
            }
        });
    }

    private void bb() {

    }
}
