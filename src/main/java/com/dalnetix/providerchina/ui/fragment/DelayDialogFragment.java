/*
 * Shows a full-screen dialog that cannot be cancelled, where the driver picks a delay reason, may
 * type another reason, and chooses a new ETA before sending it to "/update_delay_reason". Reasons
 * arrive through updateReasonList, which may run before or after the view exists. The list adapter
 * is built in init over whatever list the field holds at that moment. On submit, the request takes
 * the driver, case and history ids from shared preferences and the chosen status from the
 * SetStatusActivity kept in onAttach. On success the dialog closes and that activity finishes.
 */
package com.dalnetix.providerchina.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.adapter.ReasonListAdapter;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.requests.StatusDelay;
import com.dalnetix.providerchina.beans.response.DelayReason;
import com.dalnetix.providerchina.contract.ListDialogItemClickListener;
import com.dalnetix.providerchina.ui.activity.SetStatusActivity;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.views.ProgressWheel;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to call delay status and reason on demand
 */
public class DelayDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView mSubmitTextView, mCancelTextView, mNewEtaText;
    private EditText mOtherReasonEditText;
    private ProgressWheel mProgressWheel;
    /**
     * Host kept from onAttach, set only when it is a SetStatusActivity; it supplies the selected
     * status and is finished after a successful update.
     */
    private SetStatusActivity activity;
    private ReasonListAdapter adapter;
    private List<DelayReason> delayReasonList = new ArrayList<>();

    /**
     * Choices for the new-ETA picker, filled in onCreateView and passed to the list dialog when
     * the ETA field is tapped.
     */
    private List<String> etaTimeList = new ArrayList<>();

    public DelayDialogFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delay_dialog, container, false);

        // This runs in onCreateView, before the dialog's content is set, because requestFeature
        // fails once content has been added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches do not close the dialog, so it closes only through the cancel
        // button or a successful update.
        getDialog().setCancelable(false);

        String etaMinute = getString(R.string.lbl_minute);

        // ETA choices from 10 to 150 minutes in steps of 5
        for (int i = 10; i <= 150; i += 5) {
            // Gives 29 entries, from "10 <minute>" to "150 <minute>", where <minute> is the
            // localized label; the picked text is later sent unchanged as the new ETA.
            etaTimeList.add(i + " " + etaMinute);
        }


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done after super.onStart(), which shows the dialog, so the window exists and the
            // full-screen size replaces the default wrap size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void init(View view) {

        mOtherReasonEditText = view.findViewById(R.id.delay_other_reason_et);
        mNewEtaText = view.findViewById(R.id.delay_new_eta_et);
        mSubmitTextView = view.findViewById(R.id.delay_submit_tv);
        mCancelTextView = view.findViewById(R.id.delay_cancel_tv);
        ListView mListView = view.findViewById(R.id.delay_reason_listView);

        mProgressWheel = view.findViewById(R.id.progressWheel);

        adapter = new ReasonListAdapter(getActivity(), delayReasonList);
        mListView.setAdapter(adapter);

        mSubmitTextView.setOnClickListener(DelayDialogFragment.this);
        mCancelTextView.setOnClickListener(this);
        mNewEtaText.setOnClickListener(this);
        // The default uses the same "<number> <minute>" form as the picker entries, so the
        // submitted ETA text looks the same whether or not the driver picks one.
        String minAndEtaMinute = getString(R.string.lbl_default_eta) + " " + getString(R.string.lbl_minute);
        mNewEtaText.setText(minAndEtaMinute);
    }

    /**
     * Api to update delay reason
     */
    private void callUpdateDelayApi(View view) {

        // A position of -1 means no reason is selected; returning here also keeps
        // delayReasonList.get(-1) from being called below.
        if (adapter.getSelectedPosition() == -1) {
            DialogUtils.showToast(getActivity(), getString(R.string.alrt_select_a_reason));
            return;
        }
        StatusDelay statusDelay = new StatusDelay();
        statusDelay.setDriverId(PrefUtils.getSharedPrefString(getActivity(), "driver_id"));
        statusDelay.setCaseId(PrefUtils.getSharedPrefString(getActivity(), "case_id"));
        statusDelay.setCase_history_id(PrefUtils.getSharedPrefString(getActivity(), "case_history_id"));
        statusDelay.setOtherReason(mOtherReasonEditText.getText().toString().trim());
        // The adapter position indexes delayReasonList, which is the same list that
        // updateReasonList hands to the adapter, so both stay aligned.
        statusDelay.setReasonId(delayReasonList.get(adapter.getSelectedPosition()).getReasonId());
        statusDelay.setStatus(activity.getSelectedStatus().getStatusId());
        // Sends the displayed text, e.g. "25 <minute>", not a bare number.
        statusDelay.setNewEta(mNewEtaText.getText().toString());
        statusDelay.setServiceType(PrefUtils.getSharedPrefString(getActivity(), "serviceType"));

        // The result is assigned back, so the possibly transformed object is what gets sent.
        statusDelay = Utility.encryptIfNeeded(statusDelay, StatusDelay.class);

        RestHelper.getInstance().updateStatusDelay(statusDelay, new ResponseCallback<Response<StatusDelay>>(getActivity(),
                "/update_delay_reason", mProgressWheel, mSubmitTextView) {


            @Override
            public void onResponse(Response<StatusDelay> response, String tag) {
                // A null response is ignored and leaves the dialog as it is.
                if (response != null) {
                    if (response.isSuccess()) {
                        // The host kept from onAttach is used, as getActivity() is null once the
                        // dialog was cancelled while the request was under way.
                        DelayDialogFragment.this.dismiss();
                        Toast.makeText(activity, R.string.update_success, Toast.LENGTH_LONG).show();
                        activity.finish();
                    } else {
                        DialogUtils.showToast(activity, response.getMessage());
                        // On failure the submit button shows again and the wheel hides, so the
                        // driver can retry.
                        DelayDialogFragment.this.mSubmitTextView.setVisibility(View.VISIBLE);
                        DelayDialogFragment.this.mProgressWheel.setVisibility(View.GONE);
                    }

                }
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SetStatusActivity) {
            this.activity = (SetStatusActivity) activity;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.delay_submit_tv:
                callUpdateDelayApi(view);
                break;

            case R.id.delay_cancel_tv:
                dismiss();
                break;

            case R.id.delay_new_eta_et:
                // The tapped entry's text replaces the ETA field; nothing else changes until
                // submit.
                DialogUtils.showListDialog(getActivity(), getString(R.string.lbl_select_new_eta), etaTimeList, new ListDialogItemClickListener() {
                    @Override
                    public void onItemClick(int pos, Object object) {
                        mNewEtaText.setText(object.toString());
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Replaces the reasons list. If the view is not built yet, init later creates the adapter over
     * this list; otherwise the adapter is refreshed with it, so positions match.
     */
    public void updateReasonList(List<DelayReason> delayReasonList) {

        this.delayReasonList = delayReasonList;
        if (adapter != null) {
            adapter.refreshList(delayReasonList);
        }
    }
}
