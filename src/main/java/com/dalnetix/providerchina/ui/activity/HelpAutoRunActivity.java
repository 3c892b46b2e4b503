/*
 * A static help screen: it only loads its layout and a toolbar with a back arrow and a title, and
 * has no logic of its own.
 */
package com.dalnetix.providerchina.ui.activity;

import android.os.Bundle;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;

/**
 * How to let the app start by itself, for phones whose settings screen could not be opened.
 */
public class HelpAutoRunActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_auto_run);
        setupToolbar(R.drawable.back_arrow, "自启动设置");
    }
}
