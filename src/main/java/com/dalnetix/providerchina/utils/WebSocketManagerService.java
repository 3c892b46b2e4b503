/*
 * Runs a background service that keeps a SignalR hub connection for the signed-in driver or
 * provider, sends a heartbeat every 30 seconds, and turns server messages into push notifications.
 * onStartCommand starts one Timer whose task calls startHeartBeat at once and then repeatedly.
 * That method connects lazily through initHubConnection, which blocks the Timer thread until the
 * hub starts and then calls login. Each identity sent to the hub is the stored driver_id with a
 * prefix, p for a provider and d for a driver. onReceived decodes incoming messages, using a JSON
 * format for providers and a comma-separated one for drivers, and hands them to PushHelper.
 */
package com.dalnetix.providerchina.utils;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.gcm.PushBean;
import com.dalnetix.providerchina.gcm.PushHelper;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;
import com.google.gson.JsonElement;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class WebSocketManagerService extends Service {

    /**
     * Set to the service in onCreate and read by every preference lookup and PushHelper call here;
     * being static, it outlives this instance.
     */
    private static Context mcontext;

    /**
     * Null means no usable connection. It starts null, and a failed start or an error resets it,
     * so the next heartbeat tick builds and starts a new one.
     */
    private HubConnection mHubConnection;
    private HubProxy mHubProxy;

    /**
     * Created only once by startHeartBeatTimer, so repeated onStartCommand calls share one
     * schedule.
     */
    Timer timer;

    Handler mHandler = new Handler(Looper.getMainLooper());

    public WebSocketManagerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mcontext = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating heartbeat and the hub connection, which would otherwise keep running
        // after the service ends.
        if (timer != null)
            timer.cancel();
        if (mHubConnection != null)
            mHubConnection.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every heartbeat, the first included, runs on the Timer thread, so connecting never blocks
        // this thread.
        startHeartBeatTimer();
        // On Android 8.0 and later, the service runs in the foreground with notification id 2 on
        // channel my_channel_01.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Notification notification = new Notification.Builder(this).setContentTitle("出行助手").setContentText("案件接受中...")
                    .setSmallIcon(R.drawable.ic_launcher_axa)
                    .setChannelId("my_channel_01").build();
            startForeground(2, notification);
        }

        // START_STICKY asks the system to recreate the service after killing it; the intent is not
        // read here, so a restart with a null intent takes the same path.
        return START_STICKY;
    }

    /**
     * Here it is called only after the start future completes, so mHubProxy is already set.
     */
    public void login() {

        // For a provider whose stored driver_id is 42 this sends p42; a driver with the same id
        // sends d42.
        String driver_id = "";
        boolean is_provider = PrefUtils.getSharedPrefBoolean(mcontext, "is_provider");
        if (is_provider) {
            driver_id += "p" + PrefUtils.getSharedPrefString(mcontext, "driver_id");
        } else {
            driver_id += "d" + PrefUtils.getSharedPrefString(mcontext, "driver_id");
        }
        LogX.d("cccc", "login-------" + driver_id);
        //登录
        mHubProxy.invoke("login", driver_id);
    }

    public void startHeartBeat() {
        // The hub method name depends on the stored is_model_one flag: heartbeat_mode1 when it is
        // set, heartbeat otherwise.
        final boolean is_model_one = PrefUtils.getSharedPrefBoolean(mcontext, "is_model_one");
        String heartbeat = "heartbeat";
        if (is_model_one) {
            heartbeat = "heartbeat_mode1";
        } else {
            heartbeat = "heartbeat";
        }
        // The first tick, or the first after a reset, connects here, which blocks the Timer thread
        // until the hub start finishes or fails.
        if (mHubConnection == null)
            initHubConnection();

        boolean is_provider = PrefUtils.getSharedPrefBoolean(mcontext, "is_provider");

        // Providers send 0, 0 as coordinates. Drivers send the app's latest location, and a tick
        // with no location yet sends no heartbeat at all.
        if (is_provider) {
            String driver_id = "p" + PrefUtils.getSharedPrefString(mcontext, "driver_id");

            //上传心跳包
            mHubProxy.invoke(heartbeat, driver_id, 0, 0);
        } else {
            String driver_id = "d" + PrefUtils.getSharedPrefString(mcontext, "driver_id");
            if (ProviderApp.getInstance().mLatestLocation != null) {
                //上传心跳包
                mHubProxy.invoke(heartbeat, driver_id,
                        ProviderApp.getInstance().mLatestLocation.getLatitude(),
                        ProviderApp.getInstance().mLatestLocation.getLongitude());
            }
        }
        // When called from the Timer task the timer already exists, so this schedules nothing new;
        // it only starts a timer if startHeartBeat runs before one exists.
        startHeartBeatTimer();


    }

    /**
     * 初始化hub连接
     */
    private void initHubConnection() {
        // Loads the Android platform component into the SignalR client before the connection is
        // built.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        Credentials credentials = new Credentials() {
            @Override
            public void prepareRequest(Request request) {
                // The p or d identity is built when each request is prepared, so a changed
                // driver_id or role in preferences reaches later requests.
                String driver_id = "";
                boolean is_provider = PrefUtils.getSharedPrefBoolean(mcontext, "is_provider");
                if (is_provider) {
                    driver_id += "p" + PrefUtils.getSharedPrefString(mcontext, "driver_id");
                } else {
                    driver_id += "d" + PrefUtils.getSharedPrefString(mcontext, "driver_id");
                }
                request.addHeader("User-Name", "BNK");
                request.addHeader("driver_id", driver_id);
            }
        };

        mHubConnection = new HubConnection(ApiUrlConstant.WebSocketUrl) {
            @Override
            public void onError(Throwable exception, boolean fatal) {
                super.onError(exception, fatal);
                // Stopped and dropped, so the next heartbeat creates a new connection.
                stop();
                mHubConnection = null;
            }

            @Override
            protected void onConnected() {
                super.onConnected();

                LogX.d("ccccc", "onConnected");
            }

            @Override
            protected void onReconnected() {
                super.onReconnected();
                LogX.d("ccccc", "-------------------onReconnected");
            }

            @Override
            public void onReceived(JsonElement json) {
                super.onReceived(json);
                LogX.d("cccc", json.toString());
                // The payload is the string in element 0 of the message's A array. Any exception
                // while decoding it is caught below, so a malformed message is logged and dropped.
                try {

                    boolean is_provider = PrefUtils.getSharedPrefBoolean(mcontext, "is_provider");
                    if (is_provider) {
                        JSONObject jsonObject = JSONObject.parseObject(json.getAsJsonObject().getAsJsonArray("A").get(0).getAsString());
                        if (jsonObject == null)
                            return;

                        // Provider messages come in two shapes: a nested RequestBodyJson whose
                        // type selects a timeout push carrying case_history_id, or a flat object
                        // whose own type is read.
                        if (jsonObject.containsKey("RequestBodyJson")) {

                            String jsontype = jsonObject.getJSONObject("RequestBodyJson").getString("type");
                            if (StringUtil.isEmpty(jsontype))
                                return;

                            if (jsontype.equals("driver-outtime-noreceipt")) {
                                String case_id = jsonObject.getJSONObject("RequestBodyJson").getString("case_history_id");
                                PushBean bean = new PushBean();
                                bean.setCase_history_id(case_id);
                                bean.setPushType("driver-outtime-noreceipt");
                                new PushHelper(mcontext).messageReceived(bean);
                            } else if (jsontype.equals("dispatch_driver_outtime")) {
                                String case_id = jsonObject.getJSONObject("RequestBodyJson").getString("case_history_id");
                                PushBean bean = new PushBean();
                                bean.setCase_history_id(case_id);
                                bean.setPushType("dispatch_driver_outtime");
                                new PushHelper(mcontext).messageReceived(bean);
                            }

                        } else {
                            String jsontype = jsonObject.getString("type");
                            // Flat type 1 becomes push type 5 with no ids. driver_receipt and
                            // driver_refuse take case_history_id from datas and keep their type as
                            // the push type.
                            if (jsontype.equals("1")) {
                                PushBean bean = new PushBean();
                                bean.setPushType("5");
                                new PushHelper(mcontext).messageReceived(bean);
                            } else if (jsontype.equals("driver_receipt")) {
                                String case_id = jsonObject.getJSONObject("datas").getString("case_history_id");
                                PushBean bean = new PushBean();
                                bean.setCase_history_id(case_id);
                                bean.setPushType("driver_receipt");
                                new PushHelper(mcontext).messageReceived(bean);
                            } else if (jsontype.equals("driver_refuse")) {
                                String case_id = jsonObject.getJSONObject("datas").getString("case_history_id");
                                PushBean bean = new PushBean();
                                bean.setCase_history_id(case_id);
                                bean.setPushType("driver_refuse");
                                new PushHelper(mcontext).messageReceived(bean);
                            }
                        }


                    } else {
                        // Driver messages are comma-separated. For 2,100,200 the push type is
                        // jobCanceled, with case 100 and history 200. Type 1 passes through as 1,
                        // type 3 becomes 2, and type 4 or any other value is ignored. A message
                        // with fewer than three parts is dropped.
                        String params[] = json.getAsJsonObject().getAsJsonArray("A").get(0).getAsString().split(",");
                        if (params.length < 3)
                            return;
                        // message format: type,case_id,case_history_id
                        if (params[0].equals("1")) {
                            LogX.d("cccc", "----------------receiver case-----------------");
                            //接受订单
                            PushBean bean = new PushBean();
                            bean.setPushType(params[0]);
                            bean.setCaseId(params[1]);
                            bean.setCase_history_id(params[2]);
                            new PushHelper(mcontext).messageReceived(bean);
                        } else if (params[0].equals("2")) {
                            //订单取消
                            PushBean bean = new PushBean();
                            bean.setPushType("jobCanceled");
                            bean.setCaseId(params[1]);
                            bean.setCase_history_id(params[2]);
                            new PushHelper(mcontext).messageReceived(bean);
                        } else if (params[0].equals("3")) {
                            PushBean bean = new PushBean();
                            bean.setPushType("2");
                            bean.setCaseId(params[1]);
                            bean.setCase_history_id(params[2]);
                            new PushHelper(mcontext).messageReceived(bean);
                        } else if (params[0].equals("4")) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };


        mHubConnection.setCredentials(credentials);

        if (mHubConnection == null) {
            startHeartBeatTimer();
            return;
        }

        // Every invoke in this service goes through this proxy to the hub named s.
        mHubProxy = mHubConnection.createHubProxy("s");

        // Connects over server-sent events, using the connection's own logger.
        ServerSentEventsTransport clientTransport = new ServerSentEventsTransport(
                mHubConnection.getLogger());
        SignalRFuture<Void> signalRFuture = mHubConnection
                .start(clientTransport);
        try {
            // Blocks until the connection has started, so login runs only after success.
            signalRFuture.get();
            login();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();

            Log.e("ccc", e.getLocalizedMessage());
            // On failure the connection is dropped, so the next tick retries from scratch.
            mHubConnection = null;
            return;
        }


    }

    private void startHeartBeatTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // A tick that throws must not end the Timer thread, or heartbeats and
                    // reconnects would stop for good.
                    try {
                        startHeartBeat();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The first run has no delay, then the task repeats every 30000 ms on the Timer's
            // single thread. Ticks never overlap, and a slow connect delays the next one.
            timer.schedule(task, 0, 30000);
        }
    }
}
