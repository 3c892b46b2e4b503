/*
 * Modal dialog that collects a reason for refusing a case and submits it. The constructor inflates
 * the layout, wires the two buttons and the spinner, then asks ProviderManager.getRefuseReason for
 * the reason list, which NumberPlateAdapter.showReasons loads into the spinner and listVal.
 * Picking an item stores its key in mReasonType; the submit button requires a key other than the
 * placeholder and non-empty remark text, posts them with ProviderManager.submitReject and on
 * success calls the ISubmitCallback.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.adapter.NumberPlateAdapter;
import com.dalnetix.providerchina.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProviderRefuseDialog extends AlertDialog {

    /**
     * Runs parallel to the spinner labels: listVal.get(i) is the key for label i, and index 0
     * holds "-1" for the placeholder.
     */
    private List<String> listVal = new ArrayList<>();
    private ISubmitCallback mISubmitCallback;
    private Context mContext;

    private View mContent;
    private Spinner mSpinner;
    private EditText med_remark;

    /**
     * Key of the chosen reason; null until the spinner reports a selection.
     */
    private String mReasonType;

    public ProviderRefuseDialog(Context context, String case_id, String case_history_id, ISubmitCallback submitCallback) {
        super(context);
        mContext = context;
        mISubmitCallback = submitCallback;
        mContent = View.inflate(mContext, R.layout.dialog_provider_refuse_case, null);
        setView(mContent);
        setTitle("拒绝原因");
        mSpinner = mContent.findViewById(R.id.sp_type);
        med_remark = mContent.findViewById(R.id.ed_remark);
        // This button only closes the dialog and sends nothing.
        mContent.findViewById(R.id.new_job_reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContent.findViewById(R.id.new_job_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no reason chosen yet, or reasons not loaded
                if(mReasonType == null || mReasonType.equals("-1")) {
                    Toast.makeText(mContext, "请选择拒绝原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                String reason = med_remark.getText().toString();
                if (StringUtil.isEmpty(reason)) {
                    Toast.makeText(mContext, "拒绝理由不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog stays open after this call; on success only mISubmitCallback runs.
                ProviderManager.submitReject(mContext, case_id, case_history_id, reason, mReasonType, new ProviderManager.ICallback() {
                    @Override
                    public void invoke(JSONObject result) {
                        mISubmitCallback.invoke();
                    }
                });
            }
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listVal directly, e.g. position 2 yields the key stored for the
                // third label, so this relies on listVal being filled in label order.
                mReasonType = listVal.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reasons load asynchronously after construction, so the spinner can be empty when the
        // dialog first shows; submit then stops at the null key check.
        ProviderManager.getRefuseReason(mContext, new ProviderManager.ICallback() {
            @Override
            public void invoke(JSONObject result) {
                NumberPlateAdapter.showReasons(mSpinner, result.getJSONArray("type_list"), "-- 选择拒绝原因 --", listVal);
            }
        });
    }

    public interface ISubmitCallback {
        void invoke();
    }

    public void showDialog() {
        show();
    }
}
