package com.dalnetix.providerchina.ui.activity.extra_expenses;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.s3.FileUploaderMulti;
import com.dalnetix.providerchina.s3.S3Helper;
import com.dalnetix.providerchina.s3.S3UploadingFile;
import com.dalnetix.providerchina.ui.activity.driver.DriverManager;
import com.dalnetix.providerchina.utils.AppUtil;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.webservices.ApiUrlConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The extra expenses of the current case. A driver adds items (AddExtraExpenses), each submitted
 * as it is added; a provider,
 * coming from the case detail ("isFromHomeActivity"), only reads them.
 */
public class ExtraExpenseActivity extends BaseActivity {
    /** The photo of the item AddExtraExpenses has just returned. */
    public static Bitmap mBitmap;
    private final List<ExtraExpensesItem> mItems = new ArrayList<>();
    private JSONArray mTypes = new JSONArray();
    private final ExpenseAdapter mAdapter = new ExpenseAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_expense);
        setupToolbar(R.drawable.back_arrow, "额外费用");
        ((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);
        View add = findViewById(R.id.btn_add);
        if (getIntent().getBooleanExtra("isFromHomeActivity", false)) {
            add.setVisibility(View.GONE);
        } else {
            loadTypes();
            add.setOnClickListener(v -> {
                Intent intent = new Intent(this, AddExtraExpenses.class);
                intent.putExtra("data", mTypes.toJSONString());
                startActivityForResult(intent, 2);
            });
        }
        DriverManager.getExtraExpenseItem(this, PrefUtils.getSharedPrefString(this, "case_history_id"), result -> {
            JSONArray list = result.getJSONArray("list");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject entry = list.getJSONObject(i);
                ExtraExpensesItem item = new ExtraExpensesItem();
                item.type = entry.getString("type");
                item.typeCN = entry.getString("type_cn");
                item.amount = entry.getString("amount");
                item.comment = entry.getString("comment");
                item.imgUrl = entry.getString("img_url");
                mItems.add(item);
            }
            mAdapter.notifyDataSetChanged();
        });
    }

    private void loadTypes() {
        BasicHttp.postExec(this, ApiUrlConstant.API_BASE_URL + ApiUrlConstant.EXTRA_EXPENSES_TYPE, AppUtil.getBasicRequestBody(this).build(), new BasicHttp.IMyCallBack() {
            @Override
            public void onResponse(String response) {
                JSONObject obj = JSONObject.parseObject(response);
                if (obj.getBooleanValue("isSuccess")) mTypes = obj.getJSONObject("result").getJSONArray("type_list");
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2 && data != null) {
            ExtraExpensesItem item = data.getParcelableExtra("extra_data");
            item.bitmap = mBitmap;
            for (int i = 0; i < mTypes.size(); i++) {
                if (mTypes.getJSONObject(i).getString("key").equals(item.type)) item.typeCN = mTypes.getJSONObject(i).getString("val");
            }
            mItems.add(item);
            mAdapter.notifyDataSetChanged();
            submit(item);
        }
    }

    /**
     * Uploads the item's photo to S3 and then submits the item for the case; a failed upload shows
     * the server-error toast.
     */
    private void submit(ExtraExpensesItem item) {
        final ArrayList<S3UploadingFile> files = new ArrayList<>();
        files.add(new S3UploadingFile(0, item.imgUrl, "extra_" + UUID.randomUUID().toString()));
        new S3Helper(this).beginUpload(files, new FileUploaderMulti() {
            @Override
            public void onStateChanged(S3UploadingFile file, int id, TransferState state) {
                file.setState(state);
            }

            @Override
            public void onError(S3UploadingFile file, int id, Exception ex) {
            }

            @Override
            public void onProgressChanged(S3UploadingFile file, int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onAllUploadingCompleted() {
                if (files.get(0).getState() != TransferState.COMPLETED) {
                    DialogUtils.showServerErrorToast(ExtraExpenseActivity.this);
                    return;
                }
                item.imgUrl = files.get(0).getS3url();
                DriverManager.saveExtraExpenseItem(ExtraExpenseActivity.this, PrefUtils.getSharedPrefString(ExtraExpenseActivity.this, "case_history_id"), item, result -> {
                });
            }
        });
    }

    private class ExpenseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ExtraExpensesItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_extra_expense, parent, false);
            ExtraExpensesItem item = getItem(position);
            ((TextView) row.findViewById(R.id.txt_type)).setText(item.typeCN);
            ((TextView) row.findViewById(R.id.txt_amount)).setText(item.amount);
            ((TextView) row.findViewById(R.id.txt_comment)).setText(item.comment);
            ImageView image = row.findViewById(R.id.img);
            if (item.bitmap != null) image.setImageBitmap(item.bitmap);
            else Glide.with(ExtraExpenseActivity.this).load(item.imgUrl).into(image);
            return row;
        }
    }
}
