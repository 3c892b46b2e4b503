/*
 * A non-cancelable prompt whose title asks whether the completed case has extra expenses to
 * submit. The accept button opens ExtraExpenseActivity, and the reject button goes to the driver
 * home screen through AppUtil. Both buttons then dismiss the dialog, and Back or outside taps
 * cannot close it.
 */
package com.dalnetix.providerchina.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.ui.activity.extra_expenses.ExtraExpenseActivity;
import com.dalnetix.providerchina.utils.AppUtil;

public class ShowExtraExpenseDialog extends AlertDialog {
    private Context mContext;
    private View mContent;

    /**
     * The context must be an Activity, because the reject button casts it to one before calling
     * AppUtil.goToDriverHomeActivity.
     */
    public ShowExtraExpenseDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mContent = View.inflate(mContext, R.layout.dialog_extra_expense, null);
        setCancelable(false);
        setView(mContent);
        setTitle("案件已经完成，您有额外费用需要提交吗？");
        this.mContent.findViewById(R.id.new_job_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExtraExpenseActivity.class);
                mContext.startActivity(intent);

                ShowExtraExpenseDialog.this.dismiss();
            }
        });
        this.mContent.findViewById(R.id.new_job_reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.goToDriverHomeActivity((Activity)mContext);
                ShowExtraExpenseDialog.this.dismiss();
            }
        });
    }

    public void showDialog() {
        this.show();
    }

    public interface ISubmitCallback {
        void invoke(String status);
    }
}
