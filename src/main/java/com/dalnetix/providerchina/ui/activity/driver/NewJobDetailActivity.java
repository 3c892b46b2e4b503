/*
 * Shows one rescue job to a driver and walks it through its workflow, one status at a time, until
 * the job is refused, loaded, completed or delivered to a workshop. getData loads the job details,
 * updateJobDetails fills the screen, and getLatsetStatus asks DriverManager for the server status.
 * That status sets currentStatus, the accept button's label and which photo panels are visible.
 * Each tap on the accept button runs postiveClicked with that status; it calls a DriverManager
 * step and then asks for the status again, so the screen moves on only after the server agrees.
 * Photo paths live in static lists on AddImageManager and are saved as comma-joined strings in
 * preferences under "P", "P1" and "P2" plus the case id, for the scene, workshop and order photos.
 * onCreate reads them back, and onResume and onActivityResult write them again. Camera results
 * come back through onActivityResult, get a watermark and go to the order image, the workshop grid
 * or the scene grid.
 */
package com.dalnetix.providerchina.ui.activity.driver;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.base.ProviderApp;
import com.dalnetix.providerchina.beans.Latlng;
import com.dalnetix.providerchina.beans.general.CarImageBean;
import com.dalnetix.providerchina.beans.general.Response;
import com.dalnetix.providerchina.beans.response.JobDetails;
import com.dalnetix.providerchina.permission.MSupport;
import com.dalnetix.providerchina.ui.activity.RSRCompleteDialog;
import com.dalnetix.providerchina.ui.activity.ShowExtraExpenseDialog;
import com.dalnetix.providerchina.utils.AddImageManager;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.Constants;
import com.dalnetix.providerchina.utils.CoordinatesConvertUtil;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.ImageLooking1Activity;
import com.dalnetix.providerchina.utils.ImageWaterMaskUtil;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.utils.Utility;
import com.dalnetix.providerchina.webservices.ResponseCallback;
import com.dalnetix.providerchina.webservices.RestHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class NewJobDetailActivity extends BaseActivity {
    /**
     * txtRefuse's tag holds the number that nagtiveClicked is given; getLatsetStatus sets it to
     * "0" for an open offer.
     */
    private TextView mTxtAccidentPlace, mTxtWorkShopPlace, txtRefuse, txtAccept;
    /**
     * Null until getData's response arrives; onResume uses null to skip the status query while the
     * details are still loading.
     */
    private JobDetails jobDetails;
    /**
     * Scene-photo grid, bound to img_grid_view in onCreate; its paths are read back from the
     * static AddImageManager.mListImgs whenever they are saved.
     */
    private AddImageManager mAddImageManager;
    /**
     * Scene-photo panel, shown from status 2 onward.
     */
    private View viewPicForAccidentPlace;
    /**
     * Workshop-photo panel, shown only at status 3; onResume and onActivityResult use its
     * visibility to choose which list to save.
     */
    private View viewPicForWorkShop;
    private View viewSign;

    private Context mContext;
    /**
     * True only between a tap on the order image and the camera result; onActivityResult reads it
     * to send the photo to imgOrder and clears it on every path.
     */
    private boolean isClickedImageOrder = false;
    /**
     * Its tag is "0" when there is no order photo and the saved file path otherwise; the tap
     * handler and the status 2 and 3 checks read this tag.
     */
    private ImageView imgOrder;
    /**
     * Null until the first showProgress call, which creates it.
     */
    private ProgressDialog mProgressDialog;
    private ScrollView scrollView;


    /**
     * Null until status 3 is reached, through getLatsetStatus or carLoaded; a new instance is
     * built each time that happens.
     */
    private AddImageManager mAddImageManagerWorkshop;
    /**
     * Built on the first refuse tap and reused after that.
     */
    private DriverRefuseCaseDialog mDriverRefuseCaseDialog;

    /**
     * Read from the "case_history_id" preference in onCreate. It is the suffix of every photo
     * preference key here and part of each photo file name.
     */
    private String case_h_id;
    /**
     * Checked before the camera opens for the order photo.
     */
    private String[] requiredPermission = {
            //相机权限
            Manifest.permission.CAMERA,
            //读写权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_job_detail);

        setupToolbar(R.drawable.back_arrow, "案件详情");
        // These lists are static, so without clearing they would still hold the photos of the case
        // viewed before this one.
        AddImageManager.mListImgs.clear();
        AddImageManager.mListImgsWorkshop.clear();
        AddImageManager.mListImgsOrder.clear();
        mTxtAccidentPlace = findViewById(R.id.txt_accident_place);
        mTxtWorkShopPlace = findViewById(R.id.txt_wrokshop_place);
        txtRefuse = findViewById(R.id.job_reject_btn);
        txtAccept = findViewById(R.id.job_accept_btn);
        viewPicForAccidentPlace = findViewById(R.id.view_accidentPlace);
        viewPicForWorkShop = findViewById(R.id.view_workshop);
        viewSign = findViewById(R.id.view_sign);
        imgOrder = findViewById(R.id.img_order);
        mContext = this;
        // The 12 is passed through as given to AddImageManager.
        mAddImageManager = new AddImageManager(this, 12);
        mAddImageManager.bind(findViewById(R.id.img_grid_view));
        scrollView = findViewById(R.id.scrollView);

        // Must be read before getData and before the photo keys below are built from it.
        case_h_id = PrefUtils.getSharedPrefString(this, "case_history_id");

        // Asynchronous: the details and the first status arrive later, in the response callback.
        getData();


        imgOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag of "0" means no order photo yet, so a tap takes one. If the permission
                // check with request code 1000 doesn't pass, this tap does nothing.
                if (imgOrder.getTag().equals("0")) {
                    if (MSupport.checkPermissionWithRationale(NewJobDetailActivity.this, null, requiredPermission, 1000)) {
                        CharSequence[] items = {"拍照", "取消"};
                        // The name follows the same "_case_type_.jpg" pattern that
                        // isPositiveBtnEnable matches, with type 3. For example, time 5000 and
                        // case 123 give "5000_123_3_.jpg".
                        String path = System.currentTimeMillis() + "_" + PrefUtils.getSharedPrefString(mContext, "case_history_id") + "_3_.jpg";
                        // Set before the camera opens so the result is routed to imgOrder and not
                        // to a grid.
                        isClickedImageOrder = true;
                        Utility.getPictureOnActivity(NewJobDetailActivity.this, items, path);
                    }
                } else {
                    // A photo exists, so the tag is its path. Both static lists are replaced with
                    // a one-item list so the viewer opens that image at index 0.
                    Intent intent = new Intent(NewJobDetailActivity.this, ImageLooking1Activity.class);
                    ArrayList<String> listImages = new ArrayList<>();
                    listImages.add(imgOrder.getTag().toString());
                    AddImageManager.mListImgsOrder = listImages;
                    AddImageManager.currentListImage = listImages;
                    intent.putExtra("canNotDelete", false);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }

            }
        });
        // Restores the comma-joined scene paths. The saved string ends with a comma, and
        // String.split drops the trailing empty entry, so "a.jpg,b.jpg," gives exactly two paths.
        String pic = PrefUtils.getSharedPrefString(mContext, "P" + case_h_id);
        if (!StringUtil.isEmpty(pic)) {
            for (String calcPicture1 : pic.split(",")) {
                AddImageManager.mListImgs.add(calcPicture1);
            }
        }
        // Only the scene grid is refreshed here. The workshop manager doesn't exist yet, and
        // imgOrder is drawn by onResume, which runs after onCreate.
        mAddImageManager.refresh(false);


        // Workshop paths are restored into the list now but stay hidden until a status 3 response
        // builds the workshop grid.
        String pic1 = PrefUtils.getSharedPrefString(mContext, "P1" + case_h_id);
        if (!StringUtil.isEmpty(pic1)) {
            for (String calcPicture : pic1.split(",")) {
                AddImageManager.mListImgsWorkshop.add(calcPicture);
            }
        }

        // onResume shows and saves only the first of these paths.
        String pic2 = PrefUtils.getSharedPrefString(mContext, "P2" + case_h_id);
        if (!StringUtil.isEmpty(pic2)) {
            for (String calcPicture2 : pic2.split(",")) {
                AddImageManager.mListImgsOrder.add(calcPicture2);
            }
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Scene photos are saved only while the workshop panel is hidden. Once status 3 locks the
        // scene grid, the "P" entry is no longer rewritten here.
        if (viewPicForAccidentPlace.getVisibility() == View.VISIBLE && viewPicForWorkShop.getVisibility() != View.VISIBLE) {
            mAddImageManager.refresh(false);
            // Each path is followed by a comma, so [a.jpg, b.jpg] is saved as "a.jpg,b.jpg,",
            // which the split in onCreate reads back.
            StringBuilder picjoin = new StringBuilder();
            for (String calcPicture : AddImageManager.mListImgs) {
                picjoin.append(calcPicture + ",");
            }
            PrefUtils.setSharedPrefStringData(mContext, "P" + case_h_id, picjoin.toString());
        }

        // The workshop panel is made visible only in the status 3 branch, which builds
        // mAddImageManagerWorkshop right after, so the manager exists here.
        if (viewPicForWorkShop.getVisibility() == View.VISIBLE) {
            mAddImageManagerWorkshop.refresh(true);
            StringBuilder picjoin1 = new StringBuilder();
            for (String calcPicture : AddImageManager.mListImgsWorkshop) {
                picjoin1.append(calcPicture + ",");
            }
            PrefUtils.setSharedPrefStringData(mContext, "P1" + case_h_id, picjoin1.toString());
        }

        // Only the first order path is used. inSampleSize 4 decodes at a quarter of the width and
        // height. "P2" is then rewritten to hold that single path with no trailing comma.
        if (AddImageManager.mListImgsOrder != null && AddImageManager.mListImgsOrder.size() != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            imgOrder.setImageBitmap(BitmapFactory.decodeFile(AddImageManager.mListImgsOrder.get(0), options));
            imgOrder.setTag(AddImageManager.mListImgsOrder.get(0));
            PrefUtils.setSharedPrefStringData(mContext, "P2" + case_h_id, AddImageManager.mListImgsOrder.get(0));
        } else {
            // With no order photo, the placeholder is shown and the tag goes back to "0", which
            // blocks the status 2 (RSR) and status 3 steps.
            imgOrder.setImageDrawable(getResources().getDrawable(R.drawable.add_image));
            imgOrder.setTag("0");

            PrefUtils.setSharedPrefStringData(mContext, "P2" + case_h_id, "");
        }

        // Skipped on the first resume, because jobDetails is still null; later resumes, such as
        // the return from the camera, fetch the status again.
        if (jobDetails != null) {
            getLatsetStatus();
        }
    }


    /**
     * Fetches the case status and rebuilds the controls for it. It saves the status in the
     * "status_id" preference and in currentStatus, which the accept button hands to
     * postiveClicked. A status that matches none of the branches leaves the labels as they were.
     */
    private void getLatsetStatus() {


        DriverManager.getLatestStatus(mContext, case_h_id, new DriverManager.ICallback_String() {
            @Override
            public void invoke(String status) {

                // Each status response ends the progress shown by the step that triggered it.
                if (!NewJobDetailActivity.this.isFinishing()) {
                    mProgressDialog.hide();
                }
                PrefUtils.setSharedPrefStringData(mContext, "status_id", status);

                // The cancel row is hidden by default and shown again only for an open offer (14).
                findViewById(R.id.lin_cancel).setVisibility(View.GONE);
                // This is the only place that sets currentStatus. A non-numeric status makes
                // parseInt throw before any label changes.
                currentStatus = Integer.parseInt(status);
                if (status.equals("14")) {
                    txtAccept.setText("接单");//同意
                    findViewById(R.id.lin_cancel).setVisibility(View.VISIBLE);
                    txtRefuse.setText("拒绝");
                    // This tag becomes the argument of nagtiveClicked when the refuse button is
                    // tapped.
                    txtRefuse.setTag("0");
                } else if (status.equals("100")) {

                    txtAccept.setText("出发");//发起

                } else if (status.equals("31")) {

                    txtAccept.setText("到达故障地");//到达救援地点

                } else if (status.equals("2")) {

                    viewPicForAccidentPlace.setVisibility(View.VISIBLE);
                    // RSR jobs finish at this stage with scene photos, a signature and completion.
                    // Other service types go on to loading the car.
                    if (jobDetails.getServiceType().equals("RSR")) {
                        ((TextView) findViewById(R.id.txt_pic_title)).setText("现场照片");
                        viewSign.setVisibility(View.VISIBLE);
                        txtAccept.setText("工作完成");
                        scrollToBottom();
                    } else {
                        txtAccept.setText("车辆已装车");
                    }
                } else if (status.equals("3")) {

                    // At status 3 the scene grid loses its add button, so scene photos are fixed,
                    // and a fresh workshop grid is bound next to it.
                    mAddImageManager.removeAddBtn();
                    viewPicForWorkShop.setVisibility(View.VISIBLE);
                    viewPicForAccidentPlace.setVisibility(View.VISIBLE);
                    viewSign.setVisibility(View.VISIBLE);
                    txtAccept.setText("到达修理厂");
                    mAddImageManagerWorkshop = new AddImageManager(NewJobDetailActivity.this, 4);
                    mAddImageManagerWorkshop.bind(findViewById(R.id.img_grid_viewWorkShop));
                    scrollToBottom();
                } else if (status.equals("-100")) {
                    // The server reports another case in progress, so this case's accept button is
                    // removed.
                    txtAccept.setVisibility(View.GONE);
                    Toast.makeText(mContext, "已有别的案件正在工作中，无法操作该案件，请完成正在工作中的案件", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Runs the step for the status last reported by getLatsetStatus. Each network branch shows
     * progress first and asks for the status again on success, so the label only moves on once the
     * server has changed state. A status of 0, the value before the first fetch, matches no
     * branch.
     */
    private void postiveClicked(int status) {
        if (status == 14) {//接单
            showProgress();
            DriverManager.callAcceptOrRejectJobApi(mContext, "2", "-1", new DriverManager.ICallbackStatus() {
                @Override
                public void callback() {
                    // Tells the home that opened this offer (request 103) that it was accepted.
                    setResult(RESULT_OK);
                    getLatsetStatus();
                    findViewById(R.id.lin_cancel).setVisibility(View.GONE);
                }
            });
        } else if (status == 100) {//出发
            showProgress();
            // Starting the trip replaces both static photo lists with empty ones, so the job
            // begins with no scene or workshop photos in memory.
            AddImageManager.mListImgs = new ArrayList<>();
            AddImageManager.mListImgsWorkshop = new ArrayList<>();
            DriverManager.setWorkingCase(mContext, case_h_id, new DriverManager.ICallback() {
                @Override
                public void invoke(JSONObject jsonObject) {
                    getLatsetStatus();
                }
            });

        } else if (status == 31) {//到达救援地点
            showProgress();
            // For RSR, showDistanceDialog("-1") only sends the distance request; it returns before
            // any dialog is shown.
            DriverManager.callUpdateStatusApi(mContext, "2", new DriverManager.ICallbackStatus() {
                @Override
                public void callback() {

                    if (jobDetails.getServiceType().equals("RSR")) {
                        showDistanceDialog("-1");
                        getLatsetStatus();
                    } else {
                        getLatsetStatus();
                    }
                }
            });

        } else if (status == 2) {//车辆已装车

            // Type 1 means a scene photo file for this case must exist on disk. RSR also needs an
            // order photo, because completion uploads it.
            if (isPositiveBtnEnable(1)) {
                if (jobDetails.getServiceType().equals("RSR")) {
                    if ("0".equals(imgOrder.getTag().toString())) {
                        Toast.makeText(mContext, "请上传工单照片", Toast.LENGTH_SHORT).show();
                        scrollToBottom();
                        return;
                    }
                    rsrComplete();
                } else {
                    showProgress();
                    carLoaded();
                }
            } else {
                Toast.makeText(mContext, "请先拍一些车辆的照片", Toast.LENGTH_SHORT).show();
            }
        } else if (status == 3) {//到达修理厂


            // Arrival needs a workshop photo file of type 2 on disk and an order photo in
            // imgOrder.
            if (isPositiveBtnEnable(2)) {
                if ("0".equals(imgOrder.getTag().toString())) {
                    Toast.makeText(mContext, "请上传工单照片", Toast.LENGTH_SHORT).show();
                    scrollToBottom();
                    return;
                }
                showProgress();
                // Written by onActivityResult as "lng#lat#address" when a status 3 photo is taken
                // with a fresh location. If it is empty, the later showDistanceDialog call
                // finishes the activity.
                final String shotLoc = PrefUtils.getSharedPrefString(mContext, case_h_id + "_loc");
                // Uploads the workshop list and the order image path. The callback's four workshop
                // URLs and the order URL are passed unchanged to arriveAtWorkShop.
                DriverManager.uploadWrokShopImgToS3(mContext, AddImageManager.mListImgsWorkshop, imgOrder.getTag().toString(), new DriverManager.ICallback_WorkShopS3Bucket() {
                    @Override
                    public void invoke(String UrlPhotoWorkshop1, String UrlPhotoWorkshop2, String UrlPhotoWorkshop3, String UrlPhotoWorkshop4, String UrlPhotoWorkshopOrder) {
                        DriverManager.arriveAtWorkShop(mContext, UrlPhotoWorkshop1, UrlPhotoWorkshop2, UrlPhotoWorkshop3, UrlPhotoWorkshop4, UrlPhotoWorkshopOrder, txtAccept, shotLoc, new DriverManager.ICallback() {
                            @Override
                            public void invoke(JSONObject jsonObject) {
                                setResult(RESULT_CANCELED);
                                // The saved location becomes the towing end point shown in the
                                // distance check.
                                showDistanceDialog(shotLoc);
                            }
                        });
                    }
                });

            } else {

                Toast.makeText(mContext, "请先拍一些修理厂的照片", Toast.LENGTH_SHORT).show();
                scrollToBottom();
            }
        }
    }

    /**
     * Uploads the scene photos with no order image (""), then reports the car as loaded with
     * status "3".
     */
    private void carLoaded() {
        DriverManager.uploadImgToS3(mContext, AddImageManager.mListImgs, "", new DriverManager.ICallback_S3Bucket() {
            @Override
            public void invoke(final CarImageBean carImageBean) {
                DriverManager.vehicleLoaded(mContext, "3", carImageBean, txtAccept, new DriverManager.ICallbackStatus() {
                    @Override
                    public void callback() {

                        // Builds the workshop grid here as well, since the next status will show
                        // its panel.
                        mAddImageManagerWorkshop = new AddImageManager(NewJobDetailActivity.this, 4);
                        mAddImageManagerWorkshop.bind(findViewById(R.id.img_grid_viewWorkShop));
                        getLatsetStatus();
                        // Emptied after binding so leftover workshop paths aren't shown on the new
                        // grid.
                        AddImageManager.mListImgsWorkshop.clear();
                        mAddImageManagerWorkshop.refresh(true);
                        // Scene photos are fixed once the car is loaded.
                        mAddImageManager.removeAddBtn();
                    }
                });
            }
        });
    }


    /**
     * The completion dialog picks the status that vehicleLoaded sends, instead of the fixed "3"
     * used for towing. The upload includes the order photo path from imgOrder's tag.
     */
    private void rsrComplete() {

        RSRCompleteDialog dialog = new RSRCompleteDialog(mContext, new RSRCompleteDialog.ISubmitCallback() {
            @Override
            public void invoke(final String status) {
                showProgress();
                DriverManager.uploadImgToS3(mContext, AddImageManager.mListImgs, imgOrder.getTag().toString(), new DriverManager.ICallback_S3Bucket() {
                    @Override
                    public void invoke(final CarImageBean carImageBean) {
                        DriverManager.vehicleLoaded(mContext, status, carImageBean, txtAccept, new DriverManager.ICallbackStatus() {
                            @Override
                            public void callback() {
                                // A finished job is no longer one the home should turn YELLOW.
                                setResult(RESULT_CANCELED);
                                // Scene and order paths for this case are cleared once it is
                                // complete. "P1" is left alone because RSR jobs never show the
                                // workshop grid.
                                PrefUtils.setSharedPrefStringData(mContext, "P" + case_h_id, "");
                                PrefUtils.setSharedPrefStringData(mContext, "P2" + case_h_id, "");


                                // The extra-expense dialog is skipped if the activity is already
                                // closing.
                                if (!isFinishing()) {
                                    ShowExtraExpenseDialog showExtraExpenseDialog = new ShowExtraExpenseDialog(mContext);
                                    showExtraExpenseDialog.show();
                                }
                            }
                        });
                    }
                });
            }
        });
        dialog.show();

    }


    // dest is "lng#lat#address", or "-1" when only the distance request is needed
    private void showDistanceDialog(final String dest) {

        // Example: "116.40000#39.90000#Main Rd" gives loc "116.40000,39.90000" and address "Main
        // Rd".
        String loc = "";
        final String address;
        if (dest.equals("-1")) {
            loc = "";
            address = "";
        } else {
            if (StringUtil.isEmpty(dest)) {
                // With no saved location there is nothing to confirm, so the screen closes without
                // a distance request.
                finish();
                return;
            }
            String array[] = dest.split("#");
            // An address that contains "#" splits into more than three parts and also closes the
            // screen.
            if (array.length == 3) {
                loc = array[0] + "," + array[1];
                address = array[2];
            } else {
                finish();
                return;
            }
        }

        // For "-1", loc is empty and the request is only sent.
        DriverManager.getDistance(mContext, case_h_id, loc, new DriverManager.ICallback_String() {
            @Override
            public void invoke(final String response) {
                if (dest.equals("-1")) {
                    return;
                }


                // The progress hide and the dialog are run through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!NewJobDetailActivity.this.isFinishing()) {
                            mProgressDialog.hide();
                        }
                        // The response is parsed with fastjson, and only vehicle_towing_distance
                        // is read from it.
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String vehicle_towing_distance = jsonObject.getString("vehicle_towing_distance");
                        showDialog("", vehicle_towing_distance, "", address);
                    }
                });
            }
        });


    }


    /**
     * Only towingDistance and address go into the message, which stays empty when towingDistance
     * is empty. The dialog can't be cancelled, so the driver has to choose a button, and both
     * buttons end with the extra-expense dialog.
     */
    void showDialog(String dis_Team2Work_ori, String towingDistance, String dist_workStation2A, String address) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("行驶距离确认");
        String message = "";
        if (!StringUtil.isEmpty(towingDistance)) {
            message = "拖车距离: " + towingDistance + "\n";
            message += "拖车终点: " + address;
        }

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("有异议", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dispute is reported first, and the dialogs change only after the server
                // replies.
                DriverManager.distanceNotTrue(mContext, case_h_id, new DriverManager.ICallback_String() {
                    @Override
                    public void invoke(final String s) {


                        NewJobDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ShowExtraExpenseDialog showExtraExpenseDialog = new ShowExtraExpenseDialog(mContext);
                                showExtraExpenseDialog.show();
                            }
                        });

                    }
                });

            }
        });
        builder.setNegativeButton("距离正确", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ShowExtraExpenseDialog showExtraExpenseDialog = new ShowExtraExpenseDialog(mContext);
                showExtraExpenseDialog.show();
            }
        });
        builder.show();
    }

    /**
     * Fills the labels from jobDetails and wires up the tap handlers. It also saves a
     * "serviceType" preference: "1" for Tow(FBT), "2" for other towing and "3" for RSR.
     */
    private void updateJobDetails() {
        if (jobDetails == null)
            return;

        if (!jobDetails.getServiceType().equals("RSR")) {
            mTxtWorkShopPlace.setText("目的地：" + jobDetails.getDealer_address());
            mTxtWorkShopPlace.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            mTxtWorkShopPlace.getPaint().setAntiAlias(true);//抗锯齿
            mTxtWorkShopPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation needs the app checked by BaiduNavManager.isInstalled; without it,
                    // only a toast is shown.
                    if (!BaiduNavManager.isInstalled()) {

                        Toast.makeText(mContext, "您当前手机没有安装百度地图App,请安装百度地图App进行导航", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    BaiduNavManager.invokeNavi(mContext, "", "示例出行", v.getTag().toString());

                }
            });

            // The tag holds "lat,lon" and is passed as the last argument of invokeNavi.
            mTxtWorkShopPlace.setTag(jobDetails.getWorkstationLat() + "," + jobDetails.getWorkstationLon());

            String temp = "";
            // A rescue mode of "1" or "0" adds a label; an empty or other value adds nothing.
            if (!StringUtil.isEmpty(jobDetails.getRescue_mode())) {
                if (jobDetails.getRescue_mode().equals("1")) {
                    temp = "(事故车)";
                } else if (jobDetails.getRescue_mode().equals("0")) {
                    temp = "(非事故车)";
                }
            }
            ((TextView) findViewById(R.id.txt_rules)).setText("免拖规则：" + jobDetails.getFree_drag_rule() + temp);
            // Optional rows are only made visible when they have text; otherwise they keep their
            // layout state.
            if (!StringUtil.isEmpty(jobDetails.getCharges())) {
                TextView txt_fees = findViewById(R.id.txt_fees);
                txt_fees.setVisibility(View.VISIBLE);
                txt_fees.setText("收费标准：" + jobDetails.getCharges());
            }
            if (jobDetails.getServiceType().equals("Tow(FBT)")) {
                ((TextView) findViewById(R.id.txt_service_type)).setText("服务类型：平板拖车");
                PrefUtils.setSharedPrefStringData(mContext, "serviceType", "1");
            } else {
                ((TextView) findViewById(R.id.txt_service_type)).setText("服务类型：拖车");
                PrefUtils.setSharedPrefStringData(mContext, "serviceType", "2");
            }

        } else {
            findViewById(R.id.txt_rules).setVisibility(View.GONE);
            mTxtWorkShopPlace.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_service_type)).setText("服务类型：路修");
            PrefUtils.setSharedPrefStringData(mContext, "serviceType", "3");
        }

        ((TextView) findViewById(R.id.txt_car)).setText("车型：" + jobDetails.getCarMake() + "/" + jobDetails.getCarModel());

        if (!StringUtil.isEmpty(jobDetails.getCustomer_card_type())) {
            TextView txt_card_type = findViewById(R.id.txt_card_type);
            txt_card_type.setVisibility(View.VISIBLE);
            txt_card_type.setText("卡种：" + jobDetails.getCustomer_card_type());
        }
        if (!StringUtil.isEmpty(jobDetails.getCustomer_card_no())) {
            TextView txtCardNo = findViewById(R.id.txt_card_no);
            txtCardNo.setVisibility(View.VISIBLE);
            txtCardNo.setText("卡号后四位：" + jobDetails.getCustomer_card_no());
        }


        TextView txtPhone = findViewById(R.id.txt_phone);
        ((TextView) findViewById(R.id.txt_contract)).setText("合同：" + jobDetails.getEx_contract_name());
        ((TextView) findViewById(R.id.txt_name)).setText("姓名：" + jobDetails.getCustomerName());
        txtPhone.setText("电话：" + jobDetails.getCustomerPhone());
        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.dialNumber(mContext, jobDetails.getCustomerPhone());
            }
        });
        mTxtAccidentPlace.setText("救援地：" + jobDetails.getDestination());

        // Same "lat,lon" tag scheme as the destination, here using the customer's position.
        mTxtAccidentPlace.setTag(jobDetails.getCustomerLat() + "," + jobDetails.getCustomerLon());
        mTxtAccidentPlace.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mTxtAccidentPlace.getPaint().setAntiAlias(true);//抗锯齿
        mTxtAccidentPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaiduNavManager.isInstalled()) {

                    Toast.makeText(mContext, "您当前手机没有安装百度地图App,请安装百度地图App进行导航", Toast.LENGTH_SHORT).show();
                    return;
                }


                BaiduNavManager.invokeNavi(mContext, "", "示例出行", v.getTag().toString());

            }
        });

        ((TextView) findViewById(R.id.txt_case)).setText("案件服务号：" + jobDetails.getCase_history_id());
        ((TextView) findViewById(R.id.txt_plate_no)).setText("车牌号：" + jobDetails.getCarRegisterationNumber());

        // The equipment name is appended in brackets only when it is present.
        if (StringUtil.isEmpty(jobDetails.getEquipment_name_zh())) {
            ((TextView) findViewById(R.id.txt_desc)).setText("问题描述：" + jobDetails.getProblem_description());
        } else {
            ((TextView) findViewById(R.id.txt_desc)).setText("问题描述：" + jobDetails.getProblem_description() + "" + "   （" + jobDetails.getEquipment_name_zh() + "）");
        }
        txtRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseInt reads the tag that getLatsetStatus set.
                nagtiveClicked(Integer.parseInt(v.getTag().toString()));
            }
        });

        txtAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentStatus is read at tap time, so the action always follows the last status
                // fetched.
                postiveClicked(currentStatus);
            }
        });
    }


    private void nagtiveClicked(int currentStatus) {
        // Refusing sends action "3" with the reason chosen in the dialog. On success the job
        // preferences are cleared and the screen closes.
        if (mDriverRefuseCaseDialog == null)
            mDriverRefuseCaseDialog = new DriverRefuseCaseDialog(mContext, new DriverRefuseCaseDialog.ISubmitCallback() {
                @Override
                public void invoke(String status) {
                    showProgress();
                    DriverManager.callAcceptOrRejectJobApi(mContext, "3", status, new DriverManager.ICallbackStatus() {
                        @Override
                        public void callback() {
                            // A refused job is forgotten and leaves this screen.
                            PrefUtils.markJobCompleteAndClareOldJobPreference(mContext);
                            finish();
                        }
                    });

                }
            });
        mDriverRefuseCaseDialog.showDialog();
    }

    /**
     * Stays 0 until the first status response arrives.
     */
    private int currentStatus = 0;

    // true if a photo of the given type has been taken for this case
    private boolean isPositiveBtnEnable(int type) {

        // Looks for photos in ROOT_DIR/DCIM/Camera. Example: case "123", type 1 matches any file
        // ending "_123_1_.jpg".
        File cameraDir = new File(Constants.ROOT_DIR + "/" + Environment.DIRECTORY_DCIM + "/Camera");
        // A missing folder, or a null listFiles result from an unreadable directory, counts as no
        // photos.
        if (!cameraDir.exists())
            return false;
        File files[] = cameraDir.listFiles();
        if (files == null)
            return false;
        for (int i = 0; i < files.length; i++) {

            final File file = files[i];
            // Subfolders are skipped. The match is on the end of the full path, so the timestamp
            // before the case id can be anything.
            if (!file.isDirectory()
                    && file.getAbsolutePath().endsWith("_" + case_h_id + "_" + type + "_.jpg"))
                return true;
        }
        return false;
    }


    /**
     * The first call builds the dialog through DialogUtils.getProgressDialog; later calls show
     * that same instance again after the hide() calls elsewhere.
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = DialogUtils.getProgressDialog(mContext, "工作中...");
        } else {
            mProgressDialog.show();
        }
    }

    /**
     * Loads the job with the driver id, case id and case history id, each passed through
     * Utility.encryptSingleStringIfNeeded. updateJobDetails runs before getLatsetStatus because
     * the status branches read jobDetails.getServiceType.
     */
    private void getData() {
        showProgress();
        RestHelper.getInstance().getJobDetails(Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(mContext, "driver_id")),
                Utility.encryptSingleStringIfNeeded(PrefUtils.getSharedPrefString(this, "case_id")), Utility.encryptSingleStringIfNeeded(case_h_id),
                new ResponseCallback<Response<JobDetails>>(mContext, "/new_job_explain/{driver_id}/{case_id}/{case_history_id}", null, null) {
                    @Override
                    public void onResponse(Response<JobDetails> response, String serviceName) {
                        if (!NewJobDetailActivity.this.isFinishing()) {
                            mProgressDialog.hide();
                        }
                        // A null or empty result only shows a server error, leaving jobDetails
                        // null so onResume won't ask for the status.
                        if (response != null && response.getResult() != null && response.getResult().size() != 0) {
                            jobDetails = response.getResult().get(0);
                            updateJobDetails();
                            getLatsetStatus();
                        } else {
                            DialogUtils.showServerErrorToast(mContext);
                        }
                    }

                    @Override
                    public void onFalseStatus(Response<JobDetails> response, String serviceName) {
                        if (!NewJobDetailActivity.this.isFinishing()) {
                            mProgressDialog.hide();
                        }
                        // After hiding progress, the rest of the handling is left to the base
                        // callback.
                        super.onFalseStatus(response, serviceName);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is treated as a camera photo whose file sits at
        // Constants.mCamRequestedUri. A failure while reading it is caught, and the photo is
        // dropped.
        if (resultCode == RESULT_OK) {
            try {
                String posString = "";
                // Only workshop photos at status 3 get a location; "-1" marks a status 3 photo
                // taken without a fresh location.
                if (currentStatus == 3 && !isClickedImageOrder) {
                    posString = "-1";
                    // A location counts as fresh for 5 minutes, or 300000 ms.
                    if (ProviderApp.getInstance().mLatestLocation != null && System.currentTimeMillis() - ProviderApp.getInstance().mLatestLocationTime < 5 * 60 * 1000) {
                        Latlng latlng = new Latlng();

                        latlng.lng = (ProviderApp.getInstance().mLatestLocation).getLongitude();
                        latlng.lat = (ProviderApp.getInstance().mLatestLocation).getLatitude();
                        latlng = CoordinatesConvertUtil.convertGdToBaidu(latlng);
                        posString = ProviderApp.getInstance().mLatestLocation.getAddress().trim();
                        // Saved as "lng#lat#address", the format showDistanceDialog splits on "#".
                        PrefUtils.setSharedPrefStringData(mContext, case_h_id + "_loc", latlng.lng + "#" + latlng.lat + "#" + posString);

                        // df5 gives five decimals, so 116.4 is sent as "116.40000". The reply is
                        // ignored.
                        DriverManager.postRealDest(mContext, case_h_id, df5.format(latlng.lng), df5.format(latlng.lat), posString, new DriverManager.ICallback_String() {
                            @Override
                            public void invoke(final String s) {

                            }
                        });
                    }
                }

                String filePath = Utility.getRealPathFromURI(this, Constants.mCamRequestedUri);


                File file = new File(filePath);
                Bitmap scaledBitmap = Utility.decodeFile(file);
                // The watermark text is the address, "-1", or "" for photos outside the workshop
                // stage.
                scaledBitmap = ImageWaterMaskUtil.setWaterMask(this, scaledBitmap, posString);

                String fileName = AppUtil.saveImageToGallery(this, scaledBitmap, filePath);
                // Order photos update imgOrder and the "P2" list, but onResume will then show and
                // keep only the first saved entry.
                if (isClickedImageOrder) {
                    imgOrder.setImageBitmap(scaledBitmap);
                    imgOrder.setTag(fileName);
                    isClickedImageOrder = false;
                    AddImageManager.mListImgsOrder.add(fileName);

                    if (AddImageManager.mListImgsOrder != null && AddImageManager.mListImgsOrder.size() > 0) {

                        StringBuilder picjoin2 = new StringBuilder();
                        for (String calcPicture : AddImageManager.mListImgsOrder) {
                            picjoin2.append(calcPicture + ",");
                        }
                        PrefUtils.setSharedPrefStringData(mContext, "P2" + case_h_id, picjoin2.toString());
                    }

                } else {
                    // At status 3 a grid photo goes to the workshop list and "P1"; otherwise it
                    // goes to the scene list and "P".
                    if (currentStatus == 3) {
                        mAddImageManagerWorkshop.addImage(fileName, true);
                        StringBuilder picjoin = new StringBuilder();
                        for (String calcPicture : AddImageManager.mListImgsWorkshop) {
                            picjoin.append(calcPicture + ",");
                        }
                        PrefUtils.setSharedPrefStringData(mContext, "P1" + case_h_id, picjoin.toString());

                    } else {
                        mAddImageManager.addImage(fileName, false);
                        StringBuilder picjoin = new StringBuilder();
                        for (String calcPicture : AddImageManager.mListImgs) {
                            picjoin.append(calcPicture + ",");
                        }
                        PrefUtils.setSharedPrefStringData(mContext, "P" + case_h_id, picjoin.toString());

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A lost photo leaves the next one to its grid too.
                isClickedImageOrder = false;
            }
        } else {
            // A cancelled camera leaves the next photo to its grid.
            isClickedImageOrder = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.action_refresh:
                // The refresh item reloads the details, which in turn fetch the status again.
                getData();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    /**
     * Created when the activity object is created, on the main thread, so the posted scrolls run
     * there.
     */
    Handler handler = new Handler();

    private void scrollToBottom() {
        // Posted so the scroll runs after the visibility changes made just before it have been
        // laid out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Formats coordinates with five decimals for postRealDest.
     */
    private DecimalFormat df5 = new DecimalFormat("#.00000");
}
