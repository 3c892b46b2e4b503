/*
 * Lets the user choose the next job status for the current case from a server list, then either
 * sends a status update or opens another screen first. onCreate fetches the list using the case
 * and history ids in shared preferences. If the case is already at status 22, 23 or 4, it goes
 * straight home. Otherwise the list is filtered by service type into statusList, which the
 * single-choice adapter shows. The update button maps the adapter's selected position back into
 * statusList, stores that id under "status_id" and branches on the id and the service type. Delay
 * reasons are fetched into a cached list that feeds the delay dialog.
 */
package com.dalnetix.providerchina.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.adapter.StatusListAdapter;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.requests.StatusDelay;
import com.dalnetix.providerchina.beans.response.DelayReason;
import com.dalnetix.providerchina.beans.response.Status;
import com.dalnetix.providerchina.ui.fragment.DelayDialogFragment;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

import java.util.ArrayList;
import java.util.List;

public class SetStatusActivity extends BaseActivity implements View.OnClickListener {

    private StatusListAdapter adapter;
    private TextView mUpdateTextView;

    /**
     * Cache of delay reasons, written by callDelayReasonListApi and read by showDelayDialog; an
     * empty list means they must be fetched before the dialog can open.
     */
    private List<DelayReason> delayReasonList = new ArrayList<>();
    /**
     * Filtered statuses in display order. The adapter was built on this same list, and
     * updateButtonWork and getSelectedStatus index it by the adapter's selected position, so both
     * must keep the same order.
     */
    private List<Status> statusList = new ArrayList<>();
    private ListView listView;
    private DelayDialogFragment delayDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_status);
        // add toolbar to the activity
        setupToolbar(R.drawable.back_arrow, getString(R.string.lbl_set_status));
        // init must run first because the status-list callback refreshes the adapter that init
        // creates.
        init();
        callStatusListApi();
    }

    private void init() {

        adapter = new StatusListAdapter(this, statusList);

        listView = findViewById(R.id.status_list_view);
        // Single choice means at most one selected position, which updateButtonWork reads back; -1
        // stands for no selection.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        mUpdateTextView = findViewById(R.id.status_update_btn);
        mUpdateTextView.setOnClickListener(this);
    }

    /**
     * Call API to get Status List
     */
    private void callStatusListApi() {

        final String caseId, caseHistoryId;
        // Each id is passed through encryptSingleStringIfNeeded before it is sent.
        // callUpdateStatusApi instead encrypts its whole request object.
        caseId = Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(this, "case_id"));
        caseHistoryId = Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(this, "case_history_id"));
        RestHelper.getInstance().getStatusList(caseId, caseHistoryId, new ResponseCallback<Response<Status>>(this, "/status_list/{case_id}/{case_history_id}", mProgressWheel) {
            @Override
            public void onResponse(Response<Status> response, String serviceName) {

                if (response.isSuccess()) {
                    String statusId=response.getCaseStatus().getStatus_id();
                    // A case already at 22, 23 or 4 skips the list: goToHomeActivity marks the job
                    // complete and clears the old job preferences. Any other id, including an
                    // empty one, is passed on to updateStatusList.
                    if(statusId.equals("22") || statusId.equals("23") || statusId.equals("4")){
                        goToHomeActivity();
                    }else{
                        updateStatusList(response.getResult(), response.getCaseStatus().getStatus_id());
                    }

                } else {
                    // On failure the list is left as it was, which is empty on the first load.
                    DialogUtils.showToast(SetStatusActivity.this, response.getMessage());
                }
            }
        });
    }

    /**
     * Gets the list which is pre-defined for showing Status Reasons
     */
    private void callDelayReasonListApi(final boolean showDialog) {

        RestHelper.getInstance().getDelayReasonList(new ResponseCallback<Response<DelayReason>>(this, "/delay_reason_list", mProgressWheel) {
            @Override
            public void onResponse(Response<DelayReason> delayResponse, String serviceName) {

                if (delayResponse.isSuccess()) {
                    delayReasonList.clear();
                    delayReasonList.addAll(delayResponse.getResult());

                    // A prefetch with showDialog false only fills the cache. With true, the dialog
                    // opens as soon as the reasons arrive; with none, the button comes back, as
                    // after a failed fetch, instead of fetching again.
                    if (showDialog && delayReasonList.isEmpty()) {
                        mUpdateTextView.setEnabled(true);
                    } else if (showDialog) {
                        showDelayDialog();
                    }
                }
            }

            @Override
            public void onFalseStatus(Response<DelayReason> response, String serviceName) {
                super.onFalseStatus(response, serviceName);
                // Re-enables the update button that status "1" disabled, so the user can try again
                // after a failed fetch.
                mUpdateTextView.setEnabled(true);
            }
        });
    }

    /**
     * @param statusName Update Status Name
     */
    private void updateStatusList(List<Status> statusName, String statusId) {

        // A null or empty result leaves the previous list and selection untouched.
        if (statusName != null && statusName.size() != 0) {

            List<Status> tempStatusNameList = checkForServiceType(statusName);

            statusList.clear();
            statusList.addAll(tempStatusNameList);

            int selectedStatusId = 0;

            // An empty id selects 0; any other value goes to Integer.parseInt and must be decimal
            // digits, or a NumberFormatException is thrown.
            if (!statusId.equals("")) {
                selectedStatusId = Integer.parseInt(statusId);
            }

            // The adapter receives the current status id, not a list position.
            adapter.refreshList(tempStatusNameList, selectedStatusId);
        }
    }
    /**
     * Returns a copy of the list with the statuses hidden for the current service type; the input
     * is not changed. For RSR, ids 1, 2, 3, 4, 8, 22 become 1, 2, 4, 22. For towing, the same
     * input becomes 1, 2, 3, 8, 22. Only the first matching service flag applies, checked in the
     * order RSR, crane, towing. If none matches, the list comes back unchanged. Duplicates are all
     * removed, because each matching item in the input triggers one removal of the first remaining
     * match.
     */
    private List<Status> checkForServiceType(List<Status> statusList) {
        List<Status> tempStatusNameList = new ArrayList<>();
        tempStatusNameList.addAll(statusList);

        if (isRSRService()) {
            for (int i = 0; i < statusList.size(); i++) {
                if (statusList.get(i).getStatusId().equalsIgnoreCase("3") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("8") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("9") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("10") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("11") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("12")) {

                    tempStatusNameList = removeItemOfIdInList(tempStatusNameList, statusList.get(i).getStatusId());
                }
            }
        } else if (isCraneService()) {
            for (int i = 0; i < statusList.size(); i++) {
                if (statusList.get(i).getStatusId().equalsIgnoreCase("3") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("8") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("10") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("11") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("12")) {

                    tempStatusNameList = removeItemOfIdInList(tempStatusNameList, statusList.get(i).getStatusId());
                }
            }
        } else if (isTowingService()) {
            for (int i = 0; i < statusList.size(); i++) {
                if (statusList.get(i).getStatusId().equalsIgnoreCase("4") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("9") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("10") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("11") ||
                        statusList.get(i).getStatusId().equalsIgnoreCase("12")) {
                    tempStatusNameList = removeItemOfIdInList(tempStatusNameList, statusList.get(i).getStatusId());
                }
            }
        }
        return tempStatusNameList;
    }

    /**
     * Returns a new list without the first item whose id matches case-insensitively, or an
     * unchanged copy if none matches; the list passed in is never modified.
     */
    private List<Status> removeItemOfIdInList(List<Status> tempStatusList, String id) {
        List<Status> tempList = new ArrayList<>();
        tempList.addAll(tempStatusList);

        for (int j = 0; j < tempStatusList.size(); j++) {

            if (tempStatusList.get(j).getStatusId().equalsIgnoreCase(id)) {
                // Because j is an int, this removes by index. The index is valid because tempList
                // was copied from tempStatusList in the same order.
                tempList.remove(j);
                break;
            }
        }
        return tempList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.status_update_btn:
                updateButtonWork();
                break;
        }
    }

    private void updateButtonWork() {

        if (adapter.getSelectedPosition() != -1) {

            String selectedJobStatus = statusList.get(adapter.getSelectedPosition()).getStatusId();
            // The chosen id is stored before branching, for every id, including those that open
            // another screen instead of calling the update API.
            PrefUtils.setSharedPrefStringData(SetStatusActivity.this, "status_id", selectedJobStatus);
            if (selectedJobStatus.equalsIgnoreCase("1")) {

                // The button stays disabled until showDelayDialog opens the dialog or the reason
                // fetch fails or comes back empty.
                mUpdateTextView.setEnabled(false);
                showDelayDialog();
            } else if (selectedJobStatus.equalsIgnoreCase("2")) {

                callUpdateStatusApi(selectedJobStatus);

            } else if (selectedJobStatus.equalsIgnoreCase("3")) {

                if (isTowingService()) {
                    // Asks vehicle condition first
                    startActivityForResult(new Intent(this, VehicleConditionActivity.class), 103);
                } else if (isRSRService()) {

                } else if (isCraneService()) {
                }
            } else if (selectedJobStatus.equalsIgnoreCase("8")) {
                if (isTowingService()) {

                    //Shows Summary of Vehicle Condition
                    Intent intent = new Intent(this, VehicleConditionSummaryActivity.class);
                    // Tells the summary screen it was opened for submitting the vehicle, as
                    // opposed to only viewing it.
                    intent.putExtra("is_for_submit_vehicle", true);
                    startActivity(intent);
                } else if (isRSRService()) {

                } else if (isCraneService()) {
                }
            } else if (selectedJobStatus.equalsIgnoreCase("9")) {
                // Only crane service asks vehicle condition here
                if (!isTowingService() && !isRSRService() && isCraneService()) {
                    startActivityForResult(new Intent(this, VehicleConditionActivity.class), 103);
                }
            } else if (selectedJobStatus.equalsIgnoreCase("4")) {
                if (isTowingService()) {
                    callUpdateStatusApi(selectedJobStatus);
                } else if (isRSRService()) {
                    // Asks vehicle condition first
                    startActivityForResult(new Intent(this, VehicleConditionActivity.class), 103);
                } else if (isCraneService()) {
                    callUpdateStatusApi(selectedJobStatus);
                }

            } else if (selectedJobStatus.equalsIgnoreCase("22") || selectedJobStatus.equalsIgnoreCase("23")) {

                if (isTowingService()) {
                    callUpdateStatusApi(selectedJobStatus);
                } else if (isRSRService()) {
                    PrefUtils.setSharedPrefStringData(SetStatusActivity.this, "status_id", selectedJobStatus);
                    startActivityForResult(new Intent(this, VehicleConditionActivity.class), 103);
                } else if (isCraneService()) {
                    callUpdateStatusApi(selectedJobStatus);
                }
            }
        } else {
            // No row is selected, so nothing is stored or sent.
            DialogUtils.showToast(this, getString(R.string.alrt_status_blank));
        }
    }

    /**
     * @param status Call UpdateJobStatus API
     */
    private void callUpdateStatusApi(final String status) {

        StatusDelay statusDelay = new StatusDelay();
        statusDelay.setDriverId(PrefUtils.getSharedPrefString(SetStatusActivity.this, "driver_id"));
        statusDelay.setCaseId(PrefUtils.getSharedPrefString(SetStatusActivity.this, "case_id"));
        statusDelay.setCase_history_id(PrefUtils.getSharedPrefString(SetStatusActivity.this, "case_history_id"));
        // Every request field is read from shared preferences as stored by earlier screens; only
        // the status comes from this screen.
        statusDelay.setServiceType(PrefUtils.getSharedPrefString(SetStatusActivity.this, "serviceType"));
        statusDelay.setCurrent_lat(PrefUtils.getSharedPrefString(SetStatusActivity.this, "lat"));
        statusDelay.setCurrent_lng(PrefUtils.getSharedPrefString(SetStatusActivity.this, "lng"));
        statusDelay.setStatus(getSelectedStatus().getStatusId());

        // The possibly encrypted copy is what gets sent; statusDelay itself is not used after
        // this.
        StatusDelay encryptedStatusDelay = Utility.encryptIfNeeded(statusDelay, StatusDelay.class);
        RestHelper.getInstance().updateJobStatus(encryptedStatusDelay, new ResponseCallback<Response>(this, "/update_job_status", mProgressWheel, mUpdateTextView) {
            @Override
            public void onResponse(Response response, String serviceName) {

                // A null reply only shows a server-error toast; the activity stays open.
                if (response == null) {
                    DialogUtils.showServerErrorToast(SetStatusActivity.this);
                    return;
                }

                if (response.isSuccess()) {
                    // Only 4 and 23 end the job here and go home. Any other status, including 22,
                    // is stored as an int and the activity closes, returning to the previous
                    // screen.
                    if (status.equalsIgnoreCase("4") ||
                            status.equalsIgnoreCase("23")) {
                        //Job Completed Instantly and removes previous job data.
                        Toast.makeText(SetStatusActivity.this, "任务已完成", Toast.LENGTH_LONG).show();
                        goToHomeActivity();

                    } else {
                        // The id is parsed as an int; for example "2" stores 2. This assumes the
                        // server's ids are numeric.
                        PrefUtils.setUpdateStatusValue(SetStatusActivity.this, Integer.parseInt(status));
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Clears the finished job's preferences before opening home, so the next screen starts without
     * the old case data.
     */
    private void goToHomeActivity() {
        PrefUtils.markJobCompleteAndClareOldJobPreference(SetStatusActivity.this);
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP, if HomeActivity is already in the task, it and the activities above it
        // are cleared back to it; otherwise a new HomeActivity is started on top.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    /**
     * With no cached reasons, this fetches them with showDialog true. Once they arrive, the
     * callback calls this method again, and it opens the dialog. It cannot loop, because the
     * callback only calls back when the fetched list is not empty.
     */
    void showDelayDialog() {
        if (delayReasonList == null || delayReasonList.size() == 0) {
            callDelayReasonListApi(true);
        } else {
            // A new fragment is created on every call; the field keeps only the latest one.
            delayDialogFragment = new DelayDialogFragment();
            delayDialogFragment.updateReasonList(delayReasonList);
            delayDialogFragment.show(getSupportFragmentManager(), DelayDialogFragment.class.getName());
            // The button disabled for status "1" is enabled again once the dialog is shown.
            mUpdateTextView.setEnabled(true);
        }
    }

    /**
     * The caller must make sure a row is selected; a position of -1 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public Status getSelectedStatus() {
        return statusList.get(adapter.getSelectedPosition());
    }
}
