/*
 * Collects optional search filters for provider cases in an alert dialog and hands them to the
 * caller as a string map. The constructor inflates the layout and wires two date pickers that
 * store the chosen dates as view tags. It also wires the accept button, which builds the map from
 * those tags and three text fields. Only filters that were set or typed go into the map, so the
 * receiver sees absent keys rather than empty values, and the dialog then dismisses itself.
 * Callers build it with a callback and call showDialog.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.utils.StringUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 功能：查询
 */

public class ProviderSearchDialog extends AlertDialog {
    private Context mContext;
    private View mContent;
    private ISubmitCallback mISubmitCallback;

    private EditText ed_plate_no;//车牌号
    private EditText ed_case_no;//案件id
    private EditText ed_phone_no;//联系人手机
    private TextView mTxtStartTime;//开始时间
    private TextView mTxtEndTime;//结束时间
    public ProviderSearchDialog(Context context, ISubmitCallback callback) {
        super(context);
        mContext = context;
        mISubmitCallback = callback;

        // Inflated with a null parent because setView below attaches it; every findViewById call
        // that follows depends on this view.
        mContent = View.inflate(mContext, R.layout.dialog_provider_search, null);
        mTxtStartTime = mContent.findViewById(R.id.txt_start_time);
        mTxtEndTime = mContent.findViewById(R.id.txt_end_time);
        ed_plate_no = mContent.findViewById(R.id.ed_plate_no);
        ed_case_no = mContent.findViewById(R.id.ed_case_no);
        ed_phone_no = mContent.findViewById(R.id.ed_phone_no);

        setTitle("搜索条件");
        setView(mContent);
        mTxtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the current date, and each tap creates a new picker, so no
                // picker state carries over between taps.
                new DatePickerDialog(mContext, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Submit reads the tag, not the visible text: the tag stays null until a
                        // date is picked, which is how an unset bound is told apart. monthOfYear
                        // is zero-based, hence the +1, and nothing is zero-padded, so month 0, day
                        // 5 becomes "<year>-1-5".
                        mTxtStartTime.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        mTxtStartTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        mTxtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(mContext, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        mTxtEndTime.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        mTxtEndTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        mContent.findViewById(R.id.new_job_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> map=new HashMap<>();
                // Keys are added only for filters that were set; if nothing was entered, the
                // callback gets an empty map, never null.
                if(mTxtStartTime.getTag()!=null){
                    map.put("fromDate",mTxtStartTime.getTag().toString());
                }
                if(mTxtEndTime.getTag()!=null){
                    map.put("toDate",mTxtEndTime.getTag().toString());
                }
                if(!StringUtil.isEmpty(ed_plate_no.getText().toString())){
                    map.put("plate_no",ed_plate_no.getText().toString());
                }
                if(!StringUtil.isEmpty(ed_case_no.getText().toString())){
                    map.put("service_id",ed_case_no.getText().toString());
                }
                if(!StringUtil.isEmpty(ed_phone_no.getText().toString())){
                    map.put("contact_phone",ed_phone_no.getText().toString());
                }
               // The map is a local built fresh on each tap, so the dialog keeps no reference to
               // it after handing it over.
               mISubmitCallback.invoke(map);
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

    public void showDialog() {
        this.show();
    }

    /**
     * Receives the filter map, whose possible keys are fromDate, toDate, plate_no, service_id and
     * contact_phone, each present only when set.
     */
    public interface ISubmitCallback {
        void invoke(HashMap<String,String> data);//搜索条件
    }
}
