/*
 * Screen that only sets its layout and a toolbar with a back arrow and the new-case alert title;
 * this class loads no data and handles no input.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.os.Bundle;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;

public class ProviderAccpetCaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_accpet_case);
        setupToolbar(R.drawable.back_arrow, "新案件提醒");
    }
}
