/*
 * Polls the server for a newly assigned job and hands the first one found to PushHelper, as if it
 * had arrived by push. checkNewJob first starts the web socket service, then returns early while
 * the have_a_job flag is set; otherwise it requests new jobs for the encrypted driver id. Either
 * callback stops the optional swipe-refresh spinner.
 */
package com.dalnetix.providerchina.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.gcm.PushBean;
import com.dalnetix.providerchina.gcm.PushHelper;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.utils.WebSocketManagerService;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

public class CheckNewJobManager {

    /**
     * The case ids are stored before dispatch so that the payment and cancel checks, which read
     * them from preferences, target this job.
     */
    private void sendResult(Context context, PushBean pushBean) {
        PrefUtils.setSharedPrefStringData(context, "case_history_id", pushBean.getCase_history_id());
        PrefUtils.setSharedPrefStringData(context, "case_id", pushBean.getCaseId());

        PushHelper helper = new PushHelper(context);
        helper.messageReceived(pushBean);

    }

    public void checkNewJob(final Context context, final SwipeRefreshLayout mRefreshLayout) {
    	
    	// Start web socket if it's not stared yet
        context.startService(new Intent(context, WebSocketManagerService.class));
    	
        // The web socket service starts even while a job is held, because this early return comes
        // after it.
        if (PrefUtils.getSharedPrefBoolean(context, "have_a_job")) {
            return;
        }

        String driver_id = PrefUtils.getSharedPrefString(context, "driver_id");
        driver_id = Utility.encryptSingleStringIfNeeded(driver_id);

        RestHelper.getInstance().checkNewJobArrived(driver_id, new ResponseCallback<Response<PushBean>>(context, "/check_new_job_arrived/{driver_id}", null) {
            @Override
            public void onResponse(Response<PushBean> response, String serviceName) {
                // A null layout, as HomeActivity passes from onResume, skips the spinner reset.
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
                // Only the first entry of a non-empty result list is dispatched; a successful
                // empty list does nothing.
                if (response.isSuccess() && response.getResult() != null && response.getResult().size() > 0) {
                    sendResult(context, response.getResult().get(0));
                }
            }

            @Override
            public void onFalseStatus(Response<PushBean> response, String serviceName) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
