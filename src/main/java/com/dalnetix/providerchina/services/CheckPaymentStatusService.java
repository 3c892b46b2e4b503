package com.dalnetix.providerchina.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.gcm.PushBean;
import com.dalnetix.providerchina.gcm.PushHelper;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

/**
 * Sticky service that asks whether the current job's payment went through. It retries every 30
 * seconds on a false status and stops itself once an answer with or without a result arrives.
 */
public class CheckPaymentStatusService extends Service {

    private static final String TAG = CheckPaymentStatusService.class.getSimpleName();

    private Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Every start command sends a new request. Repeated starts can therefore run several poll
        // chains at once.
        super.onStartCommand(intent, flags, startId);
        callPaymentApi();
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // A retry still pending would poll on for a destroyed service.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void sendResult(PushBean pushBean) {
        // stopSelf only requests the stop, so the push bean is still passed to PushHelper
        // afterwards.
        stopSelf();
        PushHelper helper = new PushHelper(CheckPaymentStatusService.this);
        helper.messageReceived(pushBean);
    }

    private void callPaymentApi() {
        Log.d(TAG, "callPaymentApi");

        String driver_id = PrefUtils.getSharedPrefString(this, "driver_id");
        driver_id = Utility.encryptSingleStringIfNeeded(driver_id);

        String caseid = PrefUtils.getSharedPrefString(this, "case_id");
        caseid = Utility.encryptSingleStringIfNeeded(caseid);

        String caseHistoryId = PrefUtils.getSharedPrefString(this, "case_history_id");
        caseHistoryId = Utility.encryptSingleStringIfNeeded(caseHistoryId);

        RestHelper.getInstance().checkForPayment(driver_id, caseid, caseHistoryId, new ResponseCallback<Response<PushBean>>(this, "/check_job_payment_status/{driver_id}/{case_id}/{case_history_id}", null) {
            @Override
            public void onResponse(Response<PushBean> response, String serviceName) {
                // A successful response with an empty result neither dispatches nor retries.
                // Polling ends, and so does the service, until it is started again.
                if (response.isSuccess() && response.getResult() != null && response.getResult().size() > 0) {
                    sendResult(response.getResult().get(0));
                } else {
                    stopSelf();
                }
            }

            @Override
            public void onFalseStatus(Response<PushBean> response, String serviceName) {
                Log.d(TAG, "Payment background service fail!");
                // 30 * 1000 = 30000 ms between attempts, on the main looper where the service was
                // created.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callPaymentApi();
                    }
                }, 30 * 1000);

            }


        });
    }


}
