/*
 * Builds the cancel form: a spinner of reasons, a remark field and two buttons. The reasons load
 * from ProviderManager.getCancelReason while the dialog is being built.
 * NumberPlateAdapter.showReasons then fills both the spinner and listVal, whose entries are the
 * reason ids in spinner order. The confirm button checks the reason and the remark, then calls
 * ProviderManager.submitCancel with the case, its history id and who is cancelling.
 */
package com.dalnetix.providerchina.ui.activity;

import android.content.Context;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.adapter.NumberPlateAdapter;
import com.dalnetix.providerchina.ui.activity.provider.ProviderManager;
import com.dalnetix.providerchina.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Cancelling a case: a reason from the server's list and a remark are both required. The
 * callback runs once the server has cancelled it.
 */
public class CancelCaseDialog extends AlertDialog {
    /**
     * Reason ids parallel to the spinner rows: position i in the spinner maps to listVal.get(i).
     */
    private final List<String> listVal = new ArrayList<>();
    private final Context mContext;
    private final Spinner mSpinner;
    /**
     * Null until the spinner reports a selection; the id "-1" is refused just like no selection.
     */
    private String mReasonType;
    /**
     * Sent as the canceller; it stays "driver" unless setByProvider is called before the confirm
     * tap.
     */
    private String mCancelledBy = "driver";

    public CancelCaseDialog(Context context, final String caseId, final String caseHistoryId, final ISubmitCallback callback) {
        super(context);
        mContext = context;
        View content = View.inflate(context, R.layout.dialog_provider_refuse_case, null);
        setView(content);
        setTitle("取消原因");
        mSpinner = content.findViewById(R.id.sp_type);
        final EditText remark = content.findViewById(R.id.ed_remark);
        // Closes the dialog without sending anything.
        content.findViewById(R.id.new_job_reject_btn).setOnClickListener(v -> dismiss());
        content.findViewById(R.id.new_job_accept_btn).setOnClickListener(v -> {
            if (mReasonType == null || mReasonType.equals("-1")) {
                Toast.makeText(mContext, "请选择取消原因", Toast.LENGTH_SHORT).show();
                return;
            }
            String reason = remark.getText().toString();
            if (StringUtil.isEmpty(reason)) {
                Toast.makeText(mContext, "取消理由不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // dismiss and the callback run only inside submitCancel's result handler, so the
            // dialog stays open if no result comes back.
            ProviderManager.submitCancel(mContext, caseId, caseHistoryId, mCancelledBy, reason, mReasonType, result -> {
                dismiss();
                callback.invoke();
            });
        });
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mReasonType = listVal.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The list arrives asynchronously. Until then the spinner has no rows, and a confirm tap
        // is refused for lack of a reason.
        ProviderManager.getCancelReason(mContext, result ->
                NumberPlateAdapter.showReasons(mSpinner, result.getJSONArray("type_list"), "-- 选择取消原因 --", listVal));
    }

    public interface ISubmitCallback {
        void invoke();
    }

    /** The provider, not the driver, cancels. */
    public void setByProvider() {
        mCancelledBy = "provider";
    }

    public void showDialog() {
        show();
    }
}
