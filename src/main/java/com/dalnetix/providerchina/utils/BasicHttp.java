package com.dalnetix.providerchina.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalnetix.providerchina.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Form posts. The answer reaches the caller on the main thread: onResponse with the body of a
 * successful reply, onFailure with the body of a refused one or the transport's error.
 */
public class BasicHttp {

    public interface IMyCallBack {
        void onResponse(String response);

        void onFailure(String message);
    }

    public static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postExec(Context context, String url, FormBody body, IMyCallBack callBack) {
        postExec(context, url, body, callBack, true);
    }

    /**
     * showError: a transport failure is also told to the user (false for calls made in the
     * background).
     */
    public static void postExec(final Context context, String url, FormBody body, final IMyCallBack callBack, final boolean showError) {
        Request request = new Request.Builder().url(url).post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(() -> {
                    if (showError) DialogUtils.showToast(context, context.getString(R.string.no_internet));
                    callBack.onFailure(e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final boolean ok = response.isSuccessful();
                final String text = response.body().string();
                mainHandler.post(() -> {
                    if (ok) callBack.onResponse(text);
                    else callBack.onFailure(text);
                });
            }
        });
    }
}
