/*
 * Dialog that offers fixed arrival times in a spinner and hands the chosen minutes to the caller's
 * callback on accept. The reject button only closes it, and the dialog itself sends nothing.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.adapter.NumberPlateAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProviderETADialog extends AlertDialog {
    private Context mContext;
    private ISubmitCallback mISubmitCallback;
    private View mContent;
    private Spinner mSpinner;

    public ProviderETADialog(Context context, final ISubmitCallback mISubmitCallback) {
        super(context);
        mContext = context;
        this.mISubmitCallback = mISubmitCallback;
        mContent = View.inflate(mContext, R.layout.dialog_provider_eta, null);
        setView(mContent);
        setTitle("预计到达时间");
        List<String> data = new ArrayList<>();
        // i runs 1 to 9, giving nine entries from "10分钟" to "90分钟", each starting with exactly two
        // digits.
        for (int i = 1; i < 10; i++) {
            data.add(i * 10 + "分钟");
        }
        mSpinner = mContent.findViewById(R.id.sp_eta);
        mSpinner.setAdapter(new NumberPlateAdapter(mContext, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, data));

        mContent.findViewById(R.id.new_job_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Takes the first two characters, the minutes, e.g. "30分钟" becomes "30"; this
                // holds only while every entry starts with two digits.
                mISubmitCallback.invoke(mSpinner.getSelectedItem().toString().substring(0, 2));
                dismiss();
            }
        });

        mContent.findViewById(R.id.new_job_reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface ISubmitCallback {
        void invoke(String eta);
    }


    public void showDialog() {
        this.show();
    }

}
