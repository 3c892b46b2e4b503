/*
 * Collects one extra expense (a type picked from a spinner, an amount, an optional comment and a
 * required photo) and hands it back to the activity that started it. onCreate builds the spinner
 * from the "data" extra or from two built-in entries. It keeps the labels in the adapter and their
 * keys in mList at matching positions, so the selection listener can turn a position into mType.
 * The photo's file path lives in the tag of mSelectPic: onActivityResult sets it, the delete
 * button clears it, and it decides whether a tap opens the picker or the viewer and whether saving
 * is allowed.
 */
package com.dalnetix.providerchina.ui.activity.extra_expenses;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.permission.MSupport;
import com.dalnetix.providerchina.utils.AddImageManager;
import com.dalnetix.providerchina.utils.Constants;
import com.dalnetix.providerchina.utils.ImageLooking1Activity;
import com.dalnetix.providerchina.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddExtraExpenses extends BaseActivity {

    private Context mContext;
    private TextView mTxtAmount = null;
    private Spinner mSpinner = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_add_extra_expenses);
        setupToolbar(R.drawable.back_arrow, getString(R.string.str_add_expenses));


        mTxtAmount = findViewById(R.id.ed_amount);
        mSpinner = findViewById(R.id.sp_car);
        mSpinner.setOnItemSelectedListener(listener);


        // 构造适配器
        List<String> list = new ArrayList<>();
        // The extra is expected to be a JSON array of objects with "key" and "val". When the extra
        // is absent the parse yields null, and two default entries with keys 1 and 3 are used
        // instead.
        JSONArray temp = JSON.parseArray(getIntent().getStringExtra("data"));
        if(temp == null){
            temp = new JSONArray();
            JSONObject item1 = new JSONObject();
            item1.put("key",1);
            item1.put("val","过桥费");
            temp.add(item1);

            JSONObject item2 = new JSONObject();
            item2.put("key",3);
            item2.put("val","其它");
            temp.add(item2);
        }

        // Each entry adds its label to the adapter list and its key, read back as a string, to
        // mList at the same index. With the defaults, positions 0 and 1 map to keys "1" and "3".
        for(int i = 0;i < temp.size();i++){
            JSONObject tmp = temp.getJSONObject(i);
            list.add(tmp.getString("val"));
            mList.add(tmp.getString("key"));
        }



        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);


        // The tag of mSelectPic is the only record of the chosen photo: null means none, otherwise
        // it holds the file path set in onActivityResult.
        mSelectPic = findViewById(R.id.img_select_pic);
        mDeleteView = findViewById(R.id.img_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Restoring the placeholder, hiding this button and clearing the tag together
                // return the screen to the no-photo state that the save check rejects.
                mSelectPic.setImageDrawable(getResources().getDrawable(R.drawable.add_image));
                v.setVisibility(View.GONE);
                mSelectPic.setTag(null);
            }
        });
        mSelectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no photo yet, the picker opens only when the permission check returns true;
                // request code 1000 identifies this permission request.
                if(v.getTag() == null){
                    if(MSupport.checkPermissionWithRationale(AddExtraExpenses.this,
                            null,
                            requiredPermission,
                            1000)) {
                        Utility.getPictureOnActivity(AddExtraExpenses.this);
                    }

                }else{
                    // The viewer shows the photo just taken; deleting it is the job of img_delete.
                    Intent intent = new Intent(mContext, ImageLooking1Activity.class);
                    // The viewer takes its images from the static list in AddImageManager, so that
                    // list is replaced with a one-item list holding this photo's path before the
                    // viewer starts.
                    AddImageManager.currentListImage = new ArrayList<>();
                    AddImageManager.currentListImage.add(v.getTag().toString());
                    intent.putExtra("canNotDelete", true);
                    startActivity(intent);
                }

            }


        });


        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Amount and photo are required, and each failure shows a toast and keeps the
                // screen open; the comment is read as is and may be empty.
                if("".equals(mTxtAmount.getText().toString())){
                    Toast.makeText(mContext, "请输入金额", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(mSelectPic.getTag() == null){
                    Toast.makeText(mContext, "请选择照片", Toast.LENGTH_SHORT).show();
                    return;
                }

                ExtraExpensesItem temp = new ExtraExpensesItem();
                temp.type = mType;
                temp.comment = ((TextView)findViewById(R.id.ed_comment)).getText().toString();
                temp.amount = mTxtAmount.getText().toString();
                // The photo's file, which the caller uploads; its S3 address then takes its place.
                temp.imgUrl = mSelectPic.getTag().toString();

                if(mSelectPic.getTag() != null) {
                    // The bitmap is left in a static field of ExtraExpenseActivity, while the
                    // result intent carries only the ExtraExpensesItem.
                    ExtraExpenseActivity.mBitmap = ((BitmapDrawable) mSelectPic.getDrawable()).getBitmap();
                }else
                {
                    ExtraExpenseActivity.mBitmap = null;
                }

                Intent intent = new Intent();
                intent.putExtra("extra_data", temp);

                // The result code is 2 rather than RESULT_OK, so the caller has to test for 2 to
                // see a saved expense; leaving with back sets no result here.
                setResult(2, intent);
                finish();
            }
        });
    }

    /**
     * Field initializers run when the activity object is constructed, before onCreate. That is why
     * requiredPermission, listener, mType and mList are ready even though they are declared after
     * onCreate.
     */
    private String[] requiredPermission = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };


    private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is the spinner position, and it indexes mList because both lists were filled in
            // the same order. For example, choosing position 1 of the defaults sets mType to "3".
            mType = mList.get(arg2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * Stays "0" until the spinner reports a selection through the listener above.
     */
    private String mType = "0";

    private ImageView mSelectPic = null;
    private ImageView mDeleteView = null;
    private List<String> mList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "request code " + requestCode + " result Code " + resultCode + " Data " + data);
        // Only RESULT_OK is handled. Request 101 takes the picked URI from the returned intent,
        // while request 100 uses the URI kept in Constants.mCamRequestedUri.
        if (resultCode == RESULT_OK) {
            try {

                String tmpFilePath = "";
                Bitmap bitmap = null;
                if (requestCode == 101) {

                    Uri uri = data.getData();

                    // Both branches turn the URI into a file path and decode that file into the
                    // preview bitmap.
                    tmpFilePath = Utility.getRealPathFromURI(this, uri);
                    File f = new File(tmpFilePath);
                    bitmap = Utility.decodeFile(f);

                } else if (requestCode == 100) {

                    tmpFilePath = Utility.getRealPathFromURI(this, Constants.mCamRequestedUri);
                    File f = new File(tmpFilePath);
                    bitmap = Utility.decodeFile(f);

                }

                // The preview, the tag and the delete button are updated together so they stay in
                // step with the delete handler's reset.
                mSelectPic.setImageBitmap(bitmap);
                mSelectPic.setTag(tmpFilePath);
                mDeleteView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
