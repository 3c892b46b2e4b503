/*
 * Shows the photos stored for one case history in fixed slots and, for users whose "is_provider"
 * preference is false, lets them replace slots and save them. The slots are four vehicle sides, an
 * order photo, up to four extra photos and, unless the intent flag isRsR is set, two workshop
 * photos. A slot key links the steps: onClick sets mClickedView and currentKey, onActivityResult
 * stores the chosen local path under that key in mMapImageAndUrl, and the server load in onCreate
 * fills the same map with URLs without replacing slots already present. postImgToS3 uploads map
 * values that are not http URLs, puts each returned S3 URL back under its slot key, and posts the
 * whole set. onSaveInstanceState keeps the pending slot across recreation.
 */
package com.dalnetix.providerchina.ui.activity.driver;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.permission.MSupport;
import com.dalnetix.providerchina.s3.FileUploaderMulti;
import com.dalnetix.providerchina.s3.S3Helper;
import com.dalnetix.providerchina.s3.S3UploadingFile;
import com.dalnetix.providerchina.utils.AddImageManager;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.Constants;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.ImageLooking1Activity;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.utils.Utility;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Registered as the click listener of every photo slot; the save button uses its own listener.
 */
public class PicViewActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * Taken from the intent extra "case_history_id" and used to load and post images; the gallery
     * check and picture name use the "case_history_id" preference instead.
     */
    private String caseHistoryId;

    /**
     * The workshop views get this activity as listener only when isRsR is false.
     */
    ImageView imgFront, imgBack, imgLeft, imgRight, imgOther0, imgOther1, imgOther2, imgOther3, imgWorkshop1,
            imgWorkshop2, imgOrder;

    /**
     * Map key of the slot tapped last, one of the eleven keys set in onClick's switch;
     * onActivityResult stores the new path under it.
     */
    private String currentKey;

    /**
     * View that receives the new bitmap in onActivityResult, paired with currentKey.
     */
    private ImageView mClickedView;

    /**
     * Checked together in takePicture before the picker opens.
     */
    private String[] requiredPermission = new String[]{Manifest.permission.CAMERA, Manifest.permission
            .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The four extra slots in order, so index i shows the photo under key "other_" + i.
     */
    private ArrayList<ImageView> listImages = new ArrayList<>();
    /**
     * Slot key to either a server URL or a local file path; postImgToS3 tells them apart by the
     * "http" prefix, and a key with no entry is sent to postImage as null.
     */
    private HashMap<String, String> mMapImageAndUrl = new HashMap<>();

    /**
     * Created only when there is something to upload; closed in onError or after the post
     * succeeds.
     */
    private ProgressDialog imagesProgressDialog;
    /**
     * When true, the workshop row stays hidden, its views get no listener and server workshop URLs
     * are ignored.
     */
    private boolean isRsR = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        setupToolbar(R.drawable.back_arrow, "图片查看和补传");
        mContext = this;
        // Null if the extra is absent.
        caseHistoryId = getIntent().getStringExtra("case_history_id");

        imgOrder = findViewById(R.id.img_order);
        imgLeft = findViewById(R.id.vehicle_left_iv);
        imgRight = findViewById(R.id.vehicle_right_iv);
        imgFront = findViewById(R.id.vehicle_front_iv);
        imgBack = findViewById(R.id.vehicle_back_iv);
        // The five fixed slots, each routed to onClick.
        imgOrder.setOnClickListener(this);
        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        imgFront.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        imgOther0 = findViewById(R.id.img_other_0);
        imgOther1 = findViewById(R.id.img_other_1);
        imgOther2 = findViewById(R.id.img_other_2);
        imgOther3 = findViewById(R.id.img_other_3);

        imgWorkshop1 = findViewById(R.id.img_workshop1);
        imgWorkshop2 = findViewById(R.id.img_workshop2);
        // The workshop listeners are set further down, only when isRsR is false.
        imgOther0.setOnClickListener(this);
        imgOther1.setOnClickListener(this);
        imgOther2.setOnClickListener(this);
        imgOther3.setOnClickListener(this);

        // Order matters: the server load writes array entry i into listImages.get(i).
        listImages.add(imgOther0);
        listImages.add(imgOther1);
        listImages.add(imgOther2);
        listImages.add(imgOther3);

        // The photo slot being filled when the screen was recreated behind the camera or gallery.
        if (savedInstanceState != null) {
            // These keys are written only when a slot had been tapped, so otherwise getInt yields
            // 0 and getString yields null.
            mClickedView = findViewById(savedInstanceState.getInt("clicked_view"));
            currentKey = savedInstanceState.getString("current_key");
        }

        // Only non-providers may change photos, so only they get the save button.
        if (!PrefUtils.getSharedPrefBoolean(mContext, "is_provider")) {
            View btnSave = findViewById(R.id.txt_save);
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postImgToS3();
                }
            });
        }

        // Read before getCaseImages is called, so the callback sees the right value even if it
        // runs at once.
        isRsR = getIntent().getBooleanExtra("isRsR", false);

        // Providers see the workshop row too when isRsR is false; their clicks open the viewer
        // rather than the picker.
        if (!isRsR) {
            findViewById(R.id.lin_workshop).setVisibility(View.VISIBLE);
            findViewById(R.id.img_workshop1).setOnClickListener(this);
            findViewById(R.id.img_workshop2).setOnClickListener(this);
        }

        // Fills the map with server URLs. Slots whose value is empty get no map entry, so clicking
        // them as a provider opens nothing; a slot already picked on this screen keeps its photo.
        DriverManager.getCaseImages(mContext, caseHistoryId, new DriverManager.ICallback() {
            @Override
            public void invoke(JSONObject data) {
                // The containsKey check leaves a photo the user picked before this callback on
                // screen and in the map.
                String front = data.getString("front");
                if (!StringUtil.isEmpty(front) && !mMapImageAndUrl.containsKey("front")) {
                    mMapImageAndUrl.put("front", front);
                    Glide.with(mContext).load(front).into(imgFront);
                }

                String back = data.getString("back");
                if (!StringUtil.isEmpty(back) && !mMapImageAndUrl.containsKey("back")) {
                    mMapImageAndUrl.put("back", back);
                    Glide.with(mContext).load(back).into(imgBack);
                }

                String order = data.getString("order");
                if (!StringUtil.isEmpty(order) && !mMapImageAndUrl.containsKey("order")) {
                    mMapImageAndUrl.put("order", order);
                    Glide.with(mContext).load(order).into(imgOrder);
                }


                String left = data.getString("left");
                if (!StringUtil.isEmpty(left) && !mMapImageAndUrl.containsKey("left")) {
                    mMapImageAndUrl.put("left", left);
                    Glide.with(mContext).load(left).into(imgLeft);
                }

                String right = data.getString("right");
                if (!StringUtil.isEmpty(right) && !mMapImageAndUrl.containsKey("right")) {
                    mMapImageAndUrl.put("right", right);
                    Glide.with(mContext).load(right).into(imgRight);
                }

                // Entries past index 3 are skipped: an array of six URLs fills other_0 to other_3
                // and drops the last two.
                JSONArray dataOthers = data.getJSONArray("other");
                for (int i = 0; i < dataOthers.size(); i++) {
                    if (i <= 3 && !mMapImageAndUrl.containsKey("other_" + i)) {
                        mMapImageAndUrl.put("other_" + i, dataOthers.getString(i));
                        Glide.with(mContext).load(dataOthers.getString(i)).into(listImages.get(i));
                    }
                }

                // With isRsR set, server workshop URLs never enter the map, so the post sends null
                // for both.
                if (!isRsR) {
                    String workShop1 = data.getString("work_shop_img1");
                    if (!StringUtil.isEmpty(workShop1) && !mMapImageAndUrl.containsKey("work_shop_img1")) {
                        mMapImageAndUrl.put("work_shop_img1", workShop1);
                        Glide.with(mContext).load(workShop1).into(imgWorkshop1);
                    }

                    String workShop2 = data.getString("work_shop_img2");
                    if (!StringUtil.isEmpty(workShop2) && !mMapImageAndUrl.containsKey("work_shop_img2")) {
                        mMapImageAndUrl.put("work_shop_img2", workShop2);
                        Glide.with(mContext).load(workShop2).into(imgWorkshop2);
                    }
                }
            }
        });
    }

    /**
     * Uploads every slot that holds a local path, then sends the full slot set to the server. If
     * no slot holds a local path, nothing happens: no dialog and no post; if an upload fails,
     * nothing is posted.
     */
    private void postImgToS3() {
        final ArrayList<S3UploadingFile> files = new ArrayList<>();
        for (String key : mMapImageAndUrl.keySet()) {
            String url = mMapImageAndUrl.get(key);
            // The prefix test also matches "https", so only local paths are uploaded; an already
            // saved slot keeps its URL.
            if (!StringUtil.isEmpty(url) && !url.startsWith("http")) {
                // The server name begins with the slot key, e.g. "front" followed by a random
                // UUID; onAllUploadingCompleted relies on this prefix to put each URL back in its
                // slot.
                S3UploadingFile file = new S3UploadingFile(
                        1, url, key + UUID
                        .randomUUID().toString());
                // Points the compressed path at the file's own path, so the file stored for the
                // slot is what gets uploaded.
                file.setCompressedFilePath(file.getPath());
                files.add(file);
            }
        }
        // With no local paths, no dialog is shown and no post is made.
        if (files.size() > 0) {
            imagesProgressDialog = DialogUtils.getProgressDialog(this, "照片上传中...");
            new S3Helper(this).beginUpload(
                    files, new FileUploaderMulti() {
                        @Override
                        public void onProgressChanged(S3UploadingFile file, int successFiles, long bytesCurrent,
                                                      long bytesTotal) {

                        }

                        @Override
                        public void onStateChanged(S3UploadingFile file, int successFiles,
                                                   TransferState state) {
                            // Records the state on the list entry so onAllUploadingCompleted can
                            // check for COMPLETED.
                            files.get(files.indexOf(file)).setState(state);
                        }

                        @Override
                        public void onError(S3UploadingFile file, int successFiles, Exception exception) {
                            // The save stops: the dialog closes and the slot keeps its local photo
                            // for another try.
                            if (imagesProgressDialog != null && imagesProgressDialog.isShowing())
                                imagesProgressDialog.dismiss();
                            DialogUtils.showServerErrorToast(mContext);
                        }

                        @Override
                        public void onAllUploadingCompleted() {
                            ArrayList<String> otherUrls = new ArrayList<>();
                            // Collects only the URLs uploaded in this save; slots still holding
                            // server URLs are not in it.
                            ArrayList<String> all = new ArrayList<>();
                            for (int i = 0; i < files.size(); i++) {
                                S3UploadingFile file = files.get(i);
                                // Any entry not COMPLETED ends the method at once, so the map may
                                // already hold some new URLs while nothing is posted.
                                if (file.getState() == TransferState.COMPLETED) {
                                    all.add(file.getS3url());
                                    // Matched by prefix because the UUID follows the key: "back"
                                    // plus a UUID goes to "back", "other_2" plus a UUID goes to
                                    // "other_2".
                                    if (file.getNameOnServer().startsWith("left")) {
                                        mMapImageAndUrl.put("left", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("right")) {
                                        mMapImageAndUrl.put("right", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("front")) {
                                        mMapImageAndUrl.put("front", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("back")) {
                                        mMapImageAndUrl.put("back", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("work_shop_img1")) {
                                        mMapImageAndUrl.put("work_shop_img1", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("work_shop_img2")) {
                                        mMapImageAndUrl.put("work_shop_img2", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("other_0")) {
                                        mMapImageAndUrl.put("other_0", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("other_1")) {
                                        mMapImageAndUrl.put("other_1", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("other_2")) {
                                        mMapImageAndUrl.put("other_2", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("other_3")) {
                                        mMapImageAndUrl.put("other_3", file.getS3url());
                                    } else if (file.getNameOnServer().startsWith("order")) {
                                        mMapImageAndUrl.put("order", file.getS3url());
                                    }
                                } else {
                                    // onError has told of it; nothing is posted.
                                    return;
                                }
                            }

                            // Builds the list in slot order and skips slots with no entry: with
                            // other_0 and other_2 filled it holds two URLs, and their slot
                            // positions are not kept.
                            for (int i = 0; i < 4; i++) {
                                if (mMapImageAndUrl.containsKey("other_" + i)) {
                                    otherUrls.add(mMapImageAndUrl.get("other_" + i));
                                }
                            }

                            // Sends every slot, whether just uploaded or loaded from the server; a
                            // slot that has no entry is sent as null.
                            DriverManager.postImage(mContext, caseHistoryId, mMapImageAndUrl.get("left"),
                                    mMapImageAndUrl.get("right"),
                                    mMapImageAndUrl.get("front"),
                                    mMapImageAndUrl.get("back"),
                                    otherUrls,
                                    mMapImageAndUrl.get("work_shop_img1"),
                                    mMapImageAndUrl.get("work_shop_img2"),
                                    mMapImageAndUrl.get("order"),
                                    all,
                                    new DriverManager.ICallback() {
                                        @Override
                                        public void invoke(JSONObject object) {
                                            // The dialog is closed and the screen finished on this
                                            // callback; a failed upload closes it in onError.
                                            if (imagesProgressDialog != null && imagesProgressDialog.isShowing())
                                                try {
                                                    imagesProgressDialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            // The success toast and finish happen only here, after
                                            // the server has answered the post.
                                            Toast.makeText(mContext, "图片保存成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the slot and its view unchanged.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Stays empty for a request code other than 100 or 101.
                String path = "";
                Bitmap mBitmap = null;
                // Gallery pick: the path must be under DCIM/Camera and must contain "_" + the case
                // id preference + "_". Names built by takePicture, such as "<millis>_<id>_5_.jpg",
                // pass that test.
                if (requestCode == 101) {
                    Uri uri = data.getData();
                    path = Utility.getRealPathFromURI(PicViewActivity.this, uri);
                    if (path.indexOf("DCIM/Camera") == -1) {
                        Toast.makeText(mContext, "只能选择由示例App拍摄的照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (path.indexOf("_" + PrefUtils.getSharedPrefString(mContext,
                            "case_history_id") + "_") == -1) {
                        Toast.makeText(mContext, "选择的照片和当前的案件不匹配", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mBitmap = Utility.decodeFile(new File(path));
                } else if (requestCode == 100) {
                    // Camera shot: decodes the file behind Constants.mCamRequestedUri, then keeps
                    // the path returned by AppUtil.saveImageToGallery rather than the camera path.
                    String imagePath = Utility.getRealPathFromURI(this, Constants.mCamRequestedUri);
                    mBitmap = Utility.decodeFile(new File(imagePath));
                    path = AppUtil.saveImageToGallery(mContext, mBitmap, imagePath);
                }

                // mClickedView and currentKey come from the last onClick, which must have run
                // before this result arrives (kept if the screen was recreated meanwhile). For any
                // other request code the view gets a null bitmap and the slot gets "", which
                // postImgToS3 skips. An exception before this line leaves both unchanged.
                mClickedView.setImageBitmap(mBitmap);
                mMapImageAndUrl.put(currentKey, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes what onCreate restores, so a result arriving after recreation still finds its slot.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mClickedView != null) {
            outState.putInt("clicked_view", mClickedView.getId());
            outState.putString("current_key", currentKey);
        }
    }

    @Override
    public void onClick(View v) {
        // All registered slots are ImageViews; any other view is ignored.
        if (v instanceof ImageView) {
            mClickedView = (ImageView) v;
            // Ids not in the switch leave currentKey as it was, while mClickedView still changes.
            switch (v.getId()) {
                case R.id.vehicle_back_iv:
                    currentKey = "back";
                    break;
                case R.id.vehicle_front_iv:
                    currentKey = "front";
                    break;
                case R.id.vehicle_left_iv:
                    currentKey = "left";
                    break;
                case R.id.vehicle_right_iv:
                    currentKey = "right";
                    break;
                case R.id.img_order:
                    currentKey = "order";
                    break;
                case R.id.img_other_0:
                    currentKey = "other_0";
                    break;
                case R.id.img_other_1:
                    currentKey = "other_1";
                    break;
                case R.id.img_other_2:
                    currentKey = "other_2";
                    break;
                case R.id.img_other_3:
                    currentKey = "other_3";
                    break;
                case R.id.img_workshop1:
                    currentKey = "work_shop_img1";
                    break;
                case R.id.img_workshop2:
                    currentKey = "work_shop_img2";
                    break;
            }
            // Providers only view photos; a slot with no URL or path opens nothing.
            if (PrefUtils.getSharedPrefBoolean(mContext, "is_provider")) {
                //查看图片
                Intent intent = new Intent(mContext, ImageLooking1Activity.class);
                ArrayList<String> images = new ArrayList<>();
                String url = mMapImageAndUrl.get(currentKey);
                if (!StringUtil.isEmpty(url)) {
                    images.add(url);
                    // The viewer gets its image list through the static
                    // AddImageManager.currentListImage, not through the intent; it holds one
                    // image, shown at index 0 with deletion turned off.
                    AddImageManager.currentListImage = images;
                    intent.putExtra("canNotDelete", true);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
            } else {
                //司机可以修改图片
                takePicture();
            }
        }
    }


    /**
     * Opens the picker only when MSupport's permission check passes for the camera and storage
     * permissions, passing request code 1000; the result comes back through onActivityResult.
     */
    private void takePicture() {
        if (MSupport.checkPermissionWithRationale(this, null, requiredPermission, 1000)) {
            // The two labels passed to the picker.
            CharSequence[] items = new CharSequence[2];
            items[0] = "从相册选择";
            items[1] = "取消";
            // The case id preference is placed between underscores so the gallery check in
            // onActivityResult can match it later.
            String name = System.currentTimeMillis() + "_" + PrefUtils.getSharedPrefString(mContext,
                    "case_history_id") + "_5_.jpg";
            Utility.getPictureOnActivity(PicViewActivity.this, items, name);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission answers are handed to MSupport along with this activity.
        MSupport.onRequestPermissionsResult(this, requestCode, permissions, grantResults, PicViewActivity.this);
    }
}
