package com.dalnetix.providerchina.ui.activity.driver;

import android.content.Context;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.adapter.NumberPlateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver picks why a job is refused; the chosen reason's id goes to the callback.
 */
public class DriverRefuseCaseDialog extends AlertDialog {
    private final List<String> listVal = new ArrayList<>();
    private String mReasonId;

    public DriverRefuseCaseDialog(final Context context, final ISubmitCallback callback) {
        super(context);
        View content = View.inflate(context, R.layout.dialog_driver_refuse, null);
        setView(content);
        setTitle("拒绝原因");
        final Spinner spinner = content.findViewById(R.id.sp_type);
        content.findViewById(R.id.new_job_reject_btn).setOnClickListener(v -> dismiss());
        content.findViewById(R.id.new_job_accept_btn).setOnClickListener(v -> {
            if (mReasonId == null || mReasonId.equals("-1")) {
                Toast.makeText(context, "请选择拒绝原因", Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            callback.invoke(mReasonId);
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mReasonId = listVal.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        DriverManager.getDriverRefuseReason(context, result ->
                NumberPlateAdapter.showReasons(spinner, result.getJSONArray("type_list"), "-- 选择拒绝原因 --", listVal));
    }

    public interface ISubmitCallback {
        void invoke(String reasonId);
    }

    public void showDialog() {
        show();
    }
}
