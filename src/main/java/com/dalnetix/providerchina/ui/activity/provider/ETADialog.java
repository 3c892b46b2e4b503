/*
 * Dialog that asks for an estimated arrival time and, on accept, sends it with the case and
 * case-history ids through ProviderManager.acceptCase. The reject button only closes it. When
 * acceptCase calls back, the dialog stops the new-case alert sound and clears the stored case from
 * the sound set. It then notifies the caller and closes.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.utils.MediaPlayManager;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;

public class ETADialog extends AlertDialog {
    private Context mContext;
    private ISubmitCallback mISubmitCallback;
    private View mContent;
    private EditText edEta;

    public ETADialog(Context context, final String caseId, final String caseHistoryId, final ISubmitCallback callback) {
        super(context);
        mContext = context;
        mISubmitCallback = callback;
        mContent = View.inflate(mContext, R.layout.dialog_eta, null);
        edEta = mContent.findViewById(R.id.ed_eta);
        // Puts the cursor after the second character of the layout's preset text; that text must
        // be at least two characters long or EditText.setSelection throws.
        edEta.setSelection(2);
        setView(mContent);
        setTitle("输入预计到达时间");

        mContent.findViewById(R.id.new_job_reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mContent.findViewById(R.id.new_job_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is refused with a toast and no request is sent.
                if (StringUtil.isEmpty(edEta.getText().toString())) {
                    Toast.makeText(mContext, "预计到达时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                ProviderManager.acceptCase(mContext, caseId, caseHistoryId, edEta.getText().toString(), new ProviderManager.ICallback() {
                    @Override
                    public void invoke(JSONObject jsonObject) {

                        if (null != MediaPlayManager.getInstance()) {
                            if (MediaPlayManager.setPlaySoundCaseID != null) {
                                // Removes the case-history id saved in shared preferences (written
                                // when a case is opened from the home list) from the set of cases
                                // that trigger the alert sound.
                                MediaPlayManager.setPlaySoundCaseID.remove(PrefUtils.getSharedPrefString(mContext, "case_history_id"));
                            }
                            MediaPlayManager.getInstance().stop(false);
                        }
                        // The caller's callback runs only after acceptCase has called back, and
                        // the dialog closes right after it.
                        callback.invoke();
                        dismiss();
                    }
                });

            }
        });

    }

    public interface ISubmitCallback {
        void invoke();
    }


    /**
     * Thin wrapper so callers show the dialog the same way as ProviderETADialog.
     */
    public void showDialog() {
        this.show();
    }

}
