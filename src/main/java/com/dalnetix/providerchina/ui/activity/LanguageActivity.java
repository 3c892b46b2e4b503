/*
 * Each of the two buttons stores a language, applies it to the app's resources, closes this screen
 * and broadcasts "lang" to the screens still open.
 */
package com.dalnetix.providerchina.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.PrefUtils;

/**
 * The app's language: the choice is kept, applied, and every open screen restarts in it.
 */
public class LanguageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setupToolbar(R.drawable.back_arrow, "语言");
        findViewById(R.id.lang_english).setOnClickListener(v -> choose("English", "en"));
        findViewById(R.id.lang_chinese).setOnClickListener(v -> choose("中文", "cn"));
    }

    private void choose(String name, String code) {
        // The pref holds the display name, English or 中文, while updateResources gets the short
        // code.
        PrefUtils.setSharedPrefStringData(this, "lang", name);
        // Gets the application context rather than this screen's, since this screen is about to
        // close.
        AppUtil.updateResources(getApplicationContext(), code);
        finish();
        // This screen closes rather than restarts: only the screens left open get the broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("lang"));
    }
}
