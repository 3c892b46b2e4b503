/*
 * Static entry point that takes a context and a push payload and does nothing with them.
 */
package com.dalnetix.providerchina.receiver;

import android.content.Context;

import com.dalnetix.providerchina.gcm.PushBean;

public class PaymentAndNewJobReceiver {

    public static final String TAG = "PaymentAndNewJobReceiver";

    public static void receiver(final Context context, PushBean pushBean) {
    }
}
