/*
 * Intent service whose static starter and action handler are both empty, so starting it for a job
 * or payment has no effect.
 */
package com.dalnetix.providerchina.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dalnetix.providerchina.gcm.PushBean;

public class JobAndPaymentIntentService extends IntentService {

    /**
     * Compared case-insensitively against the action of each incoming intent.
     */
    public static final String ACTION = "com.dalnetix.provider.receiver.jobandpayment";

    public JobAndPaymentIntentService() {
        super("JobAndPaymentIntentService");
    }

    public static void startForJobOrPayment(Context context, PushBean pushBean) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase(ACTION)) {
                // Nothing is handled for this action
            }
        }
    }


}
