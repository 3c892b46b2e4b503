/*
 * Shows the job currently offered to a driver and lets the driver accept it, reject it, or call
 * the customer. On each resume it fetches the job details using the driver, case and case-history
 * ids held in shared preferences. It then fills the layout and writes customer fields and a
 * service-type code back to preferences. Accept first asks the server whether the job was
 * cancelled and sends status "2" only when that check reports no success. Reject sends status "3"
 * directly. The host activity captured in onAttach supplies the progress wheel, the interaction
 * callback and the Activity used for preferences, so it must be attached before onResume triggers
 * the first request.
 */
package com.dalnetix.providerchina.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.base.BaseFragment;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.beans.general.GeneralRequest;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.requests.AcceptOrRejectRequest;
import com.dalnetix.providerchina.beans.response.JobDetails;
import com.dalnetix.providerchina.contract.FragmentInteractionContract;
import com.dalnetix.providerchina.contract.JobStatus;
import com.dalnetix.providerchina.gcm.PushJobCancelBean;
import com.dalnetix.providerchina.services.CheckPaymentStatusService;
import com.dalnetix.providerchina.ui.activity.HomeActivity;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.views.ProgressWheel;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;
import com.bumptech.glide.Glide;

import java.util.List;

public class NewJobFragment extends BaseFragment implements View.OnClickListener {

    ImageView mProfileImageView;
    TextView mProfileNameTextView;
    TextView mAcceptTextView;
    TextView mViewTextView;
    TextView mRejectTextView;
    TextView make;
    TextView model;
    TextView destination;
    TextView faultType;

    TextView drop_location;
    TextView workshop_address;
    TextView workshop_number;

    TextView mDistance;

    /**
     * Host callback, set in onAttach only when the context implements the contract; every use
     * below checks it for null first.
     */
    FragmentInteractionContract mFragmentInteractionContract;
    /**
     * Taken from HomeActivity in onAttach, so it stays null under any other host and is then
     * passed as null to the response callbacks.
     */
    private ProgressWheel progressWheel;
    /**
     * Last job shown by updateJob; the reject path clears the stored job only when this is
     * non-null.
     */
    private JobDetails jd;
    /**
     * Attached activity, used for preference reads and writes and toasts; removeJob casts it to
     * HomeActivity.
     */
    private Activity activity;

    public NewJobFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_new_job, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here rather than in onCreateView, so every field below refers to
        // this view hierarchy.
        init(view);
    }

    private void init(View view) {
        mProfileImageView = view.findViewById(R.id.new_profile_iv);
        mProfileNameTextView = view.findViewById(R.id.profile_name_tv);
        mDistance = view.findViewById(R.id.distance);
        mAcceptTextView = view.findViewById(R.id.new_job_accept_btn);
        mViewTextView = view.findViewById(R.id.new_job_view_btn);
        mRejectTextView = view.findViewById(R.id.new_job_reject_btn);

        make = view.findViewById(R.id.job_short_make);
        model = view.findViewById(R.id.job_short_model);
        destination = view.findViewById(R.id.job_short_destination);
        faultType = view.findViewById(R.id.job_short_faultType);
        drop_location = view.findViewById(R.id.job_short_drop_location);
        workshop_address = view.findViewById(R.id.job_short_workshop_address);
        workshop_number = view.findViewById(R.id.job_short_workshop_number);

        // The view button has no case of its own in onClick, so its click falls through to the
        // default branch and is forwarded to the host.
        mAcceptTextView.setOnClickListener(this);
        mViewTextView.setOnClickListener(this);
        mRejectTextView.setOnClickListener(this);
        mProfileNameTextView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume makes the screen follow whatever case_id and case_history_id
        // are in preferences at that moment.
        callJobDetailsApi();
    }

    /**
     * In order to show the job details on the user interface we need to
     * call the job details API.
     * */
    private void callJobDetailsApi() {
        // Each id is encrypted when Utility decides it is needed; the URL template passed to the
        // callback matches the three path parameters in this order.
        RestHelper.getInstance().getJobDetails(
                Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(activity, "driver_id")),
                Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(activity, "case_id")),
                Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(activity, "case_history_id"))
                , new ResponseCallback<Response<JobDetails>>(activity, "/new_job_explain/{driver_id}/{case_id}/{case_history_id}", progressWheel, mAcceptTextView) {
                    @Override
                    public void onResponse(Response<JobDetails> response, String url) {
                        // Only a non-empty result counts as a job; a null or empty result shows a
                        // server-error toast instead.
                        if (response != null && response.getResult() != null && response.getResult().size() != 0) {
                            updateJobDetailsOnUi(response.getResult());
                            // Only the first entry is used, the same one that updateJob displays,
                            // so the stored customer fields match the screen.
                            PrefUtils.setSharedPrefStringData(activity, "customer_id", response.getResult().get(0).getCustomerId());
                            PrefUtils.setSharedPrefStringData(activity, "customer_name", response.getResult().get(0).getCustomerName());
                            PrefUtils.setSharedPrefStringData(activity, "customer_image", response.getResult().get(0).getCustomerImage());
                            PrefUtils.setSharedPrefStringData(activity, "customer_phone", response.getResult().get(0).getCustomerPhone());

                        } else {
                            DialogUtils.showServerErrorToast(activity);
                        }
                    }

                    @Override
                    public void onFalseStatus(Response<JobDetails> response, String url) {
                        // An empty or missing result is treated as the job having gone away: its
                        // stored state is cleared and the host is told, with the reject button
                        // passed as the source view.
                        super.onFalseStatus(response, url);
                        if (response == null || response.getResult() == null || response.getResult().size() == 0) {
                            removeJob(PrefUtils.getSharedPrefString(activity, "case_id"));
                            if (mFragmentInteractionContract != null) {
                                mFragmentInteractionContract.onFragmentInteraction(NewJobFragment.class, mRejectTextView);
                            }
                        }
                    }

                });
    }

    /**
     * This method will check for the job details and update the job details
     * on the UI
     * */
    private void updateJobDetailsOnUi(List<JobDetails> result) {
        // For an empty list this shows a toast and leaves the previous contents on screen.
        if (result.size() == 0) {
            DialogUtils.showToast(activity, "There is no job for you!");
            return;
        }

        // Skipped once the fragment is detached, because updateJob reaches the activity's views
        // through getActivity().
        if (getActivity() != null) {
            updateJob(result.get(0));
        }
    }

    private void updateJob(JobDetails jobDetails) {
        // Kept for the reject path in callAcceptOrRejectJobApi and shared with HomeActivity when
        // that is the host.
        jd = jobDetails;
        if (activity instanceof  HomeActivity) {
            ((HomeActivity) activity).setJobDetails(jobDetails);
        }
        String customerName = jobDetails.getCustomerName();
        String customerPhone = jobDetails.getCustomerPhone();
        mProfileNameTextView.setText(customerName);
        mDistance.setText(jobDetails.getP2iDistance());
        // The phone number rides on the name view's tag, and onClick reads it back when the name
        // is tapped to dial.
        mProfileNameTextView.setTag(customerPhone);
        make.setText(jobDetails.getCarMake());
        model.setText(jobDetails.getCarModel());
        setTextValue(R.id.txt_service_type, jobDetails.getService_type_zh());
        // The service type is mapped to the code later sent with accept or reject: "Tow(FBT)"
        // gives "1", any other non-"RSR" type gives "2", and "RSR" gives "3".
        if (!jobDetails.getServiceType().equals("RSR")) {
            if (jobDetails.getServiceType().equals("Tow(FBT)"))
                PrefUtils.setSharedPrefStringData(getActivity(), "serviceType", "1");
            else
                PrefUtils.setSharedPrefStringData(getActivity(), "serviceType", "2");
            // The tow section is found through the activity's view tree, not this fragment's view,
            // and is only made visible here, never hidden.
            getActivity().findViewById(R.id.lin_tow).setVisibility(View.VISIBLE);
            workshop_address.setText(jobDetails.getDealer_address());
            workshop_number.setText(jobDetails.getDealer_contact_number());
            drop_location.setText(jobDetails.getDrop_location());

            // This overrides the plain assignment above so that a null or empty drop location
            // shows as an empty string.
            if (jobDetails.getDrop_location() != null && !jobDetails.getDrop_location().isEmpty())
                drop_location.setText(jobDetails.getDrop_location());
            else
                drop_location.setText("");
        } else
            PrefUtils.setSharedPrefStringData(getActivity(), "serviceType", "3");

        // The destination is shown after passing through Utility.cutSomeCitysName.
        destination.setText(Utility.cutSomeCitysName(jobDetails.getDestination()));
        String fault_type = jobDetails.getFaultType();
        faultType.setText(fault_type);

        // A failed image load shows the customer_btn_icon drawable; any exception thrown while
        // setting up the load is only printed.
        try {
            Glide.with(this).load(jobDetails.getCustomerImage()).centerCrop().crossFade().error(R.drawable.customer_btn_icon).into(mProfileImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each capability is checked separately, so a host can provide any subset and the missing
        // fields stay null.
        if (context instanceof FragmentInteractionContract) {
            mFragmentInteractionContract = (FragmentInteractionContract) context;
        }
        if (context instanceof HomeActivity) {
            progressWheel = ((HomeActivity) context).progressWheel;
        }
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_job_accept_btn:
                GeneralRequest driverCanceledRequest;
                driverCanceledRequest = new GeneralRequest();
                driverCanceledRequest.setDriverId(PrefUtils.getSharedPrefString(ProviderApp.getInstance(), "driver_id"));

                // Accept does not go straight to the accept request: the server is first asked
                // whether this driver's case history is still live. This call uses the application
                // context and no progress wheel.
                RestHelper.getInstance().checkDriverJobArrived(
                        Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(ProviderApp.getInstance(), "driver_id")),
                        Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(ProviderApp.getInstance(), "case_history_id")), new ResponseCallback<PushJobCancelBean>(ProviderApp.getInstance(), "/checkDriverJobResponse/{driver_id}/{case_history_id}", null) {
                            @Override
                            public void onResponse(PushJobCancelBean pushJobCancelBean, String url) {
                                // A successful reply with a result means the job was cancelled, so
                                // BaseActivity is notified and a toast is shown. A successful
                                // reply without a result does nothing. An unsuccessful reply
                                // proceeds to accept with status "2".
                                if (pushJobCancelBean.isIsSuccess()) {
                                    if (pushJobCancelBean.getResult() != null) {
                                        pushJobCancelBean.setPushType("jobCanceled");
                                            if (BaseActivity.getInstance() != null) BaseActivity.getInstance().jobCanceled();
                                            DialogUtils.showToast("当前任务已取消，具体详情请联系客服人员");
                                    }

                                } else {
                                    callAcceptOrRejectJobApi(v, "2");
                                }
                            }
                        }
                );

                break;
            case R.id.new_job_reject_btn:
                // Reject skips the cancellation check and sends status "3" at once.
                callAcceptOrRejectJobApi(v, "3");
                break;
            case R.id.profile_name_tv:
                // Dials the phone number that updateJob stored as this view's tag.
                Utility.dialNumber(activity, (String) mProfileNameTextView.getTag());
                break;
            default:
                // Clicks with no case of their own, such as the view button, are handed to the
                // host with this fragment's class.
                if (mFragmentInteractionContract != null) {
                    mFragmentInteractionContract.onFragmentInteraction(getClass(), v);
                }
                break;
        }
    }

    /**
     * Clears the job flag and case_id, resets job_status to RED and removes the job from
     * HomeActivity. The cast requires the attached activity to be a HomeActivity.
     */
    private void removeJob(String id) {
        PrefUtils.setSharedPrefBooleanData(activity, "have_a_job", false);
        PrefUtils.setSharedPrefStringData(activity, "case_id", "");
        PrefUtils.setSharedPrefIntData(activity, "job_status", JobStatus.RED.value);
        ((HomeActivity )activity).setJobDetails(null);
    }

    /**
     *
     * (status "2" for accept, "3" for reject)
     * @param v : the button view that was click
     * @param status : this value will tell if the request is for rejection or for acceptance
     */
    private void callAcceptOrRejectJobApi(final View v, final String status) {
        // Any exception while building, encrypting or sending the request is caught at the end and
        // only printed.
        try {
            AcceptOrRejectRequest acceptOrRejectRequest = new AcceptOrRejectRequest();
            // The ids and service type come from preferences written by earlier steps; latitude
            // and longitude are read through getContext rather than the cached activity.
            acceptOrRejectRequest.setCase_id(PrefUtils.getSharedPrefString(activity, "case_id"));
            acceptOrRejectRequest.setCase_history_id(PrefUtils.getSharedPrefString(activity, "case_history_id"));
            acceptOrRejectRequest.setStatus(status);
            acceptOrRejectRequest.setCurrent_lat(PrefUtils.getSharedPrefString(getContext(),"lat"));
            acceptOrRejectRequest.setCurrent_lng(PrefUtils.getSharedPrefString(getContext(),"lng"));
            acceptOrRejectRequest.setService_type(PrefUtils.getSharedPrefString(activity, "serviceType"));
            acceptOrRejectRequest.setDriver_id(PrefUtils.getSharedPrefString(activity,"driver_id"));
            // The request is replaced by its encrypted form when Utility decides encryption is
            // needed.
            acceptOrRejectRequest = Utility.encryptIfNeeded(acceptOrRejectRequest, AcceptOrRejectRequest.class);
            RestHelper.getInstance().acceptOrRejectJob(acceptOrRejectRequest,
                    new ResponseCallback<Response<AcceptOrRejectRequest>>(activity, "/new_job_response", progressWheel, mAcceptTextView) {
                        @Override
                        public void onResponse(Response response, String url) {
                            // A null body is reported as a server error and leaves the job state
                            // untouched.
                            if (response == null) {
                                DialogUtils.showServerErrorToast(activity);
                            } else if (response.isSuccess()) {
                                // On an accepted job, job_status becomes YELLOW. With a live
                                // BaseActivity and attached fragment, the payment-status service
                                // is also started and HomeActivity updates its indicator.
                                if (status.equalsIgnoreCase("2")) {
                                    PrefUtils.setSharedPrefIntData(activity, "job_status", JobStatus.YELLOW.value);
                                    if (BaseActivity.getInstance() != null) {
                                        PrefUtils.setSharedPrefIntData(getContext(), "job_status", JobStatus.YELLOW.value);
                                        if (getActivity() != null) {
                                            getActivity().startService(new Intent(getActivity(), CheckPaymentStatusService.class));
                                            ((HomeActivity) getActivity()).changeLight();
                                        }
                                    }
                                } else {
                                    // On a rejected job, with the fragment still attached, the
                                    // stored job is cleared when one was shown, a cancellation
                                    // toast appears and the host is told.
                                    if (getActivity() != null) {
                                        if (jd != null) {
                                            removeJob(jd.getCaseId());
                                        }
                                        DialogUtils.showToast(activity.getApplicationContext(), getString(R.string.job_canceled_message));
                                        if (mFragmentInteractionContract != null) {
                                            mFragmentInteractionContract.onFragmentInteraction(NewJobFragment.class, v);
                                        }
                                    }
                                }
                            } else {
                                // A reply without success goes to onFalseStatus, which prints
                                // nothing here but lets the base callback handle it.
                                onFalseStatus(response, url);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
