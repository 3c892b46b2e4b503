/*
 * Shows a read-only summary of the vehicle condition form held by VcrfManager and runs one of two
 * send flows, chosen by the "is_for_submit_vehicle" intent extra. In the hand-over flow, any car
 * image or customer signature not yet marked uploaded is sent to S3. The resulting URLs are
 * written back into the shared request, which is then posted to "/service_vcrf_entry", and the
 * reply is routed by service type. In the submit flow the provider types a declaration and draws a
 * signature in SignatureDialogFragment, which hands the bitmap back through onFragmentInteraction;
 * that image is uploaded and its URL is posted with status "8" to "/submit_vehicle_to_provider".
 * The request is read from VcrfManager in onCreate and onRestart and written back in onStop while
 * it is non-null.
 */
package com.dalnetix.providerchina.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.general.CarImageBean;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.requests.StatusSubmitedRequest;
import com.dalnetix.providerchina.beans.requests.VehicleConditionRequest;
import com.dalnetix.providerchina.contract.FragmentInteractionContract;
import com.dalnetix.providerchina.s3.FileUploaderMulti;
import com.dalnetix.providerchina.s3.S3Helper;
import com.dalnetix.providerchina.s3.S3UploadingFile;
import com.dalnetix.providerchina.ui.activity.extra_expenses.ExtraExpenseActivity;
import com.dalnetix.providerchina.ui.fragment.SignatureDialogFragment;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.utils.VcrfManager;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This activity is being used to show summary of vehicle condition form
 */
public class VehicleConditionSummaryActivity extends BaseActivity implements
		FragmentInteractionContract, View.OnClickListener {

	/**
	 * Shared form data taken from VcrfManager. The upload step changes it in place, and a
	 * successful submit sets it to null so onStop no longer writes it back.
	 */
	private VehicleConditionRequest vaVehicleConditionRequest;
	/**
	 * Provider signature image, set only by onFragmentInteraction; valid() refuses the submit flow
	 * while it is null.
	 */
	private Bitmap mSignatureBitmap;

	// on activity screen UI
	TextView mOdometerTextView, mDayTextView, mCleanTextView, mWetTextView,
			mDateTextView, mTimeTextView, mCustFeedbackTextView,
			mYesnoTextView, mDriverCommentTextView, mCustSignTextView,
			mOkTextView;

	// provider signature
	private LinearLayout mProviderLL;
	private EditText mProviderDeclaration;
	private TextView mProviderSignature;
	/**
	 * Progress dialog shown while an S3 batch uploads; each upload callback dismisses it in
	 * onAllUploadingCompleted.
	 */
	private ProgressDialog imagesProgressDialog;

	/**
	 * Partial wake lock acquired in onCreate and released in onDestroy, so the CPU keeps running
	 * for the life of this screen.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set from the intent extra; init uses it to reveal the provider section, and onClick uses it
	 * to pick the flow.
	 */
	private boolean isFromsubmit;

	/**
	 * Front, back, right and left are filled directly by updateData; the six "other" slots are
	 * filled by position in setImageList, not through these fields.
	 */
	private ImageView mFrontImageView, mBackImageView, mRightImageView, mLeftImageView, mImageOther1, mImageOther2, mImageOther3, mImageOther4, mImageOther5, mImageOther6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_condition_summary);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"MyWakelockTag");
		wakeLock.acquire();
		setupToolbar(R.drawable.back_arrow,
				getString(R.string.lbl_vehicle_condition));

		// Must be read before init(), which checks it to decide whether the provider section is
		// shown.
		isFromsubmit = getIntent().getBooleanExtra("is_for_submit_vehicle",
				false);

		// updateData returns early if the manager holds no request, leaving every view at its
		// layout default.
		vaVehicleConditionRequest = VcrfManager.getInstance(this)
				.getVaVehicleConditionRequest();
		init();
		updateData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the shared request on return to this screen, so the summary shows what the
		// manager holds now.
		vaVehicleConditionRequest = VcrfManager.getInstance(this)
				.getVaVehicleConditionRequest();
		updateData();
	}

	/**
	 * Binds all views. Only in the submit flow does it show the provider section, attach the
	 * signature click and relabel the button; the button gets this listener in both flows.
	 */
	private void init() {
		mOdometerTextView = findViewById(R.id.summary_odometer_tv);
		mDayTextView = findViewById(R.id.summary_daynight_tv);
		mCleanTextView = findViewById(R.id.summary_cleansoiled_tv);
		mWetTextView = findViewById(R.id.summary_wetdry_tv);
		mDateTextView = findViewById(R.id.date_tv);
		mTimeTextView = findViewById(R.id.time_tv);
		mCustFeedbackTextView = findViewById(R.id.summary_cust_feedback_tv);

		mFrontImageView = findViewById(R.id.vehicle_front_iv);
		mBackImageView = findViewById(R.id.vehicle_back_iv);
		mRightImageView = findViewById(R.id.vehicle_right_iv);
		mLeftImageView = findViewById(R.id.vehicle_left_iv);
		mImageOther1 = findViewById(R.id.img_other_1);
		mImageOther2 = findViewById(R.id.img_other_2);
		mImageOther3 = findViewById(R.id.img_other_3);
		mImageOther4 = findViewById(R.id.img_other_4);
		mImageOther5 = findViewById(R.id.img_other_5);
		mImageOther6 = findViewById(R.id.img_other_6);

		mYesnoTextView = findViewById(R.id.summary_yesno_tv);

		mDriverCommentTextView = findViewById(R.id.summary_driver_comm_tv);
		mCustSignTextView = findViewById(R.id.summary_cust_sign_tv);

		mOkTextView = findViewById(R.id.summary_submit_btn);

		// this is additional lay for provier signatures
		mProviderLL = findViewById(R.id.summary_provider_ll);
		mProviderDeclaration = findViewById(R.id.summary_provider_declaration);
		mProviderSignature = findViewById(R.id.summary_provider_sign_tv);

		if (isFromsubmit) {
			mProviderLL.setVisibility(View.VISIBLE);
			mProviderSignature.setOnClickListener(this);
			mOkTextView.setText(getString(R.string.lbl_submit));
		}
		mOkTextView.setOnClickListener(this);
	}

	/**
	 * Copies the request into the views. Flag fields are compared with "1", ignoring case:
	 * dayOrNight "1" shows the day label, and any other value, such as "0", shows night.
	 */
	private void updateData() {
		if (vaVehicleConditionRequest == null)
			return;

		mOdometerTextView.setText(vaVehicleConditionRequest.getOdometerReading());

		if (vaVehicleConditionRequest.getDayOrNight().equalsIgnoreCase("1")) {
			mDayTextView.setText(getString(R.string.lbl_day));
		} else {
			mDayTextView.setText(getString(R.string.lbl_night));
		}

		if (vaVehicleConditionRequest.getWetOrDry().equalsIgnoreCase("1")) {
			mWetTextView.setText(getString(R.string.lbl_wet));
		} else {
			mWetTextView.setText(getString(R.string.lbl_dry));
		}

		if (vaVehicleConditionRequest.getCleanOrSoiled().equalsIgnoreCase("1")) {
			mCleanTextView.setText(getString(R.string.lbl_clean));
		} else {
			mCleanTextView.setText(getString(R.string.lbl_soiled));
		}

		mDateTextView.setText(vaVehicleConditionRequest
				.getDeliveryToDealerDate());
		mTimeTextView.setText(vaVehicleConditionRequest
				.getDeliveryToDealerTime());

		mCustFeedbackTextView.setText(vaVehicleConditionRequest
				.getCustomerFeedback());

		// Each of the four side images is decoded into its view, and its path is also stored as
		// the view's tag.
		CarImageBean carImageBean = vaVehicleConditionRequest.getCarImages();

		mFrontImageView.setImageBitmap(Utility.decodeFile(carImageBean
				.getImageFront()));
		mFrontImageView.setTag(carImageBean.getImageFront());

		mBackImageView.setImageBitmap(Utility.decodeFile(carImageBean
				.getImageBack()));
		mBackImageView.setTag(carImageBean.getImageBack());

		mLeftImageView.setImageBitmap(Utility.decodeFile(carImageBean
				.getImageLeft()));
		mLeftImageView.setTag(carImageBean.getImageLeft());

		mRightImageView.setImageBitmap(Utility.decodeFile(carImageBean
				.getImageRight()));
		mRightImageView.setTag(carImageBean.getImageRight());

		// Only non-empty "other" paths are kept, in order, so gaps close up: if only other2 and
		// other5 are set, they fill the first two slots.
		List<String> uriStrings = new ArrayList<String>();

		if (!StringUtil.isEmpty(carImageBean.getImage_other1())) {
			uriStrings.add(carImageBean.getImage_other1());
		}

		if (!StringUtil.isEmpty(carImageBean.getImage_other2())) {
			uriStrings.add(carImageBean.getImage_other2());
		}

		if (!StringUtil.isEmpty(carImageBean.getImage_other3())) {
			uriStrings.add(carImageBean.getImage_other3());
		}

		if (!StringUtil.isEmpty(carImageBean.getImage_other4())) {
			uriStrings.add(carImageBean.getImage_other4());
		}

		if (!StringUtil.isEmpty(carImageBean.getImage_other5())) {
			uriStrings.add(carImageBean.getImage_other5());
		}

		if (!StringUtil.isEmpty(carImageBean.getImage_other6())) {
			uriStrings.add(carImageBean.getImage_other6());
		}

		setImageList(uriStrings);

		if (vaVehicleConditionRequest.getVehicleRecievedCondition()
				.equalsIgnoreCase("1")) {
			mYesnoTextView.setText(getString(R.string.lbl_yes));
		} else {
			mYesnoTextView.setText(getString(R.string.lbl_no));
		}

		mDriverCommentTextView.setText(vaVehicleConditionRequest
				.getDriverComment());

		// The customer signature holds a file path; it is turned into a BitmapDrawable and drawn
		// above the signature text.
		if (!vaVehicleConditionRequest.getCustomerSignature().isEmpty()) {
			String imagePath = vaVehicleConditionRequest
					.getCustomerSignature();
			BitmapDrawable drawableup = new BitmapDrawable(imagePath);

			mCustSignTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableup, null, null);
		}
	}

	/**
	 * Puts each path into the matching "other" frame in order. An empty list returns at once, so
	 * the rows keep their layout visibility.
	 */
	private void setImageList(List<String> uriStrings) {
		if (uriStrings.size() == 0)
			return;
		List<ViewGroup> frameLayouts = new ArrayList<ViewGroup>();
		frameLayouts.add(findViewById(R.id.frameLayout_other_1));
		frameLayouts.add(findViewById(R.id.frameLayout_other_2));
		frameLayouts.add(findViewById(R.id.frameLayout_other_3));
		frameLayouts.add(findViewById(R.id.frameLayout_other_4));
		frameLayouts.add(findViewById(R.id.frameLayout_other_5));
		frameLayouts.add(findViewById(R.id.frameLayout_other_6));
		// updateData passes at most six paths, matching the six frames, so index i always picks
		// frame i.
		int count = uriStrings.size();
		for (int i = 0; i < count; i++) {
			// two images per row: reveal the row holding this index
			if (i >= 4) {
				findViewById(R.id.lin_3).setVisibility(View.VISIBLE);
			} else if (i >= 2) {
				findViewById(R.id.lin_2).setVisibility(View.VISIBLE);
			} else if (i >= 0) {
				findViewById(R.id.lin_1).setVisibility(View.VISIBLE);
			}
			ViewGroup frameLayout = frameLayouts.get(i);
			// Only the first ImageView child of the frame gets the bitmap and the path tag; the
			// break skips any later children.
			for (int j = 0; j < frameLayout.getChildCount(); j++) {
				View view = frameLayout.getChildAt(j);
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(Utility
							.decodeFile(uriStrings.get(i)));
					view.setTag(uriStrings.get(i));
					break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Both clickable views share this handler, and their view id picks the action.
		switch (v.getId()) {
		case R.id.summary_provider_sign_tv:
			SignatureDialogFragment signatureDialogFragment = new SignatureDialogFragment();
			// The dialog reports the drawn signature back through onFragmentInteraction, which
			// stores it in mSignatureBitmap.
			signatureDialogFragment.typeWho = 2;
			signatureDialogFragment.show(getSupportFragmentManager(),
					SignatureDialogFragment.class.getName());
			break;
		case R.id.summary_submit_btn:
			// The hand-over flow starts uploading with no form check, while the submit flow first
			// needs a declaration and a signature.
			if (!isFromsubmit) {
				uploadImageForHandOverApi();
			} else {
				if (valid()) {
					uploadSubmitImage();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the provider signature bitmap as an image file and uploads it as a one-item batch. If
	 * the upload completes, callSubmitApi gets its S3 URL; otherwise a toast is shown and nothing
	 * is posted.
	 */
	private void uploadSubmitImage() {
		final ArrayList<S3UploadingFile> files = new ArrayList<S3UploadingFile>();
		// The object key is the id "0" followed by a random UUID.
		S3UploadingFile s3UploadingFile = new S3UploadingFile(0,
				Utility.saveSignatureToImage(this, mSignatureBitmap), new StringBuilder("0").append(UUID.randomUUID().toString()).toString());

		// The compressed path points at the same file as the source path.
		s3UploadingFile
				.setCompressedFilePath(s3UploadingFile.getPath());
		files.add(s3UploadingFile);

		if (files != null && files.size() > 0) {
			imagesProgressDialog = DialogUtils.getProgressDialog(VehicleConditionSummaryActivity.this, getString(R.string.uploading_signatue));
			S3Helper uploadHelper = new S3Helper(this);
			uploadHelper.beginUpload(files, new FileUploaderMulti() {

				@Override
				public void onStateChanged(S3UploadingFile file, int id,
						TransferState newState) {
					// Stores the latest state on the list entry that matches the callback's file;
					// onAllUploadingCompleted reads these states.
					files.get(files.indexOf(file)).setState(newState);
				}

				@Override
				public void onProgressChanged(S3UploadingFile file, int id,
						long bytesCurrent, long bytesTotal) {

				}

				@Override
				public void onError(S3UploadingFile file, int id, Exception e) {

				}

				@Override
				public void onAllUploadingCompleted() {
					// Exceptions from dismissing are caught and printed, so the result handling
					// below still runs.
					if (imagesProgressDialog != null && imagesProgressDialog.isShowing()) {
						try{
							imagesProgressDialog.dismiss();
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
					// The list holds one file, so at most one submit call is made.
					for (int i = 0; i < files.size(); i++) {
						S3UploadingFile f = files.get(i);
						if (f.getState() == TransferState.COMPLETED) {
							callSubmitApi(f.getS3url());
						} else {
							DialogUtils.showToast(
									VehicleConditionSummaryActivity.this,
									getString(R.string.provider_signature_not_uploaded));
						}
					}
				}
			});
		}
	}

	/**
	 * This method is being used to upload images from cameras to cloud
	 */
	private void uploadImageForHandOverApi() {
		// Collects each non-empty image whose uploaded flag is false. The ids are front 0, back 1,
		// left 2, right 3, customer signature 4 and others 5 to 10. Each id also starts the object
		// key, for example "7" plus a UUID for other3, and updateCarImagesWithS3Url maps results
		// back by that id.
		final ArrayList<S3UploadingFile> files = new ArrayList<S3UploadingFile>();
		// With no car images bean the list stays empty, and the request is posted without any
		// upload.
		if (vaVehicleConditionRequest.getCarImages() != null) {
			CarImageBean images = vaVehicleConditionRequest.getCarImages();
			if (images != null) {
				if (images.getImageFront() != null && !images.getImageFront().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isFrontUploaded()) {
					files.add(new S3UploadingFile(0, images.getImageFront(), new StringBuilder("0").append(UUID.randomUUID().toString()).toString()));
				}
				if (images.getImageBack() != null && !images.getImageBack().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isBackUploaded()) {
					files.add(new S3UploadingFile(1, images.getImageBack(), new StringBuilder("1").append(UUID.randomUUID().toString()).toString()));
				}

				if (images.getImage_other1() != null && !images.getImage_other1().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isImgOther1()) {
					files.add(new S3UploadingFile(5, images.getImage_other1(), new StringBuilder("5").append(UUID.randomUUID().toString()).toString()));
				}

				if (images.getImage_other2() != null && !images.getImage_other2().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isImgOther2()) {
					files.add(new S3UploadingFile(6, images.getImage_other2(), new StringBuilder("6").append(UUID.randomUUID().toString()).toString()));
				}

				if (images.getImage_other3() != null && !images.getImage_other3().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isImgOther3()) {
					files.add(new S3UploadingFile(7, images.getImage_other3(), new StringBuilder("7").append(UUID.randomUUID().toString()).toString()));
				}

				if (images.getImage_other4() != null && !images.getImage_other4().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isImgOther4()) {
					files.add(new S3UploadingFile(8, images.getImage_other4(), new StringBuilder("8").append(UUID.randomUUID().toString()).toString()));
				}

				if (images.getImage_other5() != null && !images.getImage_other5().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isImgOther5()) {
					files.add(new S3UploadingFile(9, images.getImage_other5(), new StringBuilder("9").append(UUID.randomUUID().toString()).toString()));
				}

				if (images.getImage_other6() != null && !images.getImage_other6().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isImgOther6()) {
					files.add(new S3UploadingFile(10, images.getImage_other6(), new StringBuilder("10").append(UUID.randomUUID().toString()).toString()));
				}

				if (images.getImageLeft() != null && !images.getImageLeft().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isLeftUploaded()) {
					files.add(new S3UploadingFile(2, images.getImageLeft(), new StringBuilder("2").append(UUID.randomUUID().toString()).toString()));
				}
				if (images.getImageRight() != null && !images.getImageRight().isEmpty()
						&& !vaVehicleConditionRequest.getUploadedStatus().isRightUploaded()) {
					files.add(new S3UploadingFile(3, images.getImageRight(), new StringBuilder("3").append(UUID.randomUUID().toString()).toString()));
				}
				// The customer signature uses id 4, and its compressed path is set to its own
				// path, as for the provider signature.
				if(vaVehicleConditionRequest.getCustomerSignature() != null && !vaVehicleConditionRequest.getCustomerSignature().isEmpty()){
					if(!vaVehicleConditionRequest.getUploadedStatus().isCustomerSignatureUploaded()){
						S3UploadingFile s3UploadingFile = new S3UploadingFile(4, vaVehicleConditionRequest.getCustomerSignature(), new StringBuilder("4").append(UUID.randomUUID().toString()).toString());

						s3UploadingFile
								.setCompressedFilePath(s3UploadingFile.getPath());
						files.add(s3UploadingFile);
					}
				}
			}
		}

		// With nothing left to upload, for example when every flag is already true, the request is
		// posted at once.
		if (files != null && files.size() > 0) {
			imagesProgressDialog = DialogUtils.getProgressDialog(VehicleConditionSummaryActivity.this, null);
			S3Helper uploadHelper = new S3Helper(this);
			uploadHelper.beginUpload(files, new FileUploaderMulti() {

				@Override
				public void onStateChanged(S3UploadingFile file, int id,
						TransferState newState) {
					files.get(files.indexOf(file)).setState(newState);
				}

				@Override
				public void onProgressChanged(S3UploadingFile file, int id,
						long bytesCurrent, long bytesTotal) {

				}

				@Override
				public void onError(S3UploadingFile file, int id, Exception e) {

				}

				@Override
				public void onAllUploadingCompleted() {
					if (imagesProgressDialog != null && imagesProgressDialog.isShowing()) {
						try{
							imagesProgressDialog.dismiss();
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
					// Runs before the post so the request carries the S3 URLs. Entries that did
					// not complete keep their local paths and false flags, so the next button
					// press includes them again.
					updateCarImagesWithS3Url(files);
					callHandOverVehicleApi();
				}
			});
		}else {
			callHandOverVehicleApi();
		}
	}

	/**
	 * This method is being used to update image url with s3Url
	 * 
	 * @param files
	 */
	private void updateCarImagesWithS3Url(ArrayList<S3UploadingFile> files) {
		// For each completed upload, writes the S3 URL into the field chosen by its id and sets
		// that field's uploaded flag. Image URLs pass through encryptSingleStringIfNeeded, while
		// the customer signature (id 4) is stored as returned. Any other state shows the
		// image_not_updated entry at the file's id, for example element 7 for other3; an exception
		// from that lookup is caught and printed.
		for (int i = 0; i < files.size(); i++) {
			S3UploadingFile file = files.get(i);
			if (file.getState() == TransferState.COMPLETED) {
				if (file.getId() == 0) {
					vaVehicleConditionRequest.getCarImages().setImageFront(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setFrontUploaded(true);
				} else if (file.getId() == 1) {
					vaVehicleConditionRequest.getCarImages().setImageBack(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setBackUploaded(true);
				} else if (file.getId() == 2) {
					vaVehicleConditionRequest.getCarImages().setImageLeft(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setLeftUploaded(true);
				} else if (file.getId() == 3) {
					vaVehicleConditionRequest.getCarImages().setImageRight(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setRightUploaded(true);
				}
				else if (file.getId() == 4) {
					vaVehicleConditionRequest.setCustomerSignature(file.getS3url());
					vaVehicleConditionRequest.getUploadedStatus()
					.setCustomerSignatureUploaded(true);
				}
				else if (file.getId() == 5) {
					vaVehicleConditionRequest.getCarImages().setImage_other1(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setImgOther1(true);
				} else if (file.getId() == 6) {
					vaVehicleConditionRequest.getCarImages().setImage_other2(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setImgOther2(true);
				} else if (file.getId() == 7) {
					vaVehicleConditionRequest.getCarImages().setImage_other3(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setImgOther3(true);
				} else if (file.getId() == 8) {
					vaVehicleConditionRequest.getCarImages().setImage_other4(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setImgOther4(true);
				}else if (file.getId() == 9) {
					vaVehicleConditionRequest.getCarImages().setImage_other5(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setImgOther5(true);
				}else if (file.getId() == 10) {
					vaVehicleConditionRequest.getCarImages().setImage_other6(
							Utility.encryptSingleStringIfNeeded(file.getS3url()));
					vaVehicleConditionRequest.getUploadedStatus()
							.setImgOther6(true);
				}
			} else {
				try {
					DialogUtils
							.showToast(
									this,
									getResources()
											.getStringArray(
													R.array.image_not_updated)[file
											.getId()]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This method is being called to submit vehicle from case
	 * 
	 * @param s3Url
	 */
	private void callSubmitApi(String s3Url) {
		// Builds the submit request from stored preferences, the declaration text, the request's
		// vcrf id and the uploaded signature URL, with the status fixed at "8".
		StatusSubmitedRequest statusRequest = new StatusSubmitedRequest();
		statusRequest.setDriverId(PrefUtils.getSharedPrefString(
				VehicleConditionSummaryActivity.this, "driver_id"));
		statusRequest.setCaseId(PrefUtils.getSharedPrefString(
				VehicleConditionSummaryActivity.this, "case_id"));
		statusRequest.setCase_history_id(PrefUtils.getSharedPrefString(
				VehicleConditionSummaryActivity.this, "case_history_id"));
		statusRequest.setServiceType(PrefUtils.getSharedPrefString(
				VehicleConditionSummaryActivity.this, "serviceType"));
		statusRequest.setStatus("8");
		statusRequest.setCurrent_lat(PrefUtils.getSharedPrefString(this,
				"lat"));
		statusRequest.setCurrent_lng(PrefUtils.getSharedPrefString(this,
				"lng"));
		statusRequest.setProviderDeclaration(mProviderDeclaration.getText()
				.toString());
		statusRequest.setVcrfId(vaVehicleConditionRequest.getVcrfId());
		statusRequest.setProviderSignature(s3Url);
		// The whole request passes through encryptIfNeeded, and the returned object is the one
		// sent.
		StatusSubmitedRequest submitRequest = Utility.encryptIfNeeded(statusRequest, StatusSubmitedRequest.class);
		RestHelper.getInstance().submitVehicle(
				submitRequest,
				new ResponseCallback<Response>(
						VehicleConditionSummaryActivity.this,
						"/submit_vehicle_to_provider", mProgressWheel, mOkTextView) {

					@Override
					public void onResponse(Response t, String serviceName) {
						if (t == null) {
							DialogUtils
									.showServerErrorToast(VehicleConditionSummaryActivity.this);
							return;
						}
						// Clearing the shared request stops onStop from writing it back; the
						// update status value 8 is then stored.
						vaVehicleConditionRequest = null;
						PrefUtils
								.setUpdateStatusValue(
										VehicleConditionSummaryActivity.this,
										8);
						// Two-button dialog: confirm opens ExtraExpenseActivity, and cancel shows
						// a toast, clears the job preferences and returns to HomeActivity.
						DialogUtils.showOkCancelDialog(VehicleConditionSummaryActivity.this, "您有额外费用需要上传吗？", "有", "没有", new DialogUtils.DialogListener() {
							@Override
							public void onOkClick() {
								Intent intent = new Intent(VehicleConditionSummaryActivity.this, ExtraExpenseActivity.class);
								startActivity(intent);
							}

							@Override
							public void onCancelClick() {
								Toast.makeText(VehicleConditionSummaryActivity.this, "任务已完成", Toast.LENGTH_LONG).show();
								goToHomeActivity();
							}
						});
					};
				});
	}

	// this method will check the provider signature and declaration validation
	private boolean valid() {
		// The declaration is checked first, so with both fields missing only the declaration toast
		// appears; a missing signature gives its own toast.
		if (!isEmpty(mProviderDeclaration)) {
			if (mSignatureBitmap != null) {
				return true;
			} else {
				DialogUtils
						.showToast(this,
								getString(R.string.alrt_provider_signature_mendetory));
			}
		}
		return false;
	}

	/**
	 * A null view counts as empty with no toast; empty or whitespace-only text counts as empty and
	 * shows the declaration toast.
	 */
	private boolean isEmpty(TextView edtv) {

		if (edtv == null) {
			return true;
		} else if (edtv.getText().toString().trim().length() <= 0) {
			DialogUtils.showToast(edtv.getContext(),
					getString(R.string.alrt_enter_workshop_declaration));
			return true;
		}
		return false;
	}

	/**
	 * This method is used to save vcrf request.
	 */
	private void callHandOverVehicleApi() {

		// These three ids are set on the shared request itself, so onStop persists them too;
		// location and status id are set only on the clone below.
		vaVehicleConditionRequest.setServiceType(PrefUtils.getSharedPrefString(
				VehicleConditionSummaryActivity.this, "serviceType"));
		vaVehicleConditionRequest.setDriverId(PrefUtils.getSharedPrefString(
				VehicleConditionSummaryActivity.this, "driver_id"));
		vaVehicleConditionRequest.setCase_history_id(PrefUtils
				.getSharedPrefString(VehicleConditionSummaryActivity.this,
						"case_history_id"));

		// The car images are cloned and set on the copy separately, so the outgoing copy does not
		// hold the shared request's images bean.
		VehicleConditionRequest apiObject = (VehicleConditionRequest) vaVehicleConditionRequest
				.clone();

		apiObject.setCurrent_lat(PrefUtils.getSharedPrefString(
				VehicleConditionSummaryActivity.this,
				"lat"));
		apiObject.setCurrent_lng(PrefUtils.getSharedPrefString(
				VehicleConditionSummaryActivity.this,
				"lng"));

		CarImageBean carImages = (CarImageBean) apiObject.getCarImages().clone();
		apiObject.setCarImages(carImages);

		apiObject.setStatus_id(PrefUtils.getSharedPrefString(VehicleConditionSummaryActivity.this, "status_id"));

		// The cloned request passes through encryptIfNeeded before it is sent.
		VehicleConditionRequest request = Utility.encryptIfNeeded(apiObject, VehicleConditionRequest.class);
		RestHelper.getInstance().loadVehicle(
				request,
				new ResponseCallback<Response<VehicleConditionRequest>>(
						VehicleConditionSummaryActivity.this,
						"/service_vcrf_entry", mProgressWheel, mOkTextView) {

					@Override
					public void onResponse(
							Response<VehicleConditionRequest> t, String errorMsg) {
						if (t == null) {
							DialogUtils
									.showServerErrorToast(VehicleConditionSummaryActivity.this);
							return;
						}
						// A null response only shows a server error toast; any non-null response
						// is routed by service type.
						showMessageVcrfSuccess(t);
					};
				});
	}

	/**
	 * This method is showing dialog message for successfull run of apis
	 * 
	 * @param t
	 */
	private void showMessageVcrfSuccess(Response<VehicleConditionRequest> t) {
		// Towing takes the vcrf id from the first result into the shared request, stores update
		// status 3 and opens the job detail screen. RSR shows the extra-expense dialog. Crane
		// stores update status 9 and opens the job detail screen. If none of the three matches,
		// nothing more happens.
		if (isTowingService()) {
			vaVehicleConditionRequest.setVcrfId(t.getResult().get(0)
					.getVcrfId());
			PrefUtils
					.setUpdateStatusValue(
							VehicleConditionSummaryActivity.this,
							3);
			showDialogWithSuccesMessage(t.getMessage());
		} else if (isRSRService()) {
			DialogUtils.showOkCancelDialog(this, "您有额外费用需要上传吗？", "有", "没有", new DialogUtils.DialogListener() {
				@Override
				public void onOkClick() {
					Intent intent = new Intent(VehicleConditionSummaryActivity.this, ExtraExpenseActivity.class);
					startActivity(intent);
				}

				@Override
				public void onCancelClick() {
					Toast.makeText(VehicleConditionSummaryActivity.this, "任务已完成", Toast.LENGTH_LONG).show();
					goToHomeActivity();
				}
			});
		} else if (isCraneService()) {
			PrefUtils
					.setUpdateStatusValue(
							VehicleConditionSummaryActivity.this,
							9);
			showDialogWithSuccesMessage(getString(R.string.alrt_your_vehicle_recovered));
		}
	}

	/**
	 * Clears the stored job preferences before opening HomeActivity with CLEAR_TOP.
	 */
	private void goToHomeActivity() {
		PrefUtils
				.markJobCompleteAndClareOldJobPreference(VehicleConditionSummaryActivity.this);

		Intent dialogIntent = new Intent(this, HomeActivity.class);
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dialogIntent);
	}

	/**
	 * This function opens the job detail screen; the message is not shown
	 * 
	 * @param msg
	 */
	private void showDialogWithSuccesMessage(String msg) {
		// The message argument is ignored. Only the job detail screen is opened, with CLEAR_TOP.
		Intent dialogIntent = new Intent(this, com.dalnetix.providerchina.ui.activity.driver.NewJobDetailActivity.class);
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dialogIntent);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skipped after a successful submit, because the request was set to null there.
		if (vaVehicleConditionRequest != null) {
			VcrfManager.getInstance(this).writeVehicleRequestObject(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the wake lock acquired in onCreate.
		wakeLock.release();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu resource.
		return true;
	}

	@Override
	public void onFragmentInteraction(Class fragmentClass, View view) {
		// The signature dialog passes its bitmap as the tag of the signature_button view. It is
		// drawn above the provider signature text and kept for valid() and the upload.
		if (fragmentClass == SignatureDialogFragment.class
				&& view.getId() == R.id.signature_button) {
			BitmapDrawable drawableup = new BitmapDrawable(
					(Bitmap) view.getTag());
			mProviderSignature.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableup, null, null);
			mSignatureBitmap = (Bitmap) view.getTag();
		}
	}
}
