/*
 * Collects the final stage of a vehicle condition record: four required side photos, six optional
 * extra photos, a yes/no received-condition choice, a driver comment, a customer declaration and a
 * customer signature. onCreate takes the record from the VcrfManager singleton, and
 * updateSavedData shows it on screen. saveData copies the screen back into the record. Tapping a
 * photo slot remembers its ImageView and a slot code, checks permissions and opens a picture
 * source. onActivityResult then shows the picture, keeps its path as the view's tag, saves, and
 * clears that slot's uploaded flag. Submit validates, saves, writes the record and opens the
 * summary screen.
 */
package com.dalnetix.providerchina.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.beans.general.CarImageBean;
import com.dalnetix.providerchina.beans.requests.VehicleConditionRequest;
import com.dalnetix.providerchina.contract.FragmentInteractionContract;
import com.dalnetix.providerchina.permission.MSupport;
import com.dalnetix.providerchina.permission.PermissionReceivable;
import com.dalnetix.providerchina.ui.fragment.SignatureDialogFragment;
import com.dalnetix.providerchina.utils.Constants;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.utils.VcrfManager;

import java.io.File;

public class VehicleConditionFinalActivity extends BaseActivity implements
		View.OnClickListener, FragmentInteractionContract, PermissionReceivable {

	private ImageView mFrontImageView;
	private ImageView mBackImageView;
	private ImageView mRightImageView;
	private ImageView mLeftImageView;

	private ImageView mImageOther1;
	private ImageView mImageOther2;
	private ImageView mImageOther3;
	private ImageView mImageOther4;
	private ImageView mImageOther5;
	private ImageView mImageOther6;

	private RadioGroup mYesnoRadioGroup;
	private EditText mDriverCommentEditText;
	private EditText mCustDeclarationEditText;
	private TextView mCustSignTextView;
	private TextView mSubmitTextView;
	/**
	 * Target ImageView for the next picture result; set by initClickView when a photo layout is
	 * tapped, and read in onActivityResult.
	 */
	private ImageView mClickedView;

	private Bitmap mSignatureBitmap;
	/**
	 * Shared record owned by VcrfManager; every edit on this screen is written into this object,
	 * not into a local copy.
	 */
	private VehicleConditionRequest vaVehicleConditionRequest;
	private boolean isFromImageTaken;
	/**
	 * Slot code read by resetUploadedValue: 0 front, 1 back, 2 left, 3 right, 4 signature, 5 to 10
	 * other photos 1 to 6.
	 */
	private int clickedImageView;

	/**
	 * Requested together before any picture is taken; MSupport reports the outcome through the
	 * PermissionReceivable callbacks below.
	 */
	private String[] requiredPermission = {
			"android.permission.CAMERA",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_condition_final);
		setupToolbar(R.drawable.back_arrow,
				getString(R.string.lbl_vehicle_condition));
		// Views must be bound before updateSavedData fills them, so init runs first.
		init();
		vaVehicleConditionRequest = VcrfManager
				.getInstance(VehicleConditionFinalActivity.this)
				.getVaVehicleConditionRequest();
		updateSavedData();
	}

	private void init() {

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

		mYesnoRadioGroup = findViewById(R.id.vehicle_condition_yesno_rg);

		mDriverCommentEditText = findViewById(R.id.vehicle_condition_driver_comm_et);

		mCustDeclarationEditText = findViewById(R.id.vehicle_condition_cust_decl_et);

		mCustSignTextView = findViewById(R.id.vehicle_condition_cust_sign_tv);

		mSubmitTextView = findViewById(R.id.vehicle_condition_submit_btn);

		// Listeners go on the surrounding layouts rather than the image views; onClick finds the
		// ImageView inside the tapped layout.
		findViewById(R.id.vehicle_front_lyt).setOnClickListener(this);

		findViewById(R.id.vehicle_back_lyt).setOnClickListener(this);

		findViewById(R.id.vehicle_right_lyt).setOnClickListener(this);

		findViewById(R.id.vehicle_left_lyt).setOnClickListener(this);

		findViewById(R.id.frameLayout_other_1).setOnClickListener(this);

		findViewById(R.id.frameLayout_other_2).setOnClickListener(this);

		findViewById(R.id.frameLayout_other_3).setOnClickListener(this);

		findViewById(R.id.frameLayout_other_4).setOnClickListener(this);

		findViewById(R.id.frameLayout_other_5).setOnClickListener(this);

		findViewById(R.id.frameLayout_other_6).setOnClickListener(this);

		mCustSignTextView.setOnClickListener(this);

		mSubmitTextView.setOnClickListener(this);

		// One-way reveal: the "more pictures" label hides itself and shows the extra photo row,
		// and nothing here hides that row again.
		findViewById(R.id.txt_more_pic).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
						findViewById(R.id.lin_more_pic).setVisibility(View.VISIBLE);
					}
				});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the screen into the shared record and writes it on teardown, so partial input
		// survives leaving the screen.
		saveData();
		VcrfManager.getInstance(this).writeVehicleRequestObject(false);



	}

	// Remembers the first ImageView inside the clicked layout as the target for the picked picture
	private void initClickView(ViewGroup viewGroup) {

		// Depth-first search: child layouts are searched before the ImageView test, so an
		// ImageView found deeper is overwritten by a later direct ImageView at this level.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {

			View view2 = viewGroup.getChildAt(i);
			if (view2 instanceof ViewGroup) {
				initClickView((ViewGroup) view2);
			}

			if (view2 instanceof ImageView) {
				mClickedView = (ImageView) view2;
				return;
			}

		}
	}

	/**
	 * Each image field is taken from its ImageView tag, which holds a file path; a view that never
	 * received a picture or saved path has a null tag.
	 */
	private void saveData() {

		Log.e("Step 7", "Save Data");
		CarImageBean carImageBean = vaVehicleConditionRequest.getCarImages();
		carImageBean.setImageFront((String) mFrontImageView.getTag());
		carImageBean.setImageBack((String) mBackImageView.getTag());
		carImageBean.setImageLeft((String) mLeftImageView.getTag());
		carImageBean.setImageRight((String) mRightImageView.getTag());
		carImageBean.setImage_other1((String) mImageOther1.getTag());
		carImageBean.setImage_other2((String) mImageOther2.getTag());
		carImageBean.setImage_other3((String) mImageOther3.getTag());
		carImageBean.setImage_other4((String) mImageOther4.getTag());
		carImageBean.setImage_other5((String) mImageOther5.getTag());
		carImageBean.setImage_other6((String) mImageOther6.getTag());

		Log.e("Front", carImageBean.getImageFront() + "");
		Log.e("back", carImageBean.getImageBack() + "");
		Log.e("left", carImageBean.getImageLeft() + "");
		Log.e("right", carImageBean.getImageRight() + "");

		// Any state other than Yes checked, including no button checked, is stored as "2".
		if (mYesnoRadioGroup.getCheckedRadioButtonId() == R.id.vehicle_condition_yes_rb) {
			vaVehicleConditionRequest
					.setVehicleRecievedCondition("1");
		} else {
			vaVehicleConditionRequest
					.setVehicleRecievedCondition("2");
		}

		vaVehicleConditionRequest.setDriverComment(mDriverCommentEditText
				.getText().toString().trim());
		vaVehicleConditionRequest
				.setCustomerDeclaration(mCustDeclarationEditText.getText()
						.toString().trim());

		// The signature is stored as whatever Utility.saveSignatureToImage returns for the bitmap.
		// If no signature exists yet, the previous value is kept.
		if (mSignatureBitmap != null)
			vaVehicleConditionRequest.setCustomerSignature(Utility
					.saveSignatureToImage(VehicleConditionFinalActivity.this,
							mSignatureBitmap));
	}

	/**
	 * Mirrors saveData: for each non-empty stored path, the file is decoded into its ImageView and
	 * the path is put back into the tag, so a later saveData writes the same path again.
	 */
	private void updateSavedData() {

		CarImageBean carImageBean = vaVehicleConditionRequest.getCarImages();
		if (carImageBean.getImageFront() != null
				&& !carImageBean.getImageFront().isEmpty()) {
			mFrontImageView.setImageBitmap(Utility.decodeFile(carImageBean
					.getImageFront()));
			mFrontImageView.setTag(carImageBean.getImageFront());
		}

		if (carImageBean.getImageBack() != null
				&& !carImageBean.getImageBack().isEmpty()) {
			mBackImageView.setImageBitmap(Utility.decodeFile(carImageBean
					.getImageBack()));
			mBackImageView.setTag(carImageBean.getImageBack());
		}

		if (carImageBean.getImageLeft() != null
				&& !carImageBean.getImageLeft().isEmpty()) {
			mLeftImageView.setImageBitmap(Utility.decodeFile(carImageBean
					.getImageLeft()));
			mLeftImageView.setTag(carImageBean.getImageLeft());
		}

		if (carImageBean.getImageRight() != null
				&& !carImageBean.getImageRight().isEmpty()) {
			mRightImageView.setImageBitmap(Utility.decodeFile(carImageBean
					.getImageRight()));
			mRightImageView.setTag(carImageBean.getImageRight());
		}

		if (carImageBean.getImage_other1() != null
				&& !carImageBean.getImage_other1().isEmpty()) {
			mImageOther1.setImageBitmap(Utility.decodeFile(carImageBean
					.getImage_other1()));
			mImageOther1.setTag(carImageBean.getImage_other1());
		}

		if (carImageBean.getImage_other2() != null
				&& !carImageBean.getImage_other2().isEmpty()) {
			mImageOther2.setImageBitmap(Utility.decodeFile(carImageBean
					.getImage_other2()));
			mImageOther2.setTag(carImageBean.getImage_other2());
		}

		if (carImageBean.getImage_other3() != null
				&& !carImageBean.getImage_other3().isEmpty()) {
			mImageOther3.setImageBitmap(Utility.decodeFile(carImageBean
					.getImage_other3()));
			mImageOther3.setTag(carImageBean.getImage_other3());
		}

		if (carImageBean.getImage_other4() != null
				&& !carImageBean.getImage_other4().isEmpty()) {
			mImageOther4.setImageBitmap(Utility.decodeFile(carImageBean
					.getImage_other4()));
			mImageOther4.setTag(carImageBean.getImage_other4());
		}

		if (carImageBean.getImage_other5() != null
				&& !carImageBean.getImage_other5().isEmpty()) {
			mImageOther5.setImageBitmap(Utility.decodeFile(carImageBean
					.getImage_other5()));
			mImageOther5.setTag(carImageBean.getImage_other5());
		}

		if (carImageBean.getImage_other6() != null
				&& !carImageBean.getImage_other6().isEmpty()) {
			mImageOther6.setImageBitmap(Utility.decodeFile(carImageBean
					.getImage_other6()));
			mImageOther6.setTag(carImageBean.getImage_other6());
		}

		// Only "2" selects No; any other stored value leaves the radio group as the layout defines
		// it.
		if (vaVehicleConditionRequest.getVehicleRecievedCondition()
				.equalsIgnoreCase("2")) {
			((RadioButton) findViewById(R.id.vehicle_condition_no_rb))
					.setChecked(true);
		}
		mDriverCommentEditText.setText(vaVehicleConditionRequest
				.getDriverComment());
		mCustDeclarationEditText.setText(vaVehicleConditionRequest
				.getCustomerDeclaration());

		// The stored signature string is used as a file path: the BitmapDrawable(String)
		// constructor decodes that file. Its bitmap is also kept, so isValid passes without
		// signing again.
		if (!vaVehicleConditionRequest.getCustomerSignature().isEmpty()) {

			String uri = vaVehicleConditionRequest.getCustomerSignature();
			BitmapDrawable drawable = new BitmapDrawable(uri);
			mCustSignTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
			mSignatureBitmap = drawable.getBitmap();
		}
	}

	@Override
	public void onClick(View view) {
		// Runs before the switch for every click, so the signature and submit views also pass
		// through here when they are ViewGroups.
		if (view instanceof ViewGroup) {
			initClickView((ViewGroup) view);
		}
		switch (view.getId()) {
		case R.id.vehicle_front_lyt:

			clickedImageView = 0;
			takePicture();
			break;

		case R.id.vehicle_back_lyt:
			clickedImageView = 1;
			takePicture();
			break;

		case R.id.vehicle_right_lyt:
			// Right uses 3 and left uses 2, which matches the cases in resetUploadedValue.
			clickedImageView = 3;
			takePicture();
			break;

		case R.id.vehicle_left_lyt:
			clickedImageView = 2;
			takePicture();
			break;

		case R.id.frameLayout_other_1:
			clickedImageView = 5;
			takePicture();
			break;

		case R.id.frameLayout_other_2:
			clickedImageView = 6;
			takePicture();
			break;

		case R.id.frameLayout_other_3:
			clickedImageView = 7;
			takePicture();
			break;

		case R.id.frameLayout_other_4:
			clickedImageView = 8;
			takePicture();
			break;

		case R.id.frameLayout_other_5:
			clickedImageView = 9;
			takePicture();
			break;

		case R.id.frameLayout_other_6:
			clickedImageView = 10;
			takePicture();
			break;

		case R.id.vehicle_condition_cust_sign_tv:
			// The slot code is set, but the signature arrives through onFragmentInteraction, not
			// onActivityResult.
			clickedImageView = 4;
			SignatureDialogFragment dialogFragment = new SignatureDialogFragment();
			// typeWho is a public field set before show(); its meaning is defined in
			// SignatureDialogFragment.
			dialogFragment.typeWho=1;
			dialogFragment.show(getSupportFragmentManager(),
					SignatureDialogFragment.class.getName());

			break;

		case R.id.vehicle_condition_submit_btn:
			if (isValid()) {
				saveData();
				// Saving and writing happen before the summary screen opens, so that screen reads
				// the updated record from VcrfManager.
				VcrfManager.getInstance(this).writeVehicleRequestObject(false);
				Intent intent = new Intent(
						VehicleConditionFinalActivity.this,
						VehicleConditionSummaryActivity.class);
				intent.putExtra("is_for_submit_vehicle", false);
				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}

	private void takePicture() {
		// Request code 1000 is passed to MSupport. If the permissions are already held, the picker
		// opens at once; otherwise the answer comes back through onRequestPermissionsResult.
		if (MSupport.checkPermissionWithRationale(this, null, requiredPermission
				, 1000)) {
			Utility.getPictureOnActivity(this);

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the result to MSupport, which calls onAllGranted, onAllDenied or onSomeDenied on
		// this activity.
		MSupport.onRequestPermissionsResult(this, requestCode, permissions,
				grantResults, this);
	}

	@Override
	public void onAllGranted() {
		// Once every permission is granted, the picker opens for the slot remembered before the
		// request.
		Utility.getPictureOnActivity(this);
	}

	@Override
	public void onAllDenied() {
		gpsPermissionDenied();
	}

	@Override
	public void onSomeDenied(Object[] deniedPermissions) {
		// A partial denial is treated like a full denial; the dialog asks for camera and storage.
		gpsPermissionDenied();
	}


	private void gpsPermissionDenied() {
		DialogUtils
				.showOkDialog(VehicleConditionFinalActivity.this, getString(R.string.lbl_permissions),
						getString(R.string.alrt_gps_permission_required_camera_storage));
	}

	private boolean isValid() {
		// Both text fields are checked first, and the first empty one stops validation with a
		// toast.
		boolean isValid = !isEmpty(mDriverCommentEditText) && !isEmpty(mCustDeclarationEditText);
		if (!isValid) {
			return false;
		}
		if (mSignatureBitmap == null) {
			DialogUtils.showToast(VehicleConditionFinalActivity.this,
					getString(R.string.alrt_cust_sign_empty));
			return false;
		}

		// Only the four side photos are required; the six extra photos are optional.
		if (Utility.isImageViewEmpty(mFrontImageView)
				|| Utility.isImageViewEmpty(mBackImageView)
				|| Utility.isImageViewEmpty(mRightImageView)
				|| Utility.isImageViewEmpty(mLeftImageView)
				) {
			DialogUtils.showToast(VehicleConditionFinalActivity.this,
					getString(R.string.alrt_one_image_is_required));
			return false;
		}
		return true;
	}

	/**
	 * A null view counts as empty without a toast. Whitespace-only text also counts as empty,
	 * because of trim().
	 */
	private boolean isEmpty(TextView textView) {
		if (textView == null) {
			return true;
		} else if (textView.getText().toString().trim().length() <= 0) {
			DialogUtils.showToast(VehicleConditionFinalActivity.this,
					getString(R.string.alrt_enter_driver_comment));
			return true;
		}

		return false;
	}

	@Override
	public void onFragmentInteraction(Class fragmentClass, View view) {
		// The dialog passes the signature bitmap as the tag of its signature button; only that
		// button from SignatureDialogFragment is handled.
		if (fragmentClass == SignatureDialogFragment.class
				&& view.getId() == R.id.signature_button) {
			BitmapDrawable drawable = new BitmapDrawable((Bitmap) view.getTag());
			mCustSignTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
			mSignatureBitmap = (Bitmap) view.getTag();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult", "request code " + requestCode
				+ " result Code " + resultCode + " Data " + data);
		// Cancelled or failed results are ignored, so the slot keeps its previous picture and
		// path.
		if (resultCode == RESULT_OK) {
			try {
				// Without a remembered target view there is nowhere to put the picture, so the
				// result is dropped.
				if (mClickedView == null) {
					return;
				}
				Bitmap bitmap = null;
				String imagePath = "";
				// 101 takes the path from the URI returned in the intent; 100 takes it from the
				// URI in Constants.mCamRequestedUri. Any other code leaves bitmap null and
				// imagePath empty, and both are still applied to the view below.
				if (requestCode == 101) {
					imagePath = Utility.getRealPathFromURI(VehicleConditionFinalActivity.this,
							data.getData());
					bitmap = Utility.decodeFile(new File(imagePath));
				} else if (requestCode == 100) {
					Log.e("Clicked View", "" + mClickedView);
					imagePath = Utility.getRealPathFromURI(VehicleConditionFinalActivity.this,
							Constants.mCamRequestedUri);
					Log.e("Step 1", imagePath+"");
					bitmap = Utility.decodeFile(new File(imagePath));
					isFromImageTaken = true;
				}

				Log.e("Step 6", "Bitmap" + bitmap);
				mClickedView.setImageBitmap(bitmap);
				// The tag carries the path that saveData copies into CarImageBean.
				mClickedView.setTag(imagePath);
				// Saving right away keeps the record in step with the new picture before the
				// uploaded flag is cleared.
				saveData();

				// A new picture invalidates any earlier upload for that slot, so only the flag
				// chosen by clickedImageView is cleared.
				resetUploadedValue();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Maps the slot code stored in onClick to one flag of the record's uploaded status. Unknown
	 * codes change nothing.
	 */
	private void resetUploadedValue() {

		switch (clickedImageView) {
		case 0:
			vaVehicleConditionRequest.getUploadedStatus().setFrontUploaded(
					false);
			break;

		case 1:
			vaVehicleConditionRequest.getUploadedStatus().setBackUploaded(
					false);
			break;

		case 2:
			vaVehicleConditionRequest.getUploadedStatus().setLeftUploaded(
					false);
			break;

		case 3:
			vaVehicleConditionRequest.getUploadedStatus().setRightUploaded(
					false);
			break;

		case 4:
			vaVehicleConditionRequest.getUploadedStatus()
					.setCustomerSignatureUploaded(false);
			break;
		case 5:
			vaVehicleConditionRequest.getUploadedStatus().setImgOther1(false);
			break;
		case 6:
			vaVehicleConditionRequest.getUploadedStatus().setImgOther2(false);
			break;
		case 7:
			vaVehicleConditionRequest.getUploadedStatus().setImgOther3(false);
			break;
		case 8:
			vaVehicleConditionRequest.getUploadedStatus().setImgOther4(false);
			break;
		case 9:
			vaVehicleConditionRequest.getUploadedStatus().setImgOther5(false);
			break;
		case 10:
			vaVehicleConditionRequest.getUploadedStatus().setImgOther6(false);
			break;

		default:
			break;
		}
	}

}
