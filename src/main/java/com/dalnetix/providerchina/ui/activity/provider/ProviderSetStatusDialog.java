/*
 * Lets the user choose a new status for one case, optionally with a reason, a time in minutes and
 * a remark, and sends it through ProviderManager.setStatus. The constructor inflates the layout
 * and wires three spinners whose listeners copy the chosen key into fields. It then asks
 * ProviderManager.getCaseStatusList for the options and fills the spinners only when that callback
 * returns. Until then the status stays at the placeholder "-1", which the accept button refuses.
 * setDriverIdAndUserMobile supplies the driver id and mobile sent with the update, and the
 * caller's callback runs only after a successful update.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.adapter.NumberPlateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：手动更新状态
 */

public class ProviderSetStatusDialog extends AlertDialog {
    private Context mContext;
    private View mContent;
    private ISubmitCallback mISubmitCallback;
    private Spinner mSpinnerList;
    private Spinner mSpinnerReason;
    private Spinner mSpinnerTime;
    private EditText mEdComment;
    private List<String> listTime;
    /**
     * Parallel to the status labels: index i holds the key for spinner row i, with "-1" at row 0
     * for the placeholder.
     */
    private List<String> listVal=new ArrayList<>();
    /**
     * Reason keys by spinner position, filled together with the reason labels.
     */
    private List<String> listValReason=new ArrayList<>();
    private View mLinReason,mLinTime;
    private String strMobile,drvierId;
    /**
     * Current selections: "-1" means no status has been chosen, and reason and time stay empty
     * until their spinners report a selection.
     */
    private String mTypeCaseStatus="-1",mReasonStr="",mTimeStr="";
    public ProviderSetStatusDialog(Context context,final String caseId,final String caseHistoryId, ISubmitCallback callback) {
        super(context);
        mContext = context;

        mContent = View.inflate(mContext, R.layout.dialog_provider_set_status, null);
        mEdComment = mContent.findViewById(R.id.ed_remark);

        mISubmitCallback = callback;
        mSpinnerList = mContent.findViewById(R.id.sp_case);
        mSpinnerReason = mContent.findViewById(R.id.sp_reason);
        mSpinnerTime = mContent.findViewById(R.id.sp_time);

        setView(mContent);
        setTitle("更新案件状态");

        mLinReason = mContent.findViewById(R.id.lin_reason);
        mLinTime = mContent.findViewById(R.id.lin_time);

        mSpinnerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mTypeCaseStatus=listVal.get(position);

                // The reason and time rows are shown only for status key "1". For other keys they
                // are hidden, but mReasonStr and mTimeStr keep whatever was last selected and are
                // still sent.
                if(listVal.get(position).equals("1")){
                    mLinReason.setVisibility(View.VISIBLE);
                    mLinTime.setVisibility(View.VISIBLE);
                }else{
                    mLinReason.setVisibility(View.GONE);
                    mLinTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 mReasonStr=listValReason.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // strip the trailing "分钟" unit, keeping only the number of minutes
                mTimeStr=listTime.get(position);
                // For example, "150分钟" becomes "150"; cutting two characters matches the
                // two-character unit appended when the list is built.
                mTimeStr=mTimeStr.substring(0,mTimeStr.length()-2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mContent.findViewById(R.id.new_job_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the placeholder is rejected here; reason, time and remark are not checked
                // and may be empty.
                if(mTypeCaseStatus.equals("-1")){
                    Toast.makeText(mContext, "请选择案件状态", Toast.LENGTH_SHORT).show();
                }else {
                    // strMobile and drvierId are null unless setDriverIdAndUserMobile was called
                    // first. The dialog stays open while the request runs, and on success it
                    // notifies the caller and then closes.
                    ProviderManager.setStatus(mContext,mTypeCaseStatus,caseId,caseHistoryId,strMobile,mEdComment.getText().toString(),mReasonStr,drvierId,mTimeStr, new ProviderManager.ICallback() {
                        @Override
                        public void invoke(JSONObject oData) {
                            Toast.makeText(mContext, "更新成功", Toast.LENGTH_SHORT).show();
                            mISubmitCallback.invoke();
                            dismiss();
                        }
                    });
                }

            }
        });
        mContent.findViewById(R.id.new_job_reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Options come from the server for this case history. The spinners get adapters only
        // inside this callback, so they are empty until the response arrives.
        ProviderManager.getCaseStatusList(mContext,caseHistoryId,new ProviderManager.ICallback() {
            @Override
            public void invoke(JSONObject oData) {

                JSONArray jsonArray=oData.getJSONArray("status_list");
                List<String> list = new ArrayList<String>();
                list.add("-- 选择 --");
                // The placeholder label and key are added first so that listVal positions line up
                // with the label positions.
                listVal.add("-1");

                int len=jsonArray.size();
                for (int i=0;i<len;i++){
                    String strKey=jsonArray.getJSONObject(i).getString("key");
                    // Keys 10, 11 and 12 are left out of the choices, and each kept label and key
                    // are added together so both lists stay aligned.
                    if(!strKey.equals("10")&&!strKey.equals("11")&&!strKey.equals("12")) {
                        list.add(jsonArray.getJSONObject(i).getString("val"));
                        listVal.add(strKey);
                    }
                }
                NumberPlateAdapter adapter = new NumberPlateAdapter(mContext,
                        android.R.layout.simple_dropdown_item_1line, android.R.id.text1, list);
                mSpinnerList.setAdapter(adapter);

                listTime = new ArrayList<String>();
                // Thirty fixed choices in steps of five: i = 1 gives "5分钟" and i = 30 gives
                // "150分钟".
                for (int i = 1; i < 31; i++) {
                    listTime.add(i * 5 + "分钟");
                }
                NumberPlateAdapter adapter2 = new NumberPlateAdapter(mContext,
                        android.R.layout.simple_dropdown_item_1line, android.R.id.text1, listTime);
                mSpinnerTime.setAdapter(adapter2);

                List<String> list3 = new ArrayList<String>();
                // Reason labels and keys come from reason_list. Unlike the status list, there is
                // no placeholder row, so position 0 is a real reason.
                JSONArray jsonArray3=oData.getJSONArray("reason_list");
                len=jsonArray3.size();
                for (int i=0;i<len;i++){
                    list3.add(jsonArray3.getJSONObject(i).getString("val"));
                    listValReason.add(jsonArray3.getJSONObject(i).getString("key"));
                }
                NumberPlateAdapter adapter3 = new NumberPlateAdapter(mContext,
                        android.R.layout.simple_dropdown_item_1line, android.R.id.text1, list3);
                mSpinnerReason.setAdapter(adapter3);
            }
        });


    }
    /**
     * Stores the values sent with setStatus; the driverId parameter is kept in the field drvierId.
     */
    public void setDriverIdAndUserMobile(String driverId,String mobile){
        drvierId=driverId;
        strMobile=mobile;
    }
    public void showDialog() {
        this.show();
    }

    public interface ISubmitCallback {
        void invoke();
    }
}
