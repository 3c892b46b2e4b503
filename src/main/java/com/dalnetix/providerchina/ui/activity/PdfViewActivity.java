package com.dalnetix.providerchina.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Shows the PDF at the "url" extra, page under page. The address may hold spaces and Chinese
 * characters: it is encoded before the download.
 */
public class PdfViewActivity extends BaseActivity {
    private LinearLayout mPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        setupToolbar(R.drawable.back_arrow, "文档");
        mPages = findViewById(R.id.pdf_pages);
        final HttpUrl url = HttpUrl.parse(getIntent().getStringExtra("url"));
        if (url == null) {
            DialogUtils.showToast(this, "文档地址错误");
            return;
        }
        final File file = new File(getCacheDir(), "document.pdf");
        showLoadingDialog();
        new Thread(() -> {
            boolean ok = false;
            try (okhttp3.Response response = BasicHttp.mOkHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) {
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean downloaded = ok;
            runOnUiThread(() -> {
                dismissLoadingDialog();
                if (downloaded) render(file);
                else DialogUtils.showToast(this, getString(R.string.no_internet));
            });
        }).start();
    }

    private void render(File file) {
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(this);
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    mPages.addView(view);
                }
            }
        } catch (Exception e) {
            DialogUtils.showToast(this, "文档无法打开");
        }
    }
}
