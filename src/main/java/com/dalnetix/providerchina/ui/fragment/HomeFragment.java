/*
 * Shows the driver's job state as a traffic light: RED waits for a job, YELLOW waits for payment,
 * GREEN means go. The state is read from the "job_status" preference. When it is YELLOW and
 * payment is recorded as received, it is promoted to GREEN and saved. The options menu shows its
 * first item only in RED, and that refresh action starts a new-job check. onResume animates the
 * light and invalidates the menu, so visibility follows the stored state. Taps on the layout are
 * passed to the host.
 */
package com.dalnetix.providerchina.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseFragment;
import com.dalnetix.providerchina.contract.FragmentInteractionContract;
import com.dalnetix.providerchina.contract.JobStatus;
import com.dalnetix.providerchina.services.CheckNewJobManager;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Home Fragment showing the current job status
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Null when the host does not implement the contract; taps are then ignored.
     */
    FragmentInteractionContract mFragmentInteractionContract;
    LinearLayout mParentLayout;
    ImageView mJobStatusImageView;
    TextView mStatusTextView, mStatusDescTextView;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentInteractionContract) {
            mFragmentInteractionContract = (FragmentInteractionContract) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, the fragment's menu callbacks below would not be called.
        setHasOptionsMenu(true);
        init(view);
    }

    private void init(View view) {
        mJobStatusImageView = view.findViewById(R.id.home_status_iv);
        mStatusTextView = view.findViewById(R.id.home_status_tv);
        mStatusDescTextView = view.findViewById(R.id.home_status_desc_tv);
        mParentLayout = view.findViewById(R.id.fragment_home_parent);


        JobStatus jobStatus = JobStatus.from(PrefUtils.getSharedPrefInt(getActivity(), "job_status"));

        // Both conditions must hold: the stored state is YELLOW and the "is_payment_received" flag
        // is true.
        if ((jobStatus.value == JobStatus.YELLOW.value) && PrefUtils.getSharedPrefBoolean(getActivity(), "is_payment_received")) {
            // Saving GREEN means later reads, such as onPrepareOptionsMenu, see the promoted
            // state, not YELLOW.
            PrefUtils.setSharedPrefIntData(getActivity(), "job_status", JobStatus.GREEN.value);
            jobStatus = JobStatus.GREEN;
        }

        updateJobStatus(jobStatus);
        mParentLayout.setOnClickListener(this);
    }

    /**
     * Preparing menu based on the job status as for refresh icon visibility.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        JobStatus jobStatus = JobStatus.from(PrefUtils.getSharedPrefInt(getActivity(), "job_status"));

        // Only RED shows the first item of the inflated menu; YELLOW and GREEN hide it.
        if (jobStatus.value == JobStatus.RED.value) {
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // Starts a new-job check with the host activity as context.
            new CheckNewJobManager().checkNewJob(getActivity(), null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Update the job status on the UI
     */
    public void updateJobStatus(JobStatus jobStatus) {

        switch (jobStatus) {
            case RED:
                mJobStatusImageView.setImageResource(R.drawable.light_red);
                mStatusTextView.setText(getString(R.string.msg_wait));
                mStatusTextView.setTextColor(getResources().getColor(R.color.red_color));
                mStatusDescTextView.setText(getString(R.string.msg_no_job));
                mParentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                mStatusDescTextView.setTextColor(getResources().getColor(R.color.black));
                break;
            case YELLOW:
                mJobStatusImageView.setImageResource(R.drawable.light_orange);
                mStatusTextView.setText(getString(R.string.msg_wait));
                mStatusTextView.setTextColor(getResources().getColor(R.color.yellow_pressed));
                mStatusDescTextView.setText(getString(R.string.msg_wait_payment));
                mParentLayout.setBackgroundColor(getResources().getColor(R.color.gray));
                mStatusDescTextView.setTextColor(getResources().getColor(R.color.white));
                break;

            case GREEN:
                mJobStatusImageView.setImageResource(R.drawable.light_green);
                mStatusTextView.setText(getString(R.string.msg_go));
                mStatusTextView.setTextColor(getResources().getColor(R.color.green_bg));
                mStatusDescTextView.setText(getString(R.string.msg_procedd));
                mParentLayout.setBackgroundColor(getResources().getColor(R.color.gray));
                mStatusDescTextView.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler is created on the main thread here. After a 1000 ms delay it plays a 1000 ms
        // rubber-band animation on the light.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.RubberBand).duration(1_000).playOn(mJobStatusImageView);
            }
        }, 1_000);

        // This makes onPrepareOptionsMenu run again, so the refresh item's visibility matches the
        // state stored now.
        getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onClick(View view) {
        if (mFragmentInteractionContract != null) {
            // Sends this fragment's class and the tapped view, so the host can tell which fragment
            // the tap came from.
            mFragmentInteractionContract.onFragmentInteraction(this.getClass(), view);
        }
    }
}
