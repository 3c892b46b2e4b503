/*
 * Wraps a Retrofit callback with UI handling: building one shows a ProgressWheel and disables a
 * view, and any reply first hides the wheel and re-enables the view. Null bodies, or
 * GeneralResponse bodies whose isSuccess is false, go to onFalseStatus, which by default toasts
 * the server message; the rest go to the abstract onResponse. Transport failures become a toast
 * unless serviceName is one of the two background paths.
 */
package com.dalnetix.providerchina.webservices;

import android.content.Context;
import android.view.View;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.beans.general.GeneralResponse;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.views.ProgressWheel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ResponseCallback<T> implements Callback<T> {


    private Context context;
    private String serviceName;
    private View views;
    private ProgressWheel progressWheel;

    /**
     * The three-argument constructor first disables the view while the wheel is still null; the
     * stop/start pair then re-enables it, shows the given wheel and disables the view again. Build
     * it just before queuing the call, since spinning starts here.
     */
    public ResponseCallback(Context context, String serviceName, ProgressWheel progressWheel, View views) {
        this(context, serviceName, views);
        stopSpinning();
        this.progressWheel = progressWheel;
        startSpinning();
    }

    public ResponseCallback(Context context, String serviceName, View views) {
        this.context = context;
        this.serviceName = serviceName;
        this.views = views;

        startSpinning();
    }

    @Override
    public void success(T t, Response response) {
        stopSpinning();

        // The isSuccess test applies only when the body is a GeneralResponse; any other non-null
        // body counts as success.
        if (t == null || ((t instanceof GeneralResponse)
                && !((GeneralResponse) t).isSuccess())) {
            onFalseStatus(t, this.serviceName);
        } else {
            if (Utility.requireStorage(this.serviceName))
                saveResponse(t);
            onResponse(t, this.serviceName);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        stopSpinning();
        parseError(context, error);
    }

    private void startSpinning() {

        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
        }
        setViewsEnabled(false);
    }

    private void stopSpinning() {

        // Checking isSpinning leaves a wheel that was never started untouched; the view is
        // re-enabled either way.
        if (progressWheel != null && progressWheel.isSpinning()) {
            try {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
        setViewsEnabled(true);
    }

    /**
     * Marks all specified views enabled/disabled.
     *
     * @param enabled The enabled state of the views.
     */
    private void setViewsEnabled(boolean enabled) {
        if (views != null)
            views.setEnabled(enabled);
    }

    /**
     * Called when error occured in retrofit response
     */
    private void parseError(Context context, RetrofitError error) {

        if (error != null) {
            String message = context.getString(R.string.error_server_unknown);
            // Only NETWORK errors get the no-internet text; HTTP, conversion and unexpected errors
            // all keep the unknown-server message.
            switch (error.getKind()) {
                case NETWORK:
                    message = context.getString(R.string.no_internet);
                    break;
                default:
            }

            // background calls fail silently
            if (serviceName.equalsIgnoreCase(ApiUrlConstant.UPDATE_LOCATION)
                    || serviceName.equalsIgnoreCase(ApiUrlConstant.CHECK_NEW_JOB_ARRIVED)
                    )
                return;

            // Reached only for foreground services; serviceName must be non-null, since the check
            // above calls equalsIgnoreCase on it.
            DialogUtils.showToast(context, message);
        }
    }

    /**
     * Method which needs to be implemented in the derived class
     *
     * @param result      response object
     * @param serviceName service name for the api call
     */
    public abstract void onResponse(T result, String serviceName);

    void saveResponse(T t) {

        // Fully qualified because Response in this file refers to retrofit.client.Response.
        if (t instanceof com.dalnetix.providerchina.beans.general.Response)
        {
            ((com.dalnetix.providerchina.beans.general.Response) t).getResult();

        }

    }

    /**
     * overrided when success response false is received
     */
    public void onFalseStatus(T t, String serviceName) {

        try {

            // A null body, or one that is not a GeneralResponse, makes this throw; the exception
            // is caught and logged, so success(null, ...) ends here with no toast.
            DialogUtils.showToast(context, ((GeneralResponse) t).getMessage());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
