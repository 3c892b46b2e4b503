/*
 * Asks the user to confirm dispatching a case to a named driver, offering three buttons. btn_1
 * dispatches and then dials the driver's phone, btn_2 dispatches without dialing, and btn_3 only
 * closes the dialog. Both dispatch buttons send the same request through dispath. When the server
 * responds, the caller's ISubmitCallback runs first and then the dialog closes.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.utils.Utility;

/** 派遣邀请 */
@SuppressWarnings("deprecation")
public class DispatchDriverDialog extends AlertDialog {
    private View mContent;
    private Context mContext;
    private ISubmitCallback mISubmitCallback;

    public interface ISubmitCallback {
        void invoke();
    }

    public void showDialog() {
        show();
    }

    public DispatchDriverDialog(Context context, String name, final String caseId, final String caseHistoryId, final String driver_id, final String isLogin, final String phone, ISubmitCallback callback) {
        super(context);
        mContext = context;
        mContent = View.inflate(mContext, R.layout.dialog_dispatch_driver, null);
        mISubmitCallback = callback;
        setView(mContent);
        // The title embeds the driver's name that the caller passed in.
        setTitle("您确定要把这个案件派给 " + name + " 吗？");
        mContent.findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPhone 1 makes the success handler dial the given phone number after the
                // dispatch.
                dispath(caseId, caseHistoryId, driver_id, isLogin, phone, 1);
            }
        });
        mContent.findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes an empty phone and isPhone 0, so no number is dialed after the dispatch.
                dispath(caseId, caseHistoryId, driver_id, isLogin, "", 0);
            }
        });
        mContent.findViewById(R.id.btn_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Sends the dispatch request with a fixed "2" argument. The phone and isPhone values are used
     * only in the response callback.
     */
    private void dispath(String caseId, final String caseHistoryId, String driverId, String isLogin, final String phone, final int isPhone) {
        ProviderManager.dispatch_driver(mContext, caseId, caseHistoryId, driverId, isLogin, "2", new ProviderManager.ICallback() {

            @Override
            public void invoke(JSONObject jsonObject) {
                // Dials only when the request came from btn_1.
                if (isPhone == 1) {
                    Utility.dialNumber(mContext, phone);
                }
                // The caller is notified before this dialog dismisses. In ChooseDriverDialog, that
                // callback also dismisses the parent dialog.
                mISubmitCallback.invoke();
                dismiss();
            }
        });
    }
}
