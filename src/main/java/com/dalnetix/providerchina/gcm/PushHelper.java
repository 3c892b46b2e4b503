/*
 * Routes an incoming push to in-app handling, notifications and sounds. messageReceived first
 * drops the push unless the is_loggedin preference is set. It then branches on whether
 * BaseActivity has a current instance. If it does, the push type chooses the action; if not, a
 * generic notification is shown and the app icon badge is set to 1. sendNotification saves the
 * push as JSON under HAVE_A_PUSH_DATA and sets the HAVE_A_PUSH flag. It then posts a notification
 * that opens the provider or the driver home, depending on the is_provider preference. Every
 * notification uses id 0, so a new one replaces the previous.
 */
package com.dalnetix.providerchina.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.ui.activity.HomeActivity;
import com.dalnetix.providerchina.ui.activity.provider.HomeProviderActivity;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.BadgeUtil;
import com.dalnetix.providerchina.utils.Lg;
import com.dalnetix.providerchina.utils.MediaPlayManager;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.google.gson.Gson;

public class PushHelper
{
    private Context mContext;
    /**
     * Shared-preference keys written by sendNotification: one flag that a push arrived, and one
     * entry holding the push serialized by Gson.
     */
    public static final String HAVE_A_PUSH = "have_a_push";
    public static final String HAVE_A_PUSH_DATA = "have_a_push_data";

    public PushHelper(Context context)
    {
        this.mContext = context;
    }

    /**
     * bean must not be null: its getters run both in the ignore log and in every branch below.
     */
    public void messageReceived(PushBean bean)
    {
        if(canIgnorePush(bean)){
            Lg.e("Push ignored", bean.getMessage() + ", " + bean.getPushType() +", "+bean.getServiceType() + ", " + bean.getCaseId());
            return;
        }

        // When getInstance returns null, the else branch at the end handles the push, showing a
        // generic notification whatever the type.
        BaseActivity currentActivity = BaseActivity.getInstance();
        if (currentActivity != null)
        {
            // Every type check ignores case; a push without a type does nothing here. Type "1" plays
            // a sound and shows the job offer on the driver home without a notification.
            if("1".equalsIgnoreCase(bean.getPushType()))
            {
                MediaPlayManager.getInstance().play(currentActivity);
                //coming push when app is in foreground
                currentActivity.onNewJobPushReceived(bean);
            }
            else if (bean.getPushType() != null)
            {
                if (bean.getPushType().equalsIgnoreCase("logout"))
                {
                    currentActivity.onLogoutPushReceived(bean);
                }
                else if(bean.getPushType().equalsIgnoreCase("jobCanceled"))
                {
                    currentActivity.jobCanceled();
                }
                else if(bean.getPushType().equalsIgnoreCase("2"))
                {
                    // Payment received: the driver home replays the stored push and turns GREEN.
                    bean.setMessage("客户已付款");
                    // setMessage runs first, so both the notification text and the JSON saved in
                    // preferences carry the fixed message instead of the server's.
                    sendNotification(bean);
                    Intent i = new Intent(currentActivity, HomeActivity.class);
                    // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and
                    // the activities above it are closed, instead of a second copy being stacked.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    currentActivity.startActivity(i);
                }
                else if(bean.getPushType().equalsIgnoreCase("5")){
                    AppUtil.playSound();
                    bean.setMessage("收到新案件");
                    sendNotification(bean);

                    // This start uses mContext, which may not be an activity, and a non-activity
                    // context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK then removes the task's
                    // other activities, so the provider home becomes the only screen.
                    Intent intent = new Intent(mContext, HomeProviderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }else if (bean.getPushType().equalsIgnoreCase("driver_receipt")){
                    bean.setMessage("司机已接单");
                    sendNotification(bean);

                    Intent intent = new Intent(mContext, HomeProviderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    // The voice plays after the screen change is requested, so it is not cut short
                    // by the activity restart.
                    AppUtil.playDriverAcceptVoice(mContext);
                }else if (bean.getPushType().equalsIgnoreCase("driver_refuse")){
                    bean.setMessage("司机已拒单");
                    sendNotification(bean);

                    Intent intent = new Intent(mContext, HomeProviderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);

                    AppUtil.playDriverRefuseVoice(mContext);
                }else if (bean.getPushType().equalsIgnoreCase("driver-outtime-noreceipt")){
                    // The two timeout types only notify and play a voice; unlike the branches
                    // above, they open no screen.
                    bean.setMessage("司机接单超时");
                    sendNotification(bean);
                    AppUtil.playDriverAcceptTimeOutVoice(mContext);

                }else if (bean.getPushType().equalsIgnoreCase("dispatch_driver_outtime")){
                    bean.setMessage("案件未派遣");
                    sendNotification(bean);
                    AppUtil.playProviderNoDispatchVoice(mContext);
                }

            }
        }
        else
        {
            // Without a current activity the push type is not examined: every push gets the same
            // generic text, and the badge is set to 1, not incremented.
            bean.setMessage("收到信息");
            sendNotification(bean);

            // set app icon badge count
            BadgeUtil.setBadgeCount(mContext, 1);
        }
    }

    private void sendNotification(PushBean pushData)
    {
        String message = pushData.getMessage();
        // Preferences are written before the notification is posted, so the stored push already
        // exists when the user taps it.
        PrefUtils.setSharedPrefBooleanData(mContext, HAVE_A_PUSH, true);
        String pushBeanStr = new Gson().toJson(pushData);
        PrefUtils.setSharedPrefStringData(mContext, HAVE_A_PUSH_DATA, pushBeanStr);

        Intent intent = null;
        if(PrefUtils.getSharedPrefBoolean(mContext, "is_provider")){
            intent = new Intent(mContext, HomeProviderActivity.class);
        }else{
            intent = new Intent(mContext, HomeActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 is used for both target screens, and FLAG_ONE_SHOT lets the pending
        // intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(pushData);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    private NotificationCompat.Builder getNotificationBuilder(PushBean data)
    {
        // On Android 8.0 and later, the notification appears only if a channel with this id has
        // been created.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "my_channel_01");

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_logo_holo);

        notificationBuilder.setContentTitle("AXA");
        notificationBuilder.setAutoCancel(true);

        // Priority is set only from API 16 and the accent colour only from API 21, the levels
        // where the platform added those notification features.
        if (Build.VERSION.SDK_INT >= 16)
        {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        if (Build.VERSION.SDK_INT >= 21)
        {
            notificationBuilder.setColor(mContext.getResources().getColor(R.color.primaryColor));
        }

        return notificationBuilder;
    }

    /**
     * Ignores pushes while no user is logged in.
     * @param data
     * @return
     */
    private boolean canIgnorePush(PushBean data){
        // The result depends only on the is_loggedin flag; the push data passed in is not
        // examined.
        boolean isLogin = PrefUtils.getSharedPrefBoolean(mContext, "is_loggedin");
        if(!isLogin){
            return true;
        }else{
            boolean isProviderLogin = PrefUtils.getSharedPrefBoolean(mContext, "is_provider");
            if(isProviderLogin){
                return false;
            }else{
                return false;
            }
        }
    }

}
