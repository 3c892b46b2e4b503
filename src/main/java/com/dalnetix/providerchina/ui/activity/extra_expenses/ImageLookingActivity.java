/*
 * Shows a full-screen layout built from image_detail_pager whose only wired control is a back
 * button that closes the activity.
 */
package com.dalnetix.providerchina.ui.activity.extra_expenses;

import android.os.Bundle;
import android.view.View;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;

public class ImageLookingActivity extends BaseActivity {
    /**
     * Intent extra keys that a launching screen can attach; onCreate itself reads neither of them.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String STATE_POSITION = "STATE_POSITION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        setEvent();
    }

    /**
     * Clicking txt_back finishes the activity, returning to whichever screen started it.
     */
    private void setEvent() {
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
