/*
 * Collects a vehicle condition report: odometer, a date and time, three two-way radio choices, a
 * ten-item checklist and customer feedback. On create it builds the form, sets the date and time
 * to now, then copies any request object obtained from VcrfManager into the views. saveData copies
 * the views back into that object, after which writeVehicleRequestObject(false) is called. This
 * happens on Next, before VehicleConditionFinalActivity opens, and again in onDestroy, so the
 * entries are also written when the screen closes. Each choice is stored as "1" for the first
 * option or a checked item and "2" otherwise.
 */
package com.dalnetix.providerchina.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.adapter.CheckListAdapter;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.general.CommonFields;
import com.dalnetix.providerchina.beans.requests.VehicleConditionRequest;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.utils.VcrfManager;
import com.dalnetix.providerchina.views.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VehicleConditionActivity extends BaseActivity
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private RadioGroup mDayNightRadioGroup, mWetDryRadioGroup, mCleanSoiledRadioGroup;
    /**
     * Checklist items built from the vehicle_conditions string array. saveData and updateSavedData
     * map positions 0 to 9 to hubcap, spare wheels, tyres, audio, tools, front speakers, left
     * speakers, keys, aerial and fuel, so the array must keep that order and have at least ten
     * entries.
     */
    private List<CommonFields> mConditionsList = new ArrayList<>();
    private EditText mFeedback, mOdometer;
    private TextView mDateEditText, mTimeEditText, mNextTextView;
    private ExpandableHeightGridView mVehicleConditionListView;
    private CheckListAdapter mCheckAmenitiesAdapter;
    /**
     * Set in updateSavedData from VcrfManager and written by saveData; null when the manager
     * returns none.
     */
    private VehicleConditionRequest vaVehicleConditionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_condition);


        setupToolbar(R.drawable.back_arrow, getString(R.string.title_activity_vehicle_condition));

        init();
    }

    private void init() {

        mVehicleConditionListView = findViewById(R.id.vehicle_condition_list);

        mConditionsList.addAll(Utility.getCommonFields(getResources().getStringArray(R.array.vehicle_conditions)));
        mCheckAmenitiesAdapter = new CheckListAdapter(mConditionsList, this);
        mVehicleConditionListView.setAdapter(mCheckAmenitiesAdapter);
        mVehicleConditionListView.setExpanded(true);

        mOdometer = findViewById(R.id.vehicle_odometer_et);
        mDateEditText = findViewById(R.id.vehicle_condition_date_et);
        mTimeEditText = findViewById(R.id.vehicle_condition_time_et);
        mDayNightRadioGroup = findViewById(R.id.vehicle_daynight_rg);
        mWetDryRadioGroup = findViewById(R.id.vehicle_wetdry_rg);
        mCleanSoiledRadioGroup = findViewById(R.id.vehicle_cleansoiled_rg);
        mFeedback = findViewById(R.id.vehicle_condition_customer_feedback_et);

        findViewById(R.id.vehicle_condition_next_btn).setOnClickListener(this);
        mDateEditText.setOnClickListener(this);
        mTimeEditText.setOnClickListener(this);

        // Date.getYear counts years since 1900, so 1900 is added back. Date.getMonth is
        // zero-based, like the month a DatePicker reports, so both sources pass onDateSet the same
        // kind of value.
        onDateSet(null, Calendar.getInstance().getTime().getYear() + 1900, Calendar.getInstance().getTime().getMonth(), Calendar.getInstance().getTime().getDate());
        onTimeSet(null, new Date().getHours(), new Date().getMinutes());

        // This must come after the views are found and the date and time defaults are set, so
        // stored values can overwrite them.
        updateSavedData();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.vehicle_condition_date_et:

                showDatePickerDialog();
                break;

            case R.id.vehicle_condition_time_et:

                Calendar mCurrentTime = Calendar.getInstance();
                int lHour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                int mMinute = mCurrentTime.get(Calendar.MINUTE);

                // The last argument selects a 12-hour picker, which matches the AM/PM text that
                // onTimeSet writes.
                TimePickerDialog mTimePicker = new TimePickerDialog(this, this, lHour, mMinute, false);
                mTimePicker.show();
                break;

            case R.id.vehicle_condition_next_btn:

                // Only the date and time are required; all other fields may be left empty or at
                // their defaults.
                if (isValid()) {
                    saveData();
                    // The form is saved and written before the final screen opens, and that screen
                    // is started with request code 103.
                    VcrfManager.getInstance(this).writeVehicleRequestObject(false);

                    startActivityForResult(new Intent(this, VehicleConditionFinalActivity.class), 103);
                }
                break;
        }
    }

    private void showDatePickerDialog() {

        DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, this,
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        Calendar cal = Calendar.getInstance();
        // The minimum date is set just under the current moment, so days before today cannot be
        // picked.
        mDatePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis() - 2000L);
        mDatePickerDialog.show();
    }

    private boolean isValid() {
        if (Utility.isEmpty(mDateEditText) || Utility.isEmpty(mTimeEditText)) {
            return false;
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving here as well as on Next means edits are written even when the user leaves with
        // back.
        saveData();
        VcrfManager.getInstance(this).writeVehicleRequestObject(false);
    }

    private void saveData() {

        vaVehicleConditionRequest.setOdometerReading(mOdometer.getText().toString().trim());
        // If no button in a group is checked, getCheckedRadioButtonId returns -1, so the value
        // falls through to "2".
        if (mDayNightRadioGroup.getCheckedRadioButtonId() == R.id.vehicle_day_rb) {
            vaVehicleConditionRequest.setDayOrNight("1");
        } else {
            vaVehicleConditionRequest.setDayOrNight("2");
        }

        if (mWetDryRadioGroup.getCheckedRadioButtonId() == R.id.vehicle_wet_rb) {
            vaVehicleConditionRequest.setWetOrDry("1");
        } else {
            vaVehicleConditionRequest.setWetOrDry("2");
        }

        if (mCleanSoiledRadioGroup.getCheckedRadioButtonId() == R.id.vehicle_clean_rb) {
            vaVehicleConditionRequest.setCleanOrSoiled("1");
        } else {
            vaVehicleConditionRequest.setCleanOrSoiled("2");
        }

        // Index 0 is the first string in vehicle_conditions; see mConditionsList for the full
        // mapping.
        if (mConditionsList.get(0).isChecked()) {
            vaVehicleConditionRequest.setHubcap("1");
        } else {
            vaVehicleConditionRequest.setHubcap("2");
        }

        if (mConditionsList.get(1).isChecked()) {
            vaVehicleConditionRequest.setSpareWhels("1");
        } else {
            vaVehicleConditionRequest.setSpareWhels("2");
        }

        if (mConditionsList.get(2).isChecked()) {
            vaVehicleConditionRequest.setTyres("1");
        } else {
            vaVehicleConditionRequest.setTyres("2");
        }

        if (mConditionsList.get(3).isChecked()) {
            vaVehicleConditionRequest.setAudioSystem("1");
        } else {
            vaVehicleConditionRequest.setAudioSystem("2");
        }

        if (mConditionsList.get(4).isChecked()) {
            vaVehicleConditionRequest.setToolsJack("1");
        } else {
            vaVehicleConditionRequest.setToolsJack("2");
        }

        if (mConditionsList.get(5).isChecked()) {
            vaVehicleConditionRequest.setSpeakersFront("1");
        } else {
            vaVehicleConditionRequest.setSpeakersFront("2");
        }

        if (mConditionsList.get(6).isChecked()) {
            vaVehicleConditionRequest.setSpeakersLeft("1");
        } else {
            vaVehicleConditionRequest.setSpeakersLeft("2");
        }

        if (mConditionsList.get(7).isChecked()) {
            vaVehicleConditionRequest.setKeysRemote("1");
        } else {
            vaVehicleConditionRequest.setKeysRemote("2");
        }

        if (mConditionsList.get(8).isChecked()) {
            vaVehicleConditionRequest.setAerial("1");
        } else {
            vaVehicleConditionRequest.setAerial("2");
        }

        if (mConditionsList.get(9).isChecked()) {
            vaVehicleConditionRequest.setFuel("1");
        } else {
            vaVehicleConditionRequest.setFuel("2");
        }

        // The date and time are stored as the displayed text, for example the time as "2 : 05"
        // followed by the PM label.
        vaVehicleConditionRequest.setDeliveryToDealerDate(mDateEditText.getText().toString());
        vaVehicleConditionRequest.setDeliveryToDealerTime(mTimeEditText.getText().toString());
        // The feedback is stored as typed, while the odometer reading above is trimmed.
        vaVehicleConditionRequest.setCustomerFeedback(mFeedback.getText().toString());
    }

    private void updateSavedData() {
         vaVehicleConditionRequest = VcrfManager.getInstance(this).getVaVehicleConditionRequest();
        if (vaVehicleConditionRequest == null) {
            // With nothing stored, the form keeps the defaults from init.
            return;
        }
        mOdometer.setText(vaVehicleConditionRequest.getOdometerReading());
        // Only "2" is restored for each radio group. Any other value leaves the group as the
        // layout set it.
        if (vaVehicleConditionRequest.getDayOrNight().equalsIgnoreCase("2")) {
            ((RadioButton)findViewById(R.id.vehicle_night_rb)).setChecked(true);
        }

        if (vaVehicleConditionRequest.getWetOrDry().equalsIgnoreCase("2")) {
            ((RadioButton)findViewById(R.id.vehicle_dry_rb)).setChecked(true);
        }

        if (vaVehicleConditionRequest.getCleanOrSoiled().equalsIgnoreCase("2")) {
            ((RadioButton)findViewById(R.id.vehicle_soiled_rb)).setChecked(true);
        }

        // Items are only ever checked here, never unchecked, so this relies on the list being
        // freshly built in init.
        if (vaVehicleConditionRequest.getHubcap().equalsIgnoreCase("1")) {
            mConditionsList.get(0).setChecked(true);
        }

        if (vaVehicleConditionRequest.getSpareWhels().equalsIgnoreCase("1")) {
            mConditionsList.get(1).setChecked(true);
        }

        if (vaVehicleConditionRequest.getTyres().equalsIgnoreCase("1")) {
            mConditionsList.get(2).setChecked(true);
        }

        if (vaVehicleConditionRequest.getAudioSystem().equalsIgnoreCase("1")) {
            mConditionsList.get(3).setChecked(true);
        }

        if (vaVehicleConditionRequest.getToolsJack().equalsIgnoreCase("1")) {
            mConditionsList.get(4).setChecked(true);
        }

        if (vaVehicleConditionRequest.getSpeakersFront().equalsIgnoreCase("1")) {
            mConditionsList.get(5).setChecked(true);
        }

        if (vaVehicleConditionRequest.getSpeakersLeft().equalsIgnoreCase("1")) {
            mConditionsList.get(6).setChecked(true);
        }

        if (vaVehicleConditionRequest.getKeysRemote().equalsIgnoreCase("1")) {
            mConditionsList.get(7).setChecked(true);
        }

        if (vaVehicleConditionRequest.getAerial().equalsIgnoreCase("1")) {
            mConditionsList.get(8).setChecked(true);
        }

        if (vaVehicleConditionRequest.getFuel().equalsIgnoreCase("1")) {
            mConditionsList.get(9).setChecked(true);
        }

        // Redraws the grid so the restored checks appear.
        mCheckAmenitiesAdapter.notifyDataSetChanged();
        // Both fields are emptied first, so the checks below always pass and the form shows the
        // current date and time, never the stored ones.
        vaVehicleConditionRequest.setDeliveryToDealerDate("");
        vaVehicleConditionRequest.setDeliveryToDealerTime("");
        if (vaVehicleConditionRequest.getDeliveryToDealerDate() == null || vaVehicleConditionRequest.getDeliveryToDealerDate().isEmpty()) {
            onDateSet(null, Calendar.getInstance().getTime().getYear() + 1900, Calendar.getInstance().getTime().getMonth(), Calendar.getInstance().getTime().getDate());
        }

        if (vaVehicleConditionRequest.getDeliveryToDealerTime() == null || vaVehicleConditionRequest.getDeliveryToDealerTime().isEmpty()) {
            onTimeSet(null, new Date().getHours(), new Date().getMinutes());
        }

        mFeedback.setText(vaVehicleConditionRequest.getCustomerFeedback());
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

        // Example: hour 14 and minute 5 give "2 : 05" followed by the PM label, hours 0 and 12 show
        // as 12. Minutes below 10 get a leading zero.
        mTimeEditText.setText((hour % 12 == 0 ? 12 : hour % 12) + " : " + (minute < 10 ? "0" + String.valueOf(minute) : minute)
                + (hour < 12 ? " " + getString(R.string.lbl_am) : " " + getString(R.string.lbl_pm)));
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        mDateEditText.setText(Utility.getFormattedDate(year, month, day));
        // Logs the formatted date on every call, including the calls made from init and
        // updateSavedData.
        Log.e("date2", Utility.getFormattedDate(year, month, day));
    }
}
