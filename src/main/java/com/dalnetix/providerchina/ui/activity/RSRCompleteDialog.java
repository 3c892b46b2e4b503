/*
 * A modal dialog with three buttons that reports a chosen status code through ISubmitCallback. The
 * OK button passes "22" and the failure button passes "23" before dismissing, while cancel only
 * dismisses. setCancelable(false) stops Back and outside taps from closing it, so the three
 * buttons are the only way out.
 */
package com.dalnetix.providerchina.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.dalnetix.providerchina.R;

public class RSRCompleteDialog extends AlertDialog {
    private Context mContext;
    private ISubmitCallback mSubmitCallback;
    private View mContent;

    public RSRCompleteDialog(Context context, ISubmitCallback submitCallback) {
        super(context);
        this.mContext = context;
        this.mSubmitCallback = submitCallback;
        this.mContent = View.inflate(mContext, R.layout.dialog_rsr_complete, null);
        setCancelable(false);
        this.mContent.findViewById(R.id.txt_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submitCallback given to the constructor must not be null, since both status
                // buttons call it without a check.
                mSubmitCallback.invoke("22");
                RSRCompleteDialog.this.dismiss();
            }
        });
        this.mContent.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSRCompleteDialog.this.dismiss();
            }
        });
        this.mContent.findViewById(R.id.txt_failure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitCallback.invoke("23");
                RSRCompleteDialog.this.dismiss();
            }
        });
        // The view must be set before show(); showDialog only calls show.
        this.setView(mContent);
    }

    public void showDialog() {
        this.show();
    }

    public interface ISubmitCallback {
        void invoke(String status);
    }
}
